/*
 * Runs after a video recording finishes. It records an analytics capture event for the current
 * filter and capture device, clears that device, and then hands the file to handleRecordedVideo in
 * a coroutine.
 */
package com.melravel.reefcolor

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.logging.RenderRegistry

class RecordingCompletedTask(
    val videoPath: String,
    val durationMs: Long,
    val activity: MainActivity
) : Runnable {
    override fun run() {
        RenderRegistry.logger.d("Video recording completed: $videoPath, duration: ${durationMs}ms")
        // isBle is always false on this path, and isTakePhoto is the inverse of the activity's
        // video mode at the time this runs.
        this.activity.analyticsController.trackCameraCapture(
            handlerName = this.activity.currentFilterName,
            isTakePhoto = !this.activity.isVideoMode,
            isBle = false,
            duration = this.durationMs,
            device = this.activity.captureDevice
        )
        // Cleared after tracking, so the device is attached to one capture only.
        this.activity.captureDevice = null
        // The launch is in lifecycleScope, so run() returns without waiting and the work is
        // cancelled with the activity's lifecycle.
        this.activity.lifecycleScope.launch {
            this@RecordingCompletedTask.activity.handleRecordedVideo(this@RecordingCompletedTask.videoPath)
        }
    }
}
