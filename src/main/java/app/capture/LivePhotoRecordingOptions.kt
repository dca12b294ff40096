/*
 * Settings for one recording; only the output directory, file name and rotation lack defaults and
 * must be passed.
 */
package app.capture

import app.livephoto2.LivePhotoRingBuffer
import java.io.File

data class LivePhotoRecordingOptions(
    val outputDir: File,
    val fileName: String,
    val audioEnabled: Boolean = false,
    val maxDurationMs: Long? = null,
    val targetFps: Int = 30,
    val keyFrameIntervalSec: Float = 0.3f,
    val encodedSampleListener: LivePhotoRingBuffer? = null,
    val writeToFile: Boolean = true,
    val rotationDegrees: Int?,
) {
    /**
     * Recomputed on each access as fileName plus .mp4 inside outputDir.
     */
    val outputFile: File
        get() = File(outputDir, "$fileName.mp4")
}
