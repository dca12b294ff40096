/*
 * Reacts to the completion of a focus-related capture request in one of two ways, chosen at
 * construction. Mode 0 sets the autofocus trigger on the shared builder back to idle and
 * reinstalls that builder as the repeating request. Any other mode fires one capture from the
 * builder and returns to preview when it finishes, through CaptureCompletedCallback, or at once if
 * issuing the capture throws.
 */
package app.camera.capture

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import com.melravel.reefcolor.camera.api.camera2.Camera2Impl

internal class AutoFocusCaptureCallback private constructor(
    private val mode: Int,
    private val session: CameraCaptureSession,
    private val builder: CaptureRequest.Builder,
    private val camera: Camera2Impl
) : CameraCaptureSession.CaptureCallback() {

    /**
     * The two public constructors take the same types and differ only in argument order: session
     * first selects mode 1 and builder first selects mode 0, so swapping the arguments changes the
     * behavior.
     */
    constructor(
        session: CameraCaptureSession,
        builder: CaptureRequest.Builder,
        camera: Camera2Impl
    ) : this(1, session, builder, camera)

    constructor(
        builder: CaptureRequest.Builder,
        session: CameraCaptureSession,
        camera: Camera2Impl
    ) : this(0, session, builder, camera)

    override fun onCaptureCompleted(
        session: CameraCaptureSession,
        request: CaptureRequest,
        result: TotalCaptureResult
    ) {
        when (mode) {
            0 -> {
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE)
                this.session.setRepeatingRequest(builder.build(), null, camera.backgroundHandler)
            }
            else -> {
                try {
                    this.session.capture(builder.build(), CaptureCompletedCallback(camera), camera.backgroundHandler)
                } catch (_: Exception) {
                    camera.startPreview()
                }
            }
        }
    }
}
