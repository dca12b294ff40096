package callbacks

import app.recording.VideoRecordingResult

/**
 * Called once when a Live Photo preview recording ends, with its file or error.
 */
typealias RecordingCallback = (VideoRecordingResult) -> Unit
