/*
 * Runs one of several deferred UI and camera actions on a MainActivity, picked by the taskId given
 * at construction, so one Runnable type can be posted to handlers or used as an animation end
 * action. Each branch reads and writes the activity's fields directly, such as focus state,
 * capture lock, timers, recording flags and the light popup. Some branches chain: taskId 7 fades
 * the preview out and ends by running taskId 1 to fade it back in, and taskId 5 stops recording
 * before a delayed preview restart.
 */
package com.melravel.reefcolor

import androidx.lifecycle.lifecycleScope
import app.camera.ActionRunnable
import app.logging.RenderRegistry
import com.melravel.reefcolor.camera.domain.FocusState
import kotlinx.coroutines.launch

class AutoHideRunnable(
    val activity: MainActivity,
    val taskId: Int
) : Runnable {

    override fun run() {
        // Any taskId not listed below falls into the else branch, which resets and re-scans light
        // devices.
        when (taskId) {
            0 -> {
                // 取消上一次同步任务后重新发起
                val currentMode = activity.viewModel.currentLightFocusMode.value ?: 0
                // Zoom-light sync applies only in light focus mode 1; a null mode counts as 0 and
                // is skipped.
                if (currentMode != 1) {
                    RenderRegistry.helper.debug("ZOOM_FILL_LIGHT链路: 当前模式为 $currentMode，跳过点击对焦同步")
                } else {
                    // Cancelling the previous job before launching keeps at most one focal-length
                    // sync running, so a burst of taps ends with the latest state; lifecycleScope
                    // also cancels the job when the activity is destroyed.
                    activity.zoomLightSyncJob?.cancel()
                    activity.zoomLightSyncJob = activity.lifecycleScope.launch {
                        activity.syncZoomLightFocalLength()
                    }
                }
            }
            1 -> {
                val binding = activity.binding
                // This is the second half of the dip started by taskId 7: the preview goes from
                // alpha 0 back to 1 over 80 ms, so the whole dip lasts about 160 ms.
                binding.previewView.animate()
                    .alpha(1f)
                    .setDuration(80L)
                    .withEndAction(ActionRunnable(3))
            }
            2 -> {
                // The stored timer reference is cleared on both paths, so later code never sees a
                // timer that already ran as pending.
                if (!activity.canRunTimer("autoHideParameterUITimer")) {
                    activity.autoHideParameterUITimer = null
                    return
                }
                activity.parameterUIHelper.closeParameterPanel()
                activity.autoHideParameterUITimer = null
            }
            4 -> {
                // Capture is unlocked first and the controls are refreshed right after, so they
                // show the unlocked state.
                activity.isCaptureUiLocked = false
                activity.updateCaptureUi()
            }
            5 -> {
                if (activity.isFinishing || activity.isDestroyed) {
                    RenderRegistry.helper.info("Ignore preview freeze recovery because activity is finishing")
                    return
                }
                // Returning here prevents a second stop-and-restart from starting while one is
                // already in progress.
                if (activity.isStoppingRecording || activity.isFreezeRecoveryPending) {
                    RenderRegistry.helper.debug("Preview freeze recovery already waiting for recording stop")
                    return
                }
                // Recording counts as active if either the activity flag or the camera API says
                // so; only when both are false is a plain preview restart enough.
                val previewRunning = activity.cameraApi?.isRecording() == true
                if (!activity.isRecording && !previewRunning) {
                    RenderRegistry.helper.debug("Preview frozen while idle, restarting preview")
                    activity.cameraApi?.restartPreview()
                    return
                }
                // The flag is set before stopRecording, so any freeze report arriving in the
                // meantime returns at the check above.
                activity.isFreezeRecoveryPending = true
                RenderRegistry.helper.info("Preview frozen while recording, stop recording before restarting preview and recording")
                activity.stopRecording {
                    // The stop callback can arrive after the activity has begun closing, so the
                    // state is checked again here.
                    if (activity.isFinishing || activity.isDestroyed) {
                        RenderRegistry.helper.info("Ignore recording restart after stop because activity is finishing")
                        return@stopRecording
                    }
                    RenderRegistry.helper.info("Restart preview and recording after recording stopped for preview freeze recovery")
                    // The 150 ms delay separates the finished recording stop from the preview
                    // restart; if cameraApi is null by then, only a debug line is logged.
                    activity.mainHandler.postDelayed({
                        activity.cameraApi?.restartPreview()
                            ?: RenderRegistry.helper.debug("Camera API is unavailable after preview freeze recovery stop")
                    }, 150L)
                }
            }
            6 -> {
                RenderRegistry.helper.debug("Focus: Hide timer triggered, calling hideFocusAndExposureUI")
                activity.hideFocusAndExposureUI()
            }
            7 -> {
                val binding = activity.binding
                // Setting alpha to 1 first makes the fade start from fully visible, even if an
                // earlier fade was cut short.
                binding.previewView.alpha = 1f
                binding.previewView.animate()
                    .alpha(0f)
                    .setDuration(80L)
                    .withEndAction(AutoHideRunnable(activity, 1))
            }
            8 -> {
                RenderRegistry.helper.debug("Focus lockFocusRunnable " + activity.focusState)
                // Locking happens only from IDLE; any other state leaves the focus UI untouched.
                if (activity.focusState == FocusState.IDLE) {
                    activity.isFocusLockTriggered = true
                    activity.focusState = FocusState.AF_AE_LOCKED
                    activity.binding.focusCircle.setImageResource(2131755148)
                    activity.setFocusLockIndicatorVisible(true)
                    activity.setFocusLock(true)
                    // 移除之前的隐藏定时器
                    if (activity.focusHideRunnable != null) {
                        // Removing the pending hide callback keeps the focus circle and lock
                        // indicator on screen while locked.
                        activity.focusHandler.removeCallbacks(activity.focusHideRunnable!!)
                        activity.focusHideRunnable = null
                        RenderRegistry.helper.debug("Focus: Removed hide timer after entering locked state")
                    }
                    RenderRegistry.helper.debug("Focus state changed to LOCKED after 500ms, isExposureFocusLocked=" + activity.isExposureFocusLocked)
                }
            }
            9 -> {
                activity.applyDelayedUpdate()
            }
            10 -> {
                activity.refreshLightDevices()
            }
            11 -> {
                activity.setLoadingVisible(false)
            }
            12 -> {
                activity.refreshLightDevices()
                // The device list is refreshed first, so the check sees the state after the
                // disconnection.
                val hasFlashDevices = activity.checkFlashDevices()
                RenderRegistry.helper.debug(
                    "ZOOM_FILL_LIGHT链路: 断联后刷新灯弹窗 hasFlashDevices=" + hasFlashDevices +
                        " popup=" + if (activity.lightPopup != null) activity.lightPopup!!.javaClass.getSimpleName() else null
                )
                // With no flash devices left, the popup is dismissed if it is open, and the light
                // entry is hidden.
                if (!hasFlashDevices) {
                    RenderRegistry.helper.debug("ZOOM_FILL_LIGHT链路: 断联后无灯设备，关闭灯弹窗并隐藏入口")
                    if (activity.lightPopup != null) {
                        activity.lightPopup!!.dismiss()
                    }
                    activity.setLightEntryVisibility(8)
                }
            }
            13 -> {
                activity.resumePreviewUi()
            }
            else -> {
                // The stored light state is cleared before the refresh so stale devices are not
                // kept; the check's result is not used here.
                activity.clearLightDeviceState()
                activity.refreshLightDevices()
                activity.checkFlashDevices()
            }
        }
    }
}
