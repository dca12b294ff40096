package app.recording

import java.io.File

/**
 * 视频录制结果
 */
data class VideoRecordingResult(
    val file: File?,
    val durationMs: Long,
    val error: Exception?
)
