/*
 * Routes many unrelated callbacks through one function object: each instance pairs a target with
 * an integer kind, and invoke(arg) switches on that kind to cast both values and run one body. The
 * bodies copy text to the clipboard with a toast, persist a fitting choice from a filter popup,
 * dismiss a permission popup, look up a MIME type, finish the photo editor with an optional
 * result, and track touch state for a preview. Others cache firmware parameters, inflate a view
 * binding, render self-safe toString pieces, and wire a camera preview surface or react to CameraX
 * state changes. The rest are thin forwards to futures, jobs, providers and a Room query. The
 * instance holds nothing but target and kind, so the caller must pair each kind with the target
 * type that kind expects.
 */
package app.callbacks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.camera2.pipe.CameraGraph
import androidx.camera.core.CameraState
import androidx.camera.core.CameraX
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.DeferrableSurfaces
import androidx.camera.lifecycle.LifecycleCameraProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.SQLiteStatement
import androidx.viewbinding.ViewBinding
import app.ui.callbacks.FittingInfo
import app.ui.callbacks.UriReadCandidate
import com.melravel.reefcolor.AppUtils as AppGlobals
import com.melravel.reefcolor.R
import com.melravel.reefcolor.base.BaseActivity
import com.melravel.reefcolor.camera.CameraApi
import com.melravel.reefcolor.camera.api.camera2.Camera2Impl
import com.melravel.reefcolor.camera.api.camerax.CameraXImpl
import com.melravel.reefcolor.ui.filter.FilterIntensityPopup
import com.melravel.reefcolor.ui.permission.PermissionsPop
import com.melravel.reefcolor.ui.reef.FilterPreviewViewModel
import com.melravel.reefcolor.ui.reef.PhotoEditorActivity
import com.melravel.reefcolor.utils.DeviceProtocolManager
import app.device.AppUtils
import app.device.MmkvHolder
import app.device.MediaImageUtils
import java.util.concurrent.Callable
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CompletableJob
import app.logging.RenderRegistry

// One callback class shared by many call sites; kind selects which body runs.
class ActionDispatcher(
    val target: Any,
    val kind: Int,
) : (Any?) -> Any? {
    /**
     * Builds the kind-3 MIME lookup with the context as its target; the view model argument is not
     * kept.
     */
    constructor(model: FilterPreviewViewModel, context: Context) : this(context, 3)

    /**
     * Each branch casts target and arg to the types its kind expects, so a mismatched pair throws
     * ClassCastException. Kinds 13, 15, 18 to 21, 23, 26 and any kind below 0 or above 27
     * fall to the final RoomSQLiteQuery branch.
     */
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            // Copy the contact address and confirm with a toast
            0 -> {
                // The Offset of the press is cast but not needed to copy the text.
                val clipboardManager = target as ClipboardManager
                val offset = arg as Offset?
                clipboardManager.setText(AnnotatedString("contact@studio.example"))
                // The message is resolved through a context wrapped with the app locale, so the
                // toast follows the app's language rather than the raw application context's.
                val message =
                    MediaImageUtils.wrapWithAppLocale(AppGlobals.getAppContext()).getString(R.string.purview_developer_site)
                AppUtils.showToast(message, null, false)
                return Unit
            }

            1 -> {
                val fittingInfo = arg as FittingInfo
                val popup = target as FilterIntensityPopup
                val filterName = popup.currentFilterName
                val fittingName = fittingInfo.fittingName
                // The choice is persisted per filter before the UI or the provider hear of it; for
                // example, filter "Ocean" and fitting "Deep" store "Deep" under the key
                // "filter_fitting_Ocean".
                MmkvHolder.mmkvStore.encode("filter_fitting_$filterName", fittingName)
                val adapter = popup.fittingAdapter
                if (adapter != null) {
                    // With no adapter yet, the stored value still applies, but no row is
                    // highlighted.
                    adapter.setSelectedKey(fittingName)
                }
                // currentFilterName is read again here rather than reusing filterName, and a null
                // provider skips the notification.
                popup.fittingProvider?.invoke(popup.currentFilterName, fittingName)
                RenderRegistry.helper.debug("Fitting switched to: $fittingName")
                return Unit
            }

            2 -> {
                val permissionsPop = target as PermissionsPop
                val view = arg as View?
                if (permissionsPop.isAllGranted()) {
                    permissionsPop.dismiss()
                }
                return Unit
            }

            // MIME type of the candidate's uri, or null when the lookup fails
            3 -> {
                val context = target as Context
                val candidate = arg as UriReadCandidate
                // Any exception from the resolver, such as a revoked or unknown uri, becomes null
                // instead of reaching the caller.
                return runCatching { context.contentResolver.getType(candidate.uri) }.getOrNull()
            }

            4 -> {
                // A null string gives a null uri, and the parse runs only when a string is
                // present.
                val resultUri = (arg as String?)?.let(Uri::parse)
                val activity = target as PhotoEditorActivity
                val shouldOpenDetailAfterSave =
                    activity.intent.getBooleanExtra(
                        "extra_open_detail_after_save",
                        false,
                    )
                // A result is set only when the launcher asked for it and a uri exists; for
                // example, a null arg with the flag true finishes with no result set.
                if (shouldOpenDetailAfterSave && resultUri != null) {
                    val resultIntent =
                        Intent().apply {
                            data = resultUri
                            putExtra("extra_result_media_uri", resultUri)
                        }
                    activity.setResult(Activity.RESULT_OK, resultIntent)
                }
                // finish runs on every path, so the editor always closes after a save callback,
                // with or without a result.
                activity.finish()
                return Unit
            }

            5 -> {
                val event = arg as MotionEvent
                val viewModel = target as FilterPreviewViewModel
                // DOWN raises the flag and UP, CANCEL or OUTSIDE clear it, so the flag stays set
                // only while a finger is held; MOVE and other actions leave it unchanged.
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> viewModel.hasLivePhoto.value = true
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL,
                    MotionEvent.ACTION_OUTSIDE,
                    -> viewModel.hasLivePhoto.value = false
                }
                // Returning true tells the caller the touch was consumed.
                return true
            }

            6 -> {
                val rawParams = arg as String?
                if (!rawParams.isNullOrEmpty()) {
                    val protocolManager = target as DeviceProtocolManager
                    // Without a device address there is no cache key, so the call returns early.
                    val address = protocolManager.deviceAddress ?: return Unit
                    val paramManager = protocolManager.getFirmwareParamManager()
                    if (paramManager != null) {
                        // The put runs while holding the manager's monitor, so it is serialized
                        // with any other code that synchronizes on that same manager.
                        synchronized(paramManager) {
                            paramManager.paramCache.put(address, rawParams)
                        }
                    }
                }
                return Unit
            }

            // Inflates a view binding through its static inflate(LayoutInflater)
            7 -> {
                val vbClass = arg as Class<*>?
                val activity = target as BaseActivity<*>
                // The binding class must declare a static inflate(LayoutInflater); getMethod
                // throws if it does not, and invoke takes a null receiver because the method is
                // static. A null class ends in the non-null cast and throws.
                return vbClass
                    ?.getMethod("inflate", LayoutInflater::class.java)
                    ?.invoke(null, activity.layoutInflater) as ViewBinding
            }

            8 -> {
                val value = arg
                val collection = target
                // Placing a marker where the element is the collection itself stops a toString of
                // a collection that contains itself from recursing without end.
                return if (value === collection) "(this Collection)" else value.toString()
            }

            9 -> {
                val entry = arg as Map.Entry<*, *>
                val map = target
                return buildString {
                    // Key and value are checked separately, so a map stored as its own value
                    // prints as "key=(this Map)".
                    append(if (entry.key === map) "(this Map)" else entry.key.toString())
                    append('=')
                    append(if (entry.value === map) "(this Map)" else entry.value.toString())
                }
            }

            10 -> {
                val surface = arg as Surface
                val camera2Impl = target as Camera2Impl
                // The surface is stored first because both openCamera and createCaptureSession
                // read it from the instance.
                camera2Impl.previewSurface = surface
                // With no open device, the camera is opened first; otherwise a session is rebuilt
                // for the new surface on the existing device.
                if (camera2Impl.cameraDevice == null) {
                    camera2Impl.openCamera()
                } else {
                    camera2Impl.createCaptureSession()
                }
                return Unit
            }

            // Logs CameraX state changes and reacts to camera errors
            11 -> {
                val state = arg as CameraState
                val cameraXImpl = target as CameraXImpl
                val stateType = state.getType()
                val error = state.getError()
                RenderRegistry.helper.tag("CameraX")
                RenderRegistry.helper.debug("相机状态变化: ${stateType.name}${if (error != null) " [错误: $error]" else ""}")
                // Every state currently maps to OPENING
                val status =
                    when (stateType) {
                        CameraState.Type.PENDING_OPEN -> CameraApi.CameraStatus.OPENING
                        CameraState.Type.OPENING -> CameraApi.CameraStatus.OPENING
                        CameraState.Type.OPEN -> CameraApi.CameraStatus.OPENING
                        CameraState.Type.CLOSING -> CameraApi.CameraStatus.OPENING
                        CameraState.Type.CLOSED -> CameraApi.CameraStatus.OPENING
                    }
                when (stateType) {
                    CameraState.Type.PENDING_OPEN -> {
                        RenderRegistry.helper.tag("CameraX")
                        RenderRegistry.helper.debug("相机状态: 正在打开")
                    }
                    CameraState.Type.OPENING -> {
                        RenderRegistry.helper.tag("CameraX")
                        RenderRegistry.helper.debug("相机状态: 打开中")
                        // Reaching OPENING or OPEN clears the disconnect mark and resets the retry
                        // count, so later errors start counting from zero.
                        cameraXImpl.cameraDisconnected = false
                        cameraXImpl.reconnectAttempts = 0
                    }
                    CameraState.Type.OPEN -> {
                        RenderRegistry.helper.tag("CameraX")
                        RenderRegistry.helper.debug("相机状态: 已打开")
                        cameraXImpl.cameraDisconnected = false
                        cameraXImpl.reconnectAttempts = 0
                    }
                    CameraState.Type.CLOSING -> {
                        RenderRegistry.helper.tag("CameraX")
                        RenderRegistry.helper.debug("相机状态: 关闭中")
                    }
                    CameraState.Type.CLOSED -> {
                        RenderRegistry.helper.tag("CameraX")
                        RenderRegistry.helper.debug("相机状态: 已关闭")
                    }
                }
                // Codes 3 to 6 each mark the camera disconnected and schedule a reconnect; any
                // other code is only logged and triggers no recovery.
                if (error != null) {
                    when (error.getCode()) {
                        3 -> {
                            Log.e("CameraX", "相机错误: 一般错误")
                            cameraXImpl.cameraDisconnected = true
                            cameraXImpl.scheduleReconnect()
                        }
                        4 -> {
                            Log.e("CameraX", "相机错误: 流配置错误")
                            cameraXImpl.cameraDisconnected = true
                            cameraXImpl.scheduleReconnect()
                        }
                        5 -> {
                            Log.e("CameraX", "相机错误: 相机断开连接")
                            cameraXImpl.cameraDisconnected = true
                            cameraXImpl.scheduleReconnect()
                        }
                        6 -> {
                            Log.e("CameraX", "相机错误: 相机内部错误")
                            cameraXImpl.cameraDisconnected = true
                            cameraXImpl.scheduleReconnect()
                        }
                        else -> {
                            Log.e("CameraX", "相机错误: 未知错误 - $error")
                        }
                    }
                }
                // The second pass reads the state again and logs a more detailed line for each
                // state type, plus lens facing when the camera is open.
                val currentState = state.getType()
                val currentError = state.getError()
                val stateDetail = StringBuilder("相机状态详细分析")
                when (currentState) {
                    CameraState.Type.PENDING_OPEN -> {
                        RenderRegistry.helper.tag("CameraX")
                        RenderRegistry.helper.debug("相机状态: 等待打开 - $stateDetail")
                    }
                    CameraState.Type.OPENING -> {
                        RenderRegistry.helper.tag("CameraX")
                        RenderRegistry.helper.debug("相机状态: 正在打开 - $stateDetail")
                    }
                    CameraState.Type.OPEN -> {
                        RenderRegistry.helper.tag("CameraX")
                        RenderRegistry.helper.debug("相机状态: 已打开 - $stateDetail")
                        val camera = cameraXImpl.camera
                        if (camera != null) {
                            val cameraInfo = camera.getCameraInfo()
                            if (cameraInfo != null) {
                                // The CameraX info is bridged to Camera2 so the LENS_FACING
                                // characteristic can be read.
                                val camera2Info = Camera2CameraInfo.from(cameraInfo)
                                RenderRegistry.helper.tag("CameraX")
                                val lensFacing = camera2Info.getCameraCharacteristic(CameraCharacteristics.LENS_FACING)
                                RenderRegistry.helper.debug("相机信息: 相机ID=$cameraInfo, 传感器朝向=$lensFacing")
                            }
                        }
                    }
                    CameraState.Type.CLOSING -> {
                        RenderRegistry.helper.tag("CameraX")
                        RenderRegistry.helper.debug("相机状态: 正在关闭 - $stateDetail")
                    }
                    CameraState.Type.CLOSED -> {
                        RenderRegistry.helper.tag("CameraX")
                        RenderRegistry.helper.debug("相机状态: 已关闭 - $stateDetail")
                    }
                }
                // The error detail is built only when an error is present and records the code,
                // the state, the time, the facing, the retry count and the recording flag.
                if (currentError != null) {
                    val errorDetail = StringBuilder("相机错误详细分析:")
                    errorDetail.append("  - 错误类型: ${currentError.getCode()}")
                    errorDetail.append("  - 发生时的状态: ${currentState.name}")
                    errorDetail.append("  - 时间戳: ${System.currentTimeMillis()}")
                    errorDetail.append("  - 相机朝向: ${if (cameraXImpl.isFrontFacing()) "前置" else "后置"}")
                    // This count is read after scheduleReconnect has already run in the first pass.
                    errorDetail.append("  - 重连尝试次数: ${cameraXImpl.reconnectAttempts}/${cameraXImpl.maxReconnectAttempts}")
                    errorDetail.append("  - 录制状态: ${cameraXImpl.recordingActive}")
                    when (currentError.getCode()) {
                        3 -> {
                            RenderRegistry.helper.tag("CameraX")
                            RenderRegistry.helper.error("一般相机错误: $errorDetail")
                        }
                        4 -> {
                            RenderRegistry.helper.tag("CameraX")
                            RenderRegistry.helper.error("流配置错误: $errorDetail")
                            // Stream-configuration errors additionally dump the stream setup
                            // through logStreamConfig.
                            cameraXImpl.logStreamConfig()
                        }
                        5 -> {
                            RenderRegistry.helper.tag("CameraX")
                            RenderRegistry.helper.error("相机断开连接: $errorDetail")
                            val disconnectDetail = StringBuilder("相机断开连接分析:")
                            disconnectDetail
                                .append("  - 断开时间: ${System.currentTimeMillis()}")
                                .append("  - 相机朝向: ${if (cameraXImpl.isFrontFacing()) "前置" else "后置"}")
                                .append("  - 录制状态: ${cameraXImpl.recordingActive}")
                                .append("  - 相机初始化状态: ${cameraXImpl.initialized}")
                                .append("  - 重连尝试次数: ${cameraXImpl.reconnectAttempts}")
                                .append("  - 相机提供者状态: ${if (cameraXImpl.cameraProvider != null) "已初始化" else "未初始化"}")
                                .append("  - 当前相机实例: ${cameraXImpl.camera?.getCameraInfo()?.toString() ?: "无"}")
                            RenderRegistry.helper.tag("CameraX")
                            RenderRegistry.helper.info("相机断开连接详情: $disconnectDetail")
                            // The outer try covers obtaining the camera service and listing its
                            // ids; a failure there is logged and ends the summary.
                            try {
                                val cameraManager = cameraXImpl.activity.getSystemService("camera") as CameraManager
                                val cameraIds = cameraManager.getCameraIdList()
                                RenderRegistry.helper.tag("CameraX")
                                RenderRegistry.helper.debug("设备相机状态: 可用相机数量=${cameraIds.size}")
                                var deviceSummaryIndex = 0
                                val deviceSummaryLength = cameraIds.size
                                while (deviceSummaryIndex < deviceSummaryLength) {
                                    val cameraId = cameraIds[deviceSummaryIndex]
                                    // Each id has its own try, so one camera whose characteristics
                                    // cannot be read is logged and the loop moves on to the next
                                    // one.
                                    try {
                                        val characteristics = cameraManager.getCameraCharacteristics(cameraId)
                                        val lensFacing = characteristics.get(android.hardware.camera2.CameraCharacteristics.LENS_FACING)
                                        val facing =
                                            when (lensFacing) {
                                                // Lens facing values other than the two matched here
                                                // are labeled as unknown.
                                                0 -> "前置"
                                                1 -> "后置"
                                                else -> "未知"
                                            }
                                        RenderRegistry.helper.tag("CameraX")
                                        RenderRegistry.helper.debug("相机[$deviceSummaryIndex]: ID=$cameraId, 朝向=$facing")
                                    } catch (e: Exception) {
                                        RenderRegistry.helper.tag("CameraX")
                                        RenderRegistry.helper.error("获取相机 $cameraId 特性失败: ${e.message}")
                                    }
                                    deviceSummaryIndex++
                                }
                            } catch (e: Exception) {
                                RenderRegistry.helper.tag("CameraX")
                                RenderRegistry.helper.error("获取设备相机状态失败: ${e.message}")
                            }
                        }
                        6 -> {
                            RenderRegistry.helper.tag("CameraX")
                            RenderRegistry.helper.error("相机内部错误: $errorDetail")
                        }
                        else -> {
                            RenderRegistry.helper.tag("CameraX")
                            RenderRegistry.helper.error("未知相机错误: $currentError - $errorDetail")
                        }
                    }
                }
                return Unit
            }

            // The remaining kinds forward to library callbacks
            12 -> {
                // A finished job completes the future: cancelled, failed, or with null.
                val completer = target as CallbackToFutureAdapter.Completer<Any?>
                // A null throwable means the job finished normally.
                val error = arg as Throwable?
                when (error) {
                    // A CancellationException cancels the future instead of failing it, so
                    // listeners see a cancellation rather than an exception.
                    null -> completer.set(null)
                    is java.util.concurrent.CancellationException -> completer.setCancelled()
                    else -> completer.setException(error)
                }
                return Unit
            }
            // Kinds 14 and 24 ignore arg and hand back their target unchanged.
            14 -> return target as CameraGraph
            16 -> {
                // Every surface in the list is decremented together.
                DeferrableSurfaces.decrementAll(target as List<DeferrableSurface>)
                return Unit
            }
            17 -> {
                (target as CompletableDeferred<Any>).complete(Unit)
                return Unit
            }
            22 -> {
                (target as CompletableJob).complete()
                return Unit
            }
            24 ->
                return target as LifecycleCameraProvider
            25 ->
                return (target as CameraX).initializeFuture
            27 ->
                return (target as Callable<Any?>).call()
            else -> {
                (target as RoomSQLiteQuery).bindTo(arg as SQLiteStatement)
                return Unit
            }
        }
    }
}
