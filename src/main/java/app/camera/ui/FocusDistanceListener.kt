/*
 * On each focus distance change, reads the focus distance percent from the controller's cameraApi
 * and passes it to the callback only when it differs from isoRef; the distance argument is not
 * used.
 */
package app.camera.ui

import app.recording.FocusDistanceListener as OnFocusDistanceListener
import kotlin.jvm.internal.Ref

class FocusDistanceListener(
    private val controller: CameraParameterController,
    private val isoRef: Ref.ObjectRef<Int?>,
    private val callback: ParameterCallback
) : OnFocusDistanceListener {

    override fun onFocusDistanceChanged(distance: Float) {
        val iso = controller.cameraApi.getFocusDistancePercent()
        if (isoRef.element == null || isoRef.element != iso) {
            isoRef.element = iso
            callback(iso.toFloat())
        }
    }
}
