/*
 * Turns each frame from an ImageReader into a CameraImage and delivers it to an
 * ImageCaptureCallback on the main handler. Every plane's buffer is copied into a new direct
 * buffer. JPEG-type frames also get their first plane copied into a heap buffer. This lets the
 * data outlive the Image, which is closed right after posting.
 */
package app.camera.capture

import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.media.ImageReader
import app.dispatch.CallbackTask
import com.melravel.reefcolor.camera.api.camera2.Camera2Impl
import com.melravel.reefcolor.camera.domain.usecase.ImageCaptureCallback
import image.CameraImage
import image.ImagePlane
import java.nio.ByteBuffer

internal class FrameImageListener(
    private val characteristics: CameraCharacteristics,
    private val camera: Camera2Impl,
    private val callback: ImageCaptureCallback
) : ImageReader.OnImageAvailableListener {
    
    override fun onImageAvailable(reader: ImageReader) {
        // acquireLatestImage drops older queued frames and returns null when none is ready, in
        // which case nothing is delivered.
        val captured = reader.acquireLatestImage() ?: return
        val orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        val mappedPlanes = captured.planes.map { plane ->
            ImagePlane(copyOf(plane.buffer), plane.rowStride, plane.pixelStride)
        }.toTypedArray()
        
        // Compressed JPEG-style frames have their data copied out of the first plane
        val jpegBuffer = if (captured.format == ImageFormat.JPEG || captured.format == 4101) {
            captured.planes.firstOrNull()?.let { plane ->
                val data = ByteArray(plane.buffer.remaining())
                plane.buffer.get(data)
                ByteBuffer.wrap(data)
            }
        } else {
            null
        }
        
        val cameraImage = CameraImage(
            captured.width, captured.height, orientation, captured.format, 
            mappedPlanes, captured.timestamp, jpegBuffer
        )
        camera.mainHandler.post(CallbackTask(6, callback, cameraImage))
        captured.close()
    }

    private fun copyOf(source: ByteBuffer): ByteBuffer {
        // The duplicate has its own position and limit, so copying leaves the image buffer's
        // position untouched; flip then sets the copy up for reading from zero.
        val src = source.duplicate()
        val copy = ByteBuffer.allocateDirect(src.remaining()).order(source.order())
        copy.put(src)
        copy.flip()
        return copy
    }
}
