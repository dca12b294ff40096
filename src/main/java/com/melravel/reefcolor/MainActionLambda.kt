/*
 * Wraps thirteen MainActivity actions behind a no-argument function, picked by kind in invoke.
 * Most branches call into the activity and return Unit. Kind 1 returns the activity's vibrator and
 * kind 7 returns the double-tap slop as a Float, so a caller must know which kind it built to use
 * the result. Kinds 10, 11 and the default all gather the same camera state first: rotation, and
 * whether the current controller faces front. Then they start a capture with a different callback.
 */
package com.melravel.reefcolor

import android.view.ViewConfiguration
import androidx.lifecycle.lifecycleScope
import app.layout.ProviderFactory
import app.logging.RenderRegistry
import app.camera2.CameraController2
import com.melravel.reefcolor.camera.domain.usecase.BitmapCaptureCallback
import com.melravel.reefcolor.camera.domain.usecase.SaveImageWithMetadataUseCase
import kotlinx.coroutines.launch

class MainActionLambda(val activity: MainActivity, val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                RenderRegistry.helper.d("Recording stopped after preview freeze, restarting preview")
                // The preview is restarted first. The recording restart runs in a coroutine tied
                // to the activity lifecycle, so it is dropped if that scope is cancelled.
                activity.cameraController?.restartPreview()
                activity.lifecycleScope.launch {
                    activity.restartRecordingAfterPreviewFreezeRecovery()
                }
                return Unit
            }
            1 -> {
                return activity.vibrator
            }
            2 -> {
                activity.initCamera()
                return Unit
            }
            3 -> {
                activity.cameraController?.pausePreview()
                // The preview view is paused only when activated, and only after the controller's
                // preview has been paused.
                if (activity.viewBinding.previewView.isActivated) {
                    activity.viewBinding.previewView.onPause()
                }
                return Unit
            }
            4 -> {
                // Posts AutoHideRunnable kind 5 through runOnUiThread, so this kind can be invoked
                // from any thread.
                activity.runOnUiThread(AutoHideRunnable(activity, 5))
                return Unit
            }
            5 -> {
                // Clears the pending flag before refreshing the capture UI, so the UI reads the
                // new state. Kind 6 does the same without posting an action.
                activity.isPendingAction = false
                activity.updateCaptureUi()
                activity.postAction(ProviderFactory(25))
                return Unit
            }
            6 -> {
                activity.isPendingAction = false
                activity.updateCaptureUi()
                return Unit
            }
            7 -> {
                // Density-scaled slop in pixels, returned as a Float rather than Unit.
                return ViewConfiguration.get(activity).scaledDoubleTapSlop.toFloat()
            }
            8 -> {
                activity.toggleRecording()
                return Unit
            }
            9 -> {
                activity.switchCamera()
                return Unit
            }
            10 -> {
                val facade = activity.cameraDomainFacade
                val cameraRotation = activity.cameraRotation
                val controller = activity.cameraController
                // A null controller counts as not front-facing.
                val isFrontCamera = controller != null && controller.isFrontFacing()
                val callback = ProviderFactory(28)
                // The capture holder carries the save use case and the camera controller.
                val screenshot = facade.focusFeature
                // Both casts throw if the holder carries other types.
                val saveImageUseCase = screenshot.frameTimes as SaveImageWithMetadataUseCase
                val cameraController = screenshot.buffer as CameraController2
                RenderRegistry.helper.d("Capturing video screenshot with filter: ${saveImageUseCase.settings.currentFilter}")
                val targetRatio = cameraController.settings.photoRatioType
                // The ratio is set before capture so the saved image uses the current ratio.
                saveImageUseCase.targetAspectRatio = targetRatio
                RenderRegistry.helper.d("\u8bbe\u7f6e\u76ee\u6807\u753b\u5e45\u6bd4\u4f8b: $targetRatio")
                // A screenshot is taken from the effect pipeline only while recording. Otherwise
                // the request is just logged and nothing is captured.
                if (cameraController.cameraApi?.isRecording() == true) {
                    RenderRegistry.helper.d("Using VideoFilterCameraEffect screenshot")
                    val captureCallback =
                        BitmapCaptureCallback(screenshot, cameraRotation, activity, isFrontCamera, callback)
                    cameraController.cameraApi?.takeEffectScreenshot(captureCallback)
                } else {
                    RenderRegistry.helper.i("Cannot take screenshot when not recording")
                }
                return Unit
            }
            11 -> {
                val facade = activity.cameraDomainFacade
                val cameraRotation = activity.cameraRotation
                val controller = activity.cameraController
                val isFrontCamera = controller != null && controller.isFrontFacing()
                // Kind 11 and the default differ only in the MainActivityCallback kind passed to
                // capturePhoto: 0 here and 1 below.
                val callback = MainActivityCallback(activity, 0)
                facade.captureHelper.capturePhoto(cameraRotation, activity, isFrontCamera, callback)
                return Unit
            }
            else -> {
                val facade = activity.cameraDomainFacade
                val cameraRotation = activity.cameraRotation
                val controller = activity.cameraController
                val isFrontCamera = controller != null && controller.isFrontFacing()
                val callback = MainActivityCallback(activity, 1)
                facade.captureHelper.capturePhoto(cameraRotation, activity, isFrontCamera, callback)
                return Unit
            }
        }
    }
}
