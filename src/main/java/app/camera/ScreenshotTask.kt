/*
 * Turns a buffer of width×height RGBA pixels into a bitmap flipped top to bottom and hands it to
 * the callback. Any failure is logged and the callback is not called.
 */
package app.camera

import android.graphics.Bitmap
import android.graphics.Matrix
import app.device.MediaImageUtils
import com.melravel.reefcolor.camera.domain.usecase.BitmapCaptureCallback
import java.nio.ByteBuffer

/**
 * Builds a vertically flipped bitmap from RGBA pixels and passes it to the callback.
 */
class ScreenshotTask(
    private val width: Int,
    private val height: Int,
    private val pixels: ByteBuffer,
    private val callback: BitmapCaptureCallback
) : Runnable {

    override fun run() {
        try {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // Rewinding makes the copy start at the buffer's first byte, even if earlier reads
            // moved its position.
            pixels.rewind()
            bitmap.copyPixelsFromBuffer(pixels)

            val matrix = Matrix()
            matrix.postScale(1f, -1f)
            val flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
            // Only the flipped copy is passed on; the unflipped bitmap is recycled right away.
            bitmap.recycle()

            callback.invoke(flippedBitmap)
        } catch (e: Throwable) {
            MediaImageUtils.logErrorWithThrowable(
                "VideoFilterCameraEffect",
                "Failed to process screenshot: ${e.message}",
                e
            )
        }
    }
}
