package app.recording

interface VideoRecordListener {
    fun onVideoRecordingCompleted(durationMs: Long, videoPath: String)
    fun onVideoRecordingError(error: String)
}
