/*
 * Restarts video recording 600 ms after a preview-freeze recovery. It does so only if the activity
 * is still started, in video mode and not already recording or starting. isVideoRestartPending is
 * always cleared.
 */
package com.melravel.reefcolor

import androidx.lifecycle.Lifecycle
import com.melravel.reefcolor.MainActivity.CaptureMode
import kotlinx.coroutines.delay
import app.logging.Logger2

suspend fun MainActivity.restartRecordingAfterPreviewFreezeRecovery() {
    // The checks below read state from after this delay, so any change during the wait cancels the
    // restart.
    delay(600L)
    try {
        if (isFinishing || isDestroyed || !lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            Logger2.helper.info("Skip auto recording restart because activity is not active")
            return
        }
        if (currentCaptureMode != CaptureMode.VIDEO) {
            Logger2.helper.info("Skip auto recording restart because current mode is $currentCaptureMode")
            return
        }
        if (isRecording || camera?.isRecording() == true || isRecordingStarting) {
            Logger2.helper.debug("Skip auto recording restart because recording state changed")
            return
        }
        Logger2.helper.info("Restart recording automatically after preview freeze recovery")
        startRecordingDirectly()
    } finally {
        isVideoRestartPending = false
    }
}
