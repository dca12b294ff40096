/*
 * Turns the manual camera settings held in ManualControlState into one set of Camera2
 * capture-request options and pushes them through the CameraX CameraControl. applyCaptureRequest
 * reads state on each call and works out control, AE, flash, frame-rate, exposure, focus,
 * white-balance and color-correction keys. It hands the result to Camera2CameraControl with a
 * listener that runs on the main thread. Callers set state and cameraControl first and then call
 * applyCaptureRequest; while cameraControl is null nothing is sent. findAvailableFpsRanges and
 * getExposureTimeRange query the first camera whose lens facing matches lensFacing, so lensFacing
 * must name the active lens before they are used.
 */
package app.camera

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.ColorSpaceTransform
import android.util.Range
import androidx.camera.camera2.interop.Camera2CameraControl
import androidx.camera.camera2.interop.CaptureRequestOptions
import androidx.camera.core.CameraControl
import androidx.core.content.ContextCompat
import app.camera2.CameraSettings
import app.logging.RenderRegistry
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.camera.CameraApi
import kotlin.math.abs

class CaptureRequestStateManager(private val activity: MainActivity) {
    
    /**
     * 手动控制参数状态保存
     */
    val state = ManualControlState(flashMode = CameraApi.FlashMode.OFF)
    /**
     * CameraX Camera Control - 用于通过Camera2Interop应用CaptureRequest更新
     */
    var cameraControl: CameraControl? = null

    val videoSettings : CameraSettings = CameraSettings.lock.getInstance()

    /**
     * 相机镜头方向（前置/后置）
     */
    var lensFacing: Int = CameraCharacteristics.LENS_FACING_BACK

    /** Query available (fps_min, fps_max) ranges for current lens */
    fun findAvailableFpsRanges(): Array<Range<Int>>? {
        // Uses the first camera id whose LENS_FACING equals lensFacing, so with several lenses
        // facing the same way only the first listed one is queried. If no camera matches, or any
        // exception is thrown and logged, the result is null, and applyCaptureRequest then sets no
        // frame-rate range.
        try {
            val cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            var cameraId: String? = null
            for (id in cameraManager.cameraIdList) {
                val ch = cameraManager.getCameraCharacteristics(id)
                if (ch.get(CameraCharacteristics.LENS_FACING) == lensFacing) {
                    cameraId = id
                    break
                }
            }
            if (cameraId == null) return null
            val characteristics = cameraManager.getCameraCharacteristics(cameraId)
            // This is also null if the device does not report the key.
            return characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
        } catch (e: Exception) {
            RenderRegistry.logger.logError(e, "CaptureRequestStateManager: failed to get available FPS ranges")
            return null
        }
    }

    /**
     * 获取当前相机的曝光时间范围（纳秒）
     * @return 曝光时间范围Range，如果获取失败则返回null
     */
    fun getExposureTimeRange(): Range<Long>? {
        // Same lookup as findAvailableFpsRanges, but it returns SENSOR_INFO_EXPOSURE_TIME_RANGE in
        // nanoseconds. The result is null when no camera matches, the key is absent or the query
        // throws.
        try {
            val cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            var cameraId: String? = null
            for (id in cameraManager.cameraIdList) {
                val ch = cameraManager.getCameraCharacteristics(id)
                if (ch.get(CameraCharacteristics.LENS_FACING) == lensFacing) {
                    cameraId = id
                    break
                }
            }
            if (cameraId == null) return null
            val characteristics = cameraManager.getCameraCharacteristics(cameraId)
            return characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE)
        } catch (e: Exception) {
            RenderRegistry.logger.logError(e, "CaptureRequestStateManager: 获取曝光时间范围失败")
            return null
        }
    }
    
    /**
     * 应用CaptureRequest（参数变更时调用）
     * 通过 Camera2CameraControl 更新当前的 CaptureRequest 参数
     */
    fun applyCaptureRequest() {
        // Read into a local so the null check and the later use see the same value, even if the
        // cameraControl property is reassigned in between.
        val control = cameraControl
        if (control == null) {
            RenderRegistry.logger.logWarning("CaptureRequestStateManager: CameraControl 未设置，无法更新 CaptureRequest")
            return
        }
        // setCaptureRequestOptions replaces the options set by the previous call, so every wanted
        // key must be set again here. For example, when afMode is not OFF no AF keys are added,
        // and an earlier manual focus setting is dropped.
        val camera2CameraControl = Camera2CameraControl.from(control)
        // 使用 CaptureRequestOptions 构造参数，并通过 Camera2CameraControl 应用到 onCaptureRequested(CaptureRequest.Builder)
            val requestOptions = CaptureRequestOptions.Builder()
            
            // AE和AWB都为手动时关闭自动控制模式，否则使用MODE_AUTO
            val isAeManual = state.aeMode == CaptureRequest.CONTROL_AE_MODE_OFF
            val isAwbManual = state.awbMode == CaptureRequest.CONTROL_AWB_MODE_OFF
            // CONTROL_MODE_OFF turns off all 3A, so it is used only when both AE and AWB are
            // manual. With just one of them manual, AUTO keeps the other routine running and the
            // per-routine mode keys decide.
            val controlMode: Int =
                if (isAeManual && isAwbManual) CaptureRequest.CONTROL_MODE_OFF else CaptureRequest.CONTROL_MODE_AUTO
            requestOptions.setCaptureRequestOption(
                CaptureRequest.CONTROL_MODE,
                controlMode
            )
            // Flash AE modes are used only during a still capture with AE on. For example, aeMode
            // ON, not video, isCapturingForFlash true and flashMode AUTO gives
            // CONTROL_AE_MODE_ON_AUTO_FLASH. Any other combination passes state.aeMode through
            // unchanged.
            val aeMode: Int = 
                if (state.aeMode == CaptureRequest.CONTROL_AE_MODE_ON && !state.isVideoMode && state.isCapturingForFlash) {
                    // 拍照过程中，根据闪光灯模式选择AE模式
                    when(state.flashMode) {
                        CameraApi.FlashMode.ON -> CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH
                        CameraApi.FlashMode.AUTO -> CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
                        else -> state.aeMode
                    }
                } else {
                    state.aeMode
                }
            // In photo mode with AUTO flash this stays FLASH_MODE_OFF, and the flash then depends
            // on the ON_AUTO_FLASH AE mode chosen above, which in Camera2 takes control of the
            // flash unit.
            val flashMode: Int = if(state.isVideoMode) {
                // 录像模式：手电筒开启或关闭
                if (state.isTorchOn) {
                    CaptureRequest.FLASH_MODE_TORCH
                } else {
                    CaptureRequest.FLASH_MODE_OFF
                }
            } else {
                // 拍照模式：检查是否正在拍照（通过isCapturingForFlash标志）
                if (state.flashMode == CameraApi.FlashMode.ON && state.isCapturingForFlash) {
                    // 拍照过程中，应用FLASH_MODE_SINGLE
                    RenderRegistry.logger.log("CaptureRequestStateManager: 拍照过程中，应用FLASH_MODE_SINGLE")
                    CaptureRequest.FLASH_MODE_SINGLE
                } else {
                    CaptureRequest.FLASH_MODE_OFF
                }
            }
            // 日志输出flashMode
            RenderRegistry.logger.log("aeMode = $aeMode flashMode = $flashMode isVideoMode = ${state.isVideoMode} isTorchOn = ${state.isTorchOn}")
            // 设置闪光灯模式
            requestOptions.setCaptureRequestOption(
                CaptureRequest.FLASH_MODE,
                flashMode
            )
            requestOptions.setCaptureRequestOption(
                CaptureRequest.CONTROL_AE_MODE,
                aeMode
            )

            // 录像模式：按目标帧率选择AE目标帧率范围
            if (state.isVideoMode) {
                val targetFps = CameraSettings.getVideoFrameRate()
                val availableTargetFpsRanges = findAvailableFpsRanges()
                var requestedRange: Range<Int>? = null
                if (availableTargetFpsRanges != null) {
                    // A configured rate of zero or below is treated as 30 fps.
                    val desired = if (targetFps > 0) targetFps else 30
                    RenderRegistry.logger.log("CaptureRequestStateManager: available FPS ranges=${availableTargetFpsRanges.joinToString()}")
                    RenderRegistry.logger.log("CaptureRequestStateManager: selecting FPS range for target=$desired")
                    // The first choice is a fixed range equal to the target, such as [30,30] for
                    // 30 fps.
                    requestedRange = availableTargetFpsRanges.firstOrNull { it.lower == desired && it.upper == desired }
                    if (requestedRange == null) {
                        val candidates = availableTargetFpsRanges.filter { it.lower <= desired && it.upper >= desired }
                        if (candidates.isNotEmpty()) {
                            // Among the ranges that contain the target, the narrowest wins, then
                            // the one whose ends are closest to it. For target 30 with [15,30],
                            // [24,30] and [30,60], the widths 15, 6 and 30 pick [24,30].
                            requestedRange = candidates.minWith(
                                compareBy<Range<Int>>({ it.upper - it.lower }, { abs(it.upper - desired) }, { abs(it.lower - desired) })
                            )
                            RenderRegistry.logger.log("CaptureRequestStateManager: selected FPS range (in-range)=$requestedRange")
                        } else {
                            // When no range contains the target, the one whose upper bound is
                            // nearest wins, then the narrower one. Target 120 with [15,30] and
                            // [30,60] gives distances 90 and 60, so [30,60] is picked.
                            requestedRange = availableTargetFpsRanges.minWith(
                                compareBy<Range<Int>>({ abs(it.upper - desired) }, { it.upper - it.lower }, { abs(it.lower - desired) })
                            )
                            RenderRegistry.logger.log("CaptureRequestStateManager: selected FPS range (fallback)=$requestedRange")
                        }
                    }
                }
                // When no range was found the key is left out of the request, and the camera keeps
                // its own AE frame-rate choice.
                if (requestedRange != null) {
                    requestOptions.setCaptureRequestOption(
                        CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                        requestedRange
                    )
                    RenderRegistry.logger.log("CaptureRequestStateManager: set AE_TARGET_FPS_RANGE=$requestedRange for video fps=$targetFps")
                } else {
                    RenderRegistry.logger.logWarning("CaptureRequestStateManager: no AE_TARGET_FPS_RANGE available for video fps=$targetFps")
                }
            }
            // 当AE模式关闭时，应用曝光时间和ISO
            if (isAeManual) {
                // 应用曝光时间
                state.exposureTimeNs?.let {
                    // A null exposure time or sensitivity leaves that key unset rather than
                    // sending a default. In the AE-on branch below, only the AE lock is cleared.
                    requestOptions.setCaptureRequestOption(
                        CaptureRequest.SENSOR_EXPOSURE_TIME,
                        it
                    )
                }
                // 应用ISO
                state.sensitivity?.let {
                    requestOptions.setCaptureRequestOption(
                        CaptureRequest.SENSOR_SENSITIVITY,
                        it
                    )
                }
            } else {
                // 当AE模式开启时，不应用手动曝光参数
                // 取消AE锁定
                requestOptions.setCaptureRequestOption(
                CaptureRequest.CONTROL_AE_LOCK,
                    false,
                )
            }
            // 应用对焦模式
            if (state.afMode == CameraMetadata.CONTROL_AF_MODE_OFF) {
                // Focus distance is sent only with AF off. Camera2 measures it in diopters, so the
                // 0.0f default means focus at infinity.
                requestOptions.setCaptureRequestOption(
                    CaptureRequest.CONTROL_AF_MODE,
                    state.afMode
                )
                // 应用对焦距离
                // 如果未设置，则使用默认值0.0f
                state.focusDistance?.let {value ->
                    requestOptions.setCaptureRequestOption(
                        CaptureRequest.LENS_FOCUS_DISTANCE,
                        value
                    )
                } ?: requestOptions.setCaptureRequestOption(
                    CaptureRequest.LENS_FOCUS_DISTANCE,
                    0.0f
                )
            }
            // 应用白平衡模式
            requestOptions.setCaptureRequestOption(
                CaptureRequest.CONTROL_AWB_MODE,
                state.awbMode
            )
            // AWB mode and color-correction mode are sent on every call, whatever the AE and AF
            // settings are.
            requestOptions.setCaptureRequestOption(
                CaptureRequest.COLOR_CORRECTION_MODE,
                state.colorCorrectionMode
            )

            // 应用色彩增益矩阵
            // 直接设置COLOR_CORRECTION_GAINS和COLOR_CORRECTION_TRANSFORM
            state.colorCorrectionGains?.let {
                // Gains and the identity transform are sent together, and only when gains are set,
                // so the gains apply without any extra color-matrix change.
                requestOptions.setCaptureRequestOption(
                    CaptureRequest.COLOR_CORRECTION_GAINS,
                    it
                )
                // 设置COLOR_CORRECTION_TRANSFORM为单位矩阵（不做额外变换）
                // ColorSpaceTransform由3x3矩阵组成，每个矩阵元素是一个Rational(numerator, denominator)
                // 对于单位矩阵，对角线为1/1=1.0f，其他为0/1=0.0f
                val identityTransform = ColorSpaceTransform(
                    intArrayOf(
                        1, 1, 0, 1, 0, 1,  // 第一行: 1.0, 0.0, 0.0
                        0, 1, 1, 1, 0, 1,  // 第二行: 0.0, 1.0, 0.0
                        0, 1, 0, 1, 1, 1   // 第三行: 0.0, 0.0, 1.0
                    )
                )
                requestOptions.setCaptureRequestOption(
                    CaptureRequest.COLOR_CORRECTION_TRANSFORM,
                    identityTransform
                )
                RenderRegistry.logger.log("CaptureRequestStateManager: CaptureRequest 色彩增益已应用")
            }

            // 构建 Camera2 選項並應用到 onCaptureRequested(CaptureRequest.Builder)
            camera2CameraControl.setCaptureRequestOptions(requestOptions.build())
                .addListener(CaptureOptionsAppliedListener(isAeManual, isAwbManual, this), ContextCompat.getMainExecutor(activity))
    }
}
