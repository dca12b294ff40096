/*
 * Bundles many unrelated deferred actions into one Runnable: the constructor stores an integer
 * kind and two untyped slots, owner and data, and run() switches on kind, casts both slots to the
 * types that branch expects, and performs the action. Callers must pair each kind with matching
 * objects, since a wrong pairing only shows up as a ClassCastException when the task runs, not
 * when it is built. A kind with no branch does nothing. Several branches hand on further work by
 * posting other tasks to a Handler or queueing them on a renderer, so the effect of one run can
 * continue after it returns.
 */
package app.dispatch

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import androidx.camera.camera2.pipe.Request
import androidx.camera.core.CameraState
import androidx.camera.core.SessionConfig
import androidx.camera.core.SurfaceOutput
import androidx.camera.core.featuregroup.GroupableFeature
import androidx.camera.core.featuregroup.impl.ResolvedFeatureGroup
import androidx.camera.extensions.ExtensionsManager
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.internal.audio.AudioSource
import androidx.core.app.ActivityCompat
import androidx.core.util.Consumer
import app.camera.CameraSwitchTask
import app.camera.GLCameraRenderTask
import app.camera.OutputSurfaceCallback
import app.camera.OutputTarget
import app.device.LevelCommandTask
import app.device.MediaImageUtils as LogUtils
import app.device.MmkvHolder
import app.device.ScanTimeoutTask
import app.egl.EglSurface
import app.recording.VideoEncoder
import app.logging.AppLog
import app.ota.DispatchRunnable
import com.melravel.reefcolor.camera.CameraApi
import app.recording.MuxerVideoRecorder
import com.melravel.reefcolor.CameraSwitchListener
import com.melravel.reefcolor.camera.api.camera2.Camera2Impl
import com.melravel.reefcolor.camera.api.camerax.CameraEffectProcessor
import com.melravel.reefcolor.camera.api.camerax.CameraXImpl
import com.melravel.reefcolor.camera.domain.usecase.BitmapCaptureCallback
import com.melravel.reefcolor.camera.domain.usecase.ImageCaptureCallback
import com.melravel.reefcolor.databinding.FilterIntensityPopupBinding
import com.melravel.reefcolor.ui.filter.FilterIntensityPopup
import com.melravel.reefcolor.ui.permission.PermissionsPop
import com.melravel.reefcolor.utils.DeviceOtaManager
import com.melravel.reefcolor.utils.DeviceProtocolManager
import com.melravel.reefcolor.utils.FlashLightParams
import com.melravel.reefcolor.utils.RemoteControlManager
import image.CameraImage
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/** Runs one of several deferred actions, chosen by [kind]. */
class CallbackTask(
    val kind: Int,
    val owner: Any?,
    val data: Any?,
) : Runnable {

    /**
     * kind is a val, so a given instance takes the same branch every time it runs.
     */
    override fun run() {
        when (kind) {
            0 -> {
                // Progress is read when the task runs, not when it was created, so a posted task
                // sees the latest seekbar value.
                val progress = (data as FilterIntensityPopupBinding).seekbarIntensityNew.progress
                (owner as FilterIntensityPopup).updateIntensityBubble(progress)
            }

            1 -> {
                val fragment = owner as PermissionsPop
                // The fragment may have been removed between posting and running, and
                // requireActivity throws when there is no activity, so the whole branch is skipped
                // unless the fragment is still added and not detached.
                if (fragment.isAdded && !fragment.isDetached) {
                    // Only the map's keys are used, each as a permission name; the values are
                    // ignored.
                    val permissions = (data as LinkedHashMap<*, *>).keys
                    val neverAskAgain = ArrayList<Any?>()
                    for (permission in permissions) {
                        val name = permission as String
                        val shouldShowRationale =
                            ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), name)
                        AppLog.logger.log("Permission " + name + " - shouldShowRationale: " + shouldShowRationale)
                        // Permissions for which no rationale is reported are collected as
                        // never-ask-again; for example, keys A and B where only B reports false
                        // give [B].
                        if (!shouldShowRationale) {
                            neverAskAgain.add(permission)
                        }
                    }
                    if (neverAskAgain.isNotEmpty()) {
                        val logger = AppLog.logger
                        logger.log("Never ask again permissions: " + neverAskAgain)
                        logger.log("showPermissionDeniedDialog start")
                        // Any dialog the fragment already holds is dismissed and its reference
                        // cleared before a new one is requested.
                        fragment.alertDialog?.dismiss()
                        fragment.alertDialog = null
                        // State is checked again, this time including whether the activity is
                        // finishing, before any UI work is posted.
                        if (fragment.isAdded && !fragment.isDetached && fragment.activity != null &&
                            !fragment.requireActivity().isFinishing
                        ) {
                            // The dialog work goes onto the root view's message queue through
                            // DispatchRunnable code 2, so the end log below is written before that
                            // work runs.
                            fragment.viewBinding.root.post(DispatchRunnable(fragment, 2))
                            logger.log("showPermissionDeniedDialog end")
                        } else {
                            logger.warn("Fragment is not in valid state, cannot show dialog")
                        }
                    }
                }
            }

            2 -> {
                val otaManager = owner as DeviceOtaManager
                val characteristic = otaManager.notifyCharacteristic
                // Nothing is sent while the notify characteristic is unset.
                if (characteristic != null) {
                    // The value is stored on the characteristic first, because the legacy
                    // writeCharacteristic call sends whatever value the characteristic holds; the
                    // call's boolean result is only logged.
                    characteristic.setValue(DeviceOtaManager.queryPacket)
                    Log.d(
                        "DeviceOtaManager",
                        "\u53d1\u9001\u91cd\u7f6e\u547d\u4ee4: " + (data as BluetoothGatt).writeCharacteristic(characteristic),
                    )
                    // ScanTimeoutTask code 1 runs one second later on the manager's main handler,
                    // whether or not the write call returned true.
                    otaManager.mainHandler.postDelayed(ScanTimeoutTask(otaManager, 1), 1000L)
                }
            }

            3 -> {
                val protocolManager = (owner as RemoteControlManager).commandSender
                if (protocolManager != null) {
                    val address = (data as BluetoothDevice).address
                    val lightMode = FlashLightParams.getFlashMode(address)
                    protocolManager.sendCommand(37.toByte(), lightMode.toByte())
                    // Modes 3 and 4 use the flash brightness key and any other mode the
                    // supplementary key, both suffixed with the address; for example, mode 4 for
                    // address X gives flash_light_brightness_X.
                    val isFlashLight = lightMode == 4 || lightMode == 3
                    val brightnessKey = if (isFlashLight) {
                        "flash_light_brightness_" + address
                    } else {
                        "supple_light_brightness_" + address
                    }
                    // A key that has never been stored yields brightness 50.
                    val brightness = MmkvHolder.mmkv.getInt(brightnessKey, 50)
                    val logger = AppLog.logger
                    logger.tag("DeviceProtocolManager")
                    logger.log(
                        "\u521d\u59cb\u5316\u95ea\u5149\u706f lightMode=" + lightMode + " brightnessKey=" + brightnessKey +
                            " brightness=" + brightness,
                    )
                    // The level command follows the mode command 50 ms later on the main looper,
                    // carrying the flash flag so LevelCommandTask knows which light it applies to.
                    Handler(Looper.getMainLooper()).postDelayed(
                        LevelCommandTask(isFlashLight, protocolManager, brightness),
                        50L,
                    )
                }
            }

            5 -> {
                val recorder = owner as MuxerVideoRecorder
                val encoder = data as VideoEncoder
                try {
                    // With useTimestamp set, the frame is encoded at the recorder's stored
                    // frameTimestamp; otherwise encodeFrame is called with no timestamp.
                    val ready = if (recorder.useTimestamp) {
                        encoder.encodeFrameAt(recorder.frameTimestamp)
                    } else {
                        encoder.encodeFrame()
                    }
                    // A false result counts as a dropped frame, and the warning fires only on
                    // multiples of 30, such as the 30th, 60th and 90th drop, to limit log volume.
                    if (!ready) {
                        val dropped = recorder.droppedFrameCount + 1
                        recorder.droppedFrameCount = dropped
                        if (dropped % 30 == 0) {
                            LogUtils.logWarningWithTag("MuxerVideoRecorder", "Encoder not ready, total dropped: " + dropped)
                        }
                    }
                } catch (e: Exception) {
                    // Exceptions are logged and swallowed, so a failed frame does not escape
                    // run().
                    LogUtils.logErrorWithThrowable("MuxerVideoRecorder", "Error in encoding handler: " + e.message, e)
                }
            }

            6 -> (owner as ImageCaptureCallback).invoke(data as CameraImage)

            7 -> {
                // Kinds 7 and 8 both report to the recording listener only when one is set: 7
                // builds the message from an exception, and 8 passes a ready-made string.
                val listener = (owner as Camera2Impl).videoRecordListener
                if (listener != null) {
                    val message = "\u5f55\u5236\u542f\u52a8\u5931\u8d25: " + (data as Exception).message
                    listener.onVideoRecordingError(message)
                }
            }

            8 -> {
                val listener = (owner as Camera2Impl).videoRecordListener
                if (listener != null) {
                    listener.onVideoRecordingError(data as String)
                }
            }

            9 -> {
                val camera = owner as CameraXImpl
                val handler = data as Handler
                try {
                    Log.d("CameraX", "[PREVIEW_RESTART] \u5f00\u59cb\u91cd\u542f\u9884\u89c8...")
                    // The video capture effect is released first, and the restart continues 100 ms
                    // later as CameraSwitchTask code 1 on the supplied handler.
                    camera.releaseVideoCaptureCameraEffect(camera.cameraProvider, "restartPreview")
                    handler.postDelayed(CameraSwitchTask(camera, 1), 100L)
                } catch (e: Exception) {
                    Log.e("CameraX", "[PREVIEW_RESTART] \u9884\u89c8\u91cd\u542f\u5931\u8d25: " + e.message, e)
                }
            }

            10 -> {
                val camera = owner as CameraXImpl
                val provider = data as ProcessCameraProvider
                try {
                    // get() blocks the running thread until the ExtensionsManager future
                    // completes, and a failed future throws into the catch below.
                    val manager = ExtensionsManager.getInstanceAsync(camera.activity, provider).get()
                    camera.releaseVideoCaptureCameraEffect(provider, "switchCamera")
                    // Lens facing toggles between 0 and 1: 0 becomes 1, and any other value, such
                    // as 1, becomes 0.
                    camera.lensFacing = if (camera.lensFacing == 0) 1 else 0
                    val surfaceProvider = camera.surfaceProvider
                    // The !! throws a NullPointerException when no surface provider is set, which
                    // is caught and logged like any other switch failure.
                    camera.bindPreview(provider, surfaceProvider!!, camera.selectCameraSelector(manager))
                    Log.e("CameraX", "cameraIndex = " + camera.lensFacing + " mGlCameraRender = " + camera.glRender)
                    val render = camera.glRender
                    if (render != null) {
                        // A GLCameraRenderTask code 0 is queued rather than run directly, and it
                        // is added while holding the renderer's taskLock.
                        synchronized(render.taskLock) {
                            render.pendingTasks.add(GLCameraRenderTask(render, 0))
                        }
                    }
                    // The listener is told true when the new lens facing is 0.
                    val isFirstCamera = camera.lensFacing == 0
                    val switchListener = camera.cameraSwitchedListener
                    if (switchListener != null) {
                        (switchListener as CameraSwitchListener).onCameraSwitched(isFirstCamera)
                    }
                } catch (e: Exception) {
                    Log.e("CameraX", "Failed to switch camera with ExtensionsManager", e)
                }
            }

            11 -> {
                val processor = owner as CameraEffectProcessor
                val output = data as SurfaceOutput
                // An output that arrives after the processor has been released is logged and
                // closed instead of being attached.
                if (processor.isReleased) {
                    val width = output.size.width
                    val height = output.size.height
                    val targets = output.targets
                    processor.log(
                        StringBuilder("drop queued onOutputSurface after release, size=").append(width).append("x").append(height).append(", targets=")
                            .append(targets).toString(),
                    )
                    output.close()
                } else {
                    val targets = output.targets
                    // Any output already stored under the same targets is released before the new
                    // one replaces it in outputs.
                    processor.releaseOutput(targets)
                    val width = output.size.width
                    val height = output.size.height
                    val currentTargets = output.targets
                    processor.log(
                        StringBuilder("onOutputSurface: size=").append(width).append("x").append(height).append(", targets=")
                            .append(currentTargets).toString(),
                    )
                    // The surface is requested on the processor's GL executor, with an
                    // OutputSurfaceCallback holding these targets and this output.
                    val surface = output.getSurface(processor.glExecutor, OutputSurfaceCallback(processor, targets, output))
                    processor.outputs.put(targets, OutputTarget(output, surface))
                    // When an EGL context exists, a window surface is created for the new output
                    // and made current; otherwise setupEgl is called and no EglSurface is attached
                    // here.
                    if (processor.eglBase != null) {
                        val outputTarget = processor.outputs[targets]
                        if (outputTarget != null) {
                            var eglSurface: EglSurface? = null
                            val eglBase = processor.eglBase
                            if (eglBase != null) {
                                Log.v("EGLBase", "createFromSurface:")
                                eglSurface = EglSurface(eglBase, surface)
                                eglSurface.makeCurrent()
                            }
                            outputTarget.eglSurface = eglSurface
                        }
                    } else {
                        processor.setupEgl()
                    }
                }
            }

            12 -> {
                val processor = owner as CameraEffectProcessor
                val latch = data as CountDownLatch
                // The latch is counted down in finally, so a thread waiting on it is released even
                // when releaseGl throws, and Throwable is caught so that errors are logged as
                // well.
                try {
                    processor.releaseGl()
                } catch (e: Throwable) {
                    LogUtils.logErrorWithThrowable("VideoFilterCameraEffect", "Synchronous CameraEffect release failed: " + e.message, e)
                } finally {
                    latch.countDown()
                }
            }

            13 -> (owner as CameraEffectProcessor).filterCaptureCallback = data as BitmapCaptureCallback
            14 -> (owner as CameraApi).takeImage(data as ImageCaptureCallback)
            // From here on, each kind is a small callback of a library, with owner and data as its
            // two arguments.
            15 -> (owner as Consumer<CameraState>).accept(data as CameraState)
            17 -> (owner as Request.Listener).onAborted(data as Request)
            18 -> {
                (owner as Surface).release()
                (data as SurfaceTexture).release()
            }
            // Both Ref holders are unwrapped as CoroutineScope; CoroutineScope.cancel throws
            // IllegalStateException if a scope's context has no Job.
            20 -> {
                ((owner as Ref.ObjectRef<*>).element as CoroutineScope).cancel()
                ((data as Ref.ObjectRef<*>).element as CoroutineScope).cancel()
            }
            // The latch counts down even when the runnable throws, and that exception still
            // propagates out of run.
            21 -> try {
                (owner as Runnable).run()
            } finally {
                (data as CountDownLatch).countDown()
            }
            24 -> {
                // A null feature group gives an empty set, which is still delivered to the
                // listener.
                val features = HashSet<GroupableFeature>()
                (owner as ResolvedFeatureGroup?)?.let { features.addAll(it.features) }
                (data as SessionConfig).featureSelectionListener.accept(features)
            }
            26 -> (owner as AudioSource.AudioSourceCallback).onError(data as Throwable)
        }
    }
}
