package camera2kit

import app.logging.Logger2
import com.melravel.reefcolor.camera.CameraApi.CameraStatus
import com.melravel.reefcolor.camera.api.camera2.Camera2Impl

/**
 * Reports a Camera2 device status on the main thread; an opened device tells the ready listener
 * so the screen sets itself up for it.
 */
class CallbackTaskStatus(
    private val camera: Camera2Impl,
    private val status: CameraStatus,
    private val message: String?
) : Runnable {
    override fun run() {
        Logger2.tag("Camera2Impl")
        if (status == CameraStatus.ERROR) {
            Logger2.warn("Camera status $status: $message")
        } else {
            Logger2.debug("Camera status $status" + (message?.let { ": $it" } ?: ""))
        }
        if (status == CameraStatus.OPENED) {
            camera.cameraReadyListener?.setupCamera()
        }
    }
}
