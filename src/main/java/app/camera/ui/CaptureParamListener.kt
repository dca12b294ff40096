/*
 * Forwards either the ISO or the shutter value from each capture result to a ParameterCallback,
 * chosen by kind (0 for ISO, anything else for shutter). Values equal to the last one seen are
 * skipped, so the callback fires only on change.
 */
package app.camera.ui

import app.logging.RenderRegistry
import app.recording.CaptureResultListener

class CaptureParamListener(
    private val callback: ParameterCallback,
    private val kind: Int, // 0 = ISO, else = Shutter
) : CaptureResultListener {
    /**
     * A null result is stored too, so the next non-null value counts as a change and fires.
     */
    private var lastValue: Int? = null

    override fun onCaptureResult(iso: Int?, shutter: Int?) {
        when (kind) {
            0 -> {
                // ISO changed
                if (lastValue != iso) {
                    lastValue = iso
                    iso?.let {
                        RenderRegistry.helper.log("CameraParameterController: Real-time ISO = $it")
                        callback(it.toFloat())
                    }
                }
            }
            else -> {
                // Shutter changed
                if (lastValue != shutter) {
                    lastValue = shutter
                    shutter?.let {
                        RenderRegistry.helper.log("CameraParameterController: Real-time Shutter = 1/$it s")
                        callback(it.toFloat())
                    }
                }
            }
        }
    }
}
