/*
 * Builds a CameraImage from a CameraX ImageProxy by wrapping each plane's buffer together with its
 * strides. For two formats it also copies the first plane's bytes into a fresh array that does not
 * depend on the proxy's buffer.
 */
package image

import androidx.camera.core.ImageProxy
import java.nio.ByteBuffer

/**
 * ImageProxy → CameraImage 桥接器
 */
object ImageConverter {

    fun toCameraImage(proxy: ImageProxy): CameraImage {
        val planes = Array(proxy.planes.size) { i ->
            val plane = proxy.planes[i]
            ImagePlane(
                buffer = plane.buffer,
                rowStride = plane.rowStride,
                pixelStride = plane.pixelStride
            )
        }

        // 格式为 256 或 4101 时额外复制首个平面的字节
        var jpegBytes: ByteBuffer? = null
        if (proxy.format == android.graphics.ImageFormat.JPEG ||
            proxy.format == 4101
        ) {
            // With no planes, the copied buffer stays null.
            proxy.planes.firstOrNull()?.let { plane ->
                val buffer = plane.buffer
                // The array is sized to the bytes between the buffer's position and its limit. get
                // then moves this buffer's position to its limit, while the wrapped copy starts at
                // position 0 with all of those bytes remaining.
                val byteArray = ByteArray(buffer.remaining())
                buffer.get(byteArray)
                jpegBytes = java.nio.ByteBuffer.wrap(byteArray)
            }
        }

        return CameraImage(
            width = proxy.width,
            height = proxy.height,
            rotationDegrees = proxy.imageInfo.rotationDegrees,
            format = proxy.format,
            planes = planes,
            timestamp = proxy.imageInfo.timestamp,
            buffer = jpegBytes
        )
    }
}
