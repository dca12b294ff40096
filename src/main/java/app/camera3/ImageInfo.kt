package app.camera3

import android.graphics.Rect
import android.location.Location

/**
 * 图像信息
 */
data class ImageInfo(
    val width: Int,
    val height: Int,
    val format: Int,
    val timestamp: Long,
    val cropRect: Rect,
    val aperture: Float? = null,
    val shutterSpeed: Long? = null,
    val iso: Int? = null,
    val focalLength: Float? = null,
    val flash: String?,
    val exposureTime: String?,
    val fNumber: String?,
    val isoSpeed: String?,
    val whiteBalance: String?,
    val focalLengthExif: String?,
    val model: String?,
    val location: Location?
)
