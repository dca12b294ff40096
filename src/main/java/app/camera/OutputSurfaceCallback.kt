package app.camera

import androidx.camera.core.SurfaceOutput
import androidx.core.util.Consumer
import app.dispatch.DispatchTask
import com.melravel.reefcolor.camera.api.camerax.CameraEffectProcessor

/**
 * Listens on an effect output: when CameraX asks for it back, the output is released on the
 * render thread if it is still the one stored under [targets].
 */
class OutputSurfaceCallback(
    private val processor: CameraEffectProcessor,
    private val targets: Int,
    private val output: SurfaceOutput,
) : Consumer<SurfaceOutput.Event> {
    override fun accept(event: SurfaceOutput.Event) {
        processor.renderHandler.post(DispatchTask(processor, targets, output, 1))
    }
}
