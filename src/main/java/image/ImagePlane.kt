package image

import java.nio.ByteBuffer

/** ImageProxy.Plane 的精简映射 */
data class ImagePlane(
    val buffer: ByteBuffer,
    val rowStride: Int,
    val pixelStride: Int
)
