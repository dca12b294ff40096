/*
 * Returns the camera to preview once a single capture finishes; AutoFocusCaptureCallback attaches
 * it to its one-shot capture so that preview resumes after that request completes.
 */
package app.camera.capture

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import com.melravel.reefcolor.camera.api.camera2.Camera2Impl

internal class CaptureCompletedCallback(
    private val camera: Camera2Impl
) : CameraCaptureSession.CaptureCallback() {

    override fun onCaptureCompleted(
        session: CameraCaptureSession,
        request: CaptureRequest,
        result: TotalCaptureResult
    ) {
        camera.startPreview()
    }
}
