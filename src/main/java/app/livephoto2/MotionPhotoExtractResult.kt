/*
 * An extracted motion-photo video file with an optional presentation timestamp.
 */
package app.livephoto2

import java.io.File

data class MotionPhotoExtractResult(
    val videoFile: File,
    val presentationTimestampUs: Long?,
)
