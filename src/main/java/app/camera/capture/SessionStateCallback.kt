/*
 * Handles the outcome of configuring a capture session. On success the session is stored on
 * Camera2Impl before startPreview runs; on failure only an ERROR status is posted, with no release
 * or retry.
 */
package app.camera.capture

import android.hardware.camera2.CameraCaptureSession
import com.melravel.reefcolor.camera.CameraApi
import com.melravel.reefcolor.camera.api.camera2.Camera2Impl

internal class SessionStateCallback(
    private val camera: Camera2Impl
) : CameraCaptureSession.StateCallback() {

    override fun onConfigured(session: CameraCaptureSession) {
        camera.captureSession = session
        camera.startPreview()
    }

    override fun onConfigureFailed(session: CameraCaptureSession) {
        camera.postStatus(CameraApi.CameraStatus.ERROR, "Config failed")
    }
}
