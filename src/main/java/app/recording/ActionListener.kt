/*
 * Callbacks a recorder uses to report start, pause, resume, stop with duration and path, and
 * errors.
 */
package app.recording

/**
 * Events of a MuxerVideoRecorder recording.
 */
interface ActionListener {
    fun onRecordingStarted(outputPath: String)
    fun onRecordingPaused()
    fun onRecordingResumed()
    fun onRecordingStopped(durationMs: Long, outputPath: String)
    fun onError(message: String, e: Exception?)
}
