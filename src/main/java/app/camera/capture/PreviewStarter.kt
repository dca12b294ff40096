package app.camera.capture

import com.melravel.reefcolor.camera.api.camera2.Camera2Impl

/** Posted to the main thread once the device opens; starts the preview on [camera]. */
internal class PreviewStarter(
    private val camera: Camera2Impl
) : Runnable {
    override fun run() {
        camera.startPreview()
    }
}
