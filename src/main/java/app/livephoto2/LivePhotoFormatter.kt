package app.livephoto2

import app.capture.MotionPhotoMetadata
import java.io.File

/**
 * Writes a cover photo and its video in one vendor's live photo layout under outputDir.
 */
interface LivePhotoFormatter {
    fun format(
        coverFile: File,
        videoFile: File,
        outputDir: File,
        baseName: String,
        metadata: MotionPhotoMetadata,
        policy: LivePhotoSavePolicy,
    ): LivePhotoBrandOutput
}
