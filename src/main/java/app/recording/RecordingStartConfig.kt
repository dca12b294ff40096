/*
 * Holds the settings a recording starts with: filter, output file, audio, key-frame interval,
 * ring-buffer listener, file writing and target frame rate.
 */
package app.recording

import app.livephoto2.LivePhotoRingBuffer
import java.io.File

data class RecordingStartConfig(
    val filterName: String,
    val outputFile: File?,
    val audioEnabled: Boolean,
    val keyFrameIntervalSec: Float,
    val encodedSampleListener: LivePhotoRingBuffer?,
    val writeToFile: Boolean,
    val targetFps: Int
)
