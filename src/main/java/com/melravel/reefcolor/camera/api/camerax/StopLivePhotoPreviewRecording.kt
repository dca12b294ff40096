/*
 * Stops a Live Photo preview recorder and, only when stopping throws, reports and cleans up the
 * failure. The recorder is reported to handleLivePhotoStop as a failed result with zero duration.
 * livePhotoPreviewRecording is cleared and the recorder reset only when this recorder is still the
 * current livePhotoRecorder. A successful stop adds nothing here.
 */
package com.melravel.reefcolor.camera.api.camerax

import app.device.MediaImageUtils as BleBytes
import app.recording.MuxerVideoRecorder
import app.recording.VideoRecordingResult
import java.io.IOException

private fun CameraXImpl.stopLivePhotoPreviewRecording(recording: MuxerVideoRecorder) {
    try {
        recording.stopRecording()
    } catch (error: Exception) {
        // The identity check keeps a newer recorder's state intact if a stale one fails.
        if (livePhotoRecorder === recording) {
            livePhotoPreviewRecording = false
        }
        BleBytes.logErrorWithThrowable("CameraX", "Error stopping Live Photo preview recording: ${error.message}", error)
        CameraXImpl.handleLivePhotoStop(
            this,
            recording,
            VideoRecordingResult(
                file = recordingFile,
                durationMs = 0L,
                error = IOException("Stop Live Photo preview recording failed", error)
            )
        )
        if (livePhotoRecorder === recording) {
            resetLivePhotoRecorder("stop exception: ${error.message}")
        }
    }
}
