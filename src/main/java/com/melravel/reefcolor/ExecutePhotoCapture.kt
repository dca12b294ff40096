/*
 * Starts a photo capture. When the device has pre-flash, it sends the take-photo command on the IO
 * dispatcher. At the same time a main-thread task waits a delay, then either saves a live photo
 * from the running recording or takes a flash or plain shot, and finally runs the given action.
 * Neither task is awaited here.
 */
package com.melravel.reefcolor

import com.melravel.reefcolor.MainActivity.CaptureMode
import com.melravel.reefcolor.camera.CameraApi.FlashMode
import com.melravel.reefcolor.utils.FlashLightParams
import app.device.MmkvHolder
import app.device.AppUtils.Companion.showInfoToastRes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import app.logging.Logger2

fun CoroutineScope.executePhotoCapture(activity: MainActivity, action: () -> Unit) {
    val startCalTime = System.currentTimeMillis()
    val hasPreFlash = AppUtils.getHelper(App.appContext).hasPreFlash()
    val defaultDelay = if (hasPreFlash) {
        val currentParams = FlashLightParams.getParamsForDevice()
        // A stored preflash_capture_delay value overrides the device's default capture delay.
        MmkvHolder.mmkvStore.getInt("preflash_capture_delay", currentParams.captureDelayMs).toLong()
    } else {
        50L
    }
    if (hasPreFlash) {
        // Not awaited, so the command is sent while the main task below counts down its delay; the
        // logged cost is measured from the start of this function.
        async(Dispatchers.IO) {
            AppUtils.getHelper(App.appContext).sendTakePhotoCmd()
            val endCalTime = System.currentTimeMillis()
            val cost = endCalTime - startCalTime
            Logger2.helper.debug("Photo capture  sendflash cost = $cost")
        }
    }
    async(Dispatchers.Main) {
        Logger2.helper.debug("Photo capture  delay $defaultDelay for capture")
        delay(defaultDelay)
        Logger2.helper.debug("Photo capture   realExecutePhotoCapture")
        val isLiveRecording =
            ExperimentFlagsKt.isEnabled() && activity.hasPermissions() && activity.currentCaptureMode == CaptureMode.PHOTO && activity.isRecordingState

        if (isLiveRecording) {
            // A live capture already in progress makes this request a no-op.
            if (activity.isLivePhotoCapturing) {
                Logger2.helper.debug("Live Photo capture ignored: already capturing")
            } else if (activity.videoCapture == null) {
                // With no video capture yet, the camera is re-initialised instead of saving.
                showInfoToastRes(R.string.camera_initializing)
                activity.initCamera()
            } else {
                activity.isLivePhotoCapturing = true
                activity.setFlashButtonEnabled(true)
                Logger2.helper.debug("Live Photo saving")
                val isFrontCamera = activity.camera?.isFrontFacing() == true
                activity.cameraDomainFacade.recordFeature.execute(
                    activity,
                    activity.liveSegmentSeconds,
                    isFrontCamera,
                    { },
                    MainActivityCallback(activity, 4),
                    MainActivityCallback(activity, 5)
                )
            }
        } else {
            val flashStatus = app.camera2.CameraSettings.getFlashStatus()
            val flashModeEnum = try {
                // An unrecognised flash status falls back to OFF and takes the plain shot.
                FlashMode.valueOf(flashStatus)
            } catch (e: Exception) {
                FlashMode.OFF
            }
            val isRealFlashEnabled = flashModeEnum != FlashMode.OFF

            if (isRealFlashEnabled) {
                activity.runOnMainThread {
                    activity.takePhotoWithFlash()
                }
            } else {
                Logger2.helper.debug("before playShutterBlackEffect")
                activity.runOnMainThread {
                    activity.playShutterBlackEffect {}
                }
            }
        }
        // The action runs after every branch, including the ignored and re-initialising ones.
        action.invoke()
    }
}
