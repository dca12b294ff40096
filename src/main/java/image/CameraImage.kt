/*
 * Holds one camera frame's size, rotation, format, planes, timestamp and optional copied bytes.
 * Equality and hashing are written by hand because a data class would compare the planes array by
 * identity.
 */
package image

import java.nio.ByteBuffer

/**
 * 从 ImageProxy 提取的精简图像封装
 */
data class CameraImage(
    /** 图像宽度（像素） */
    val width: Int,
    /** 图像高度（像素） */
    val height: Int,
    /** 旋转角度 */
    val rotationDegrees: Int,
    /** 图像格式 */
    val format: Int,
    /** 像素平面数据 */
    val planes: Array<ImagePlane>,
    /** 时间戳 */
    val timestamp: Long,
    /** 首个平面字节的副本（仅特定格式） */
    val buffer: ByteBuffer?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // planes uses contentEquals, so two separate arrays holding equal ImagePlane values still
        // match. buffer uses ByteBuffer.equals, which compares the remaining bytes.
        if (other !is CameraImage) return false
        return width == other.width && height == other.height &&
            rotationDegrees == other.rotationDegrees && format == other.format &&
            planes.contentEquals(other.planes) && timestamp == other.timestamp &&
            buffer == other.buffer
    }

    override fun hashCode(): Int {
        // Each field is folded in as 31 * result + field, over the same fields that equals checks.
        var result = width
        result = 31 * result + height
        result = 31 * result + rotationDegrees
        result = 31 * result + format
        result = 31 * result + planes.contentHashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + (buffer?.hashCode() ?: 0)
        return result
    }
}
