/*
 * Wraps one of several GLCameraRender operations as a function object chosen by an integer kind,
 * so it can be queued and run later on the GL thread.
 */
package app.camera

import android.util.Log
import coil3.ImageLoader
import com.melravel.reefcolor.camera.api.camerax.GLCameraRender

/**
 * GL-thread task bodies for GLCameraRender, selected by kind.
 */
class GLCameraRenderTask(
    private val render: GLCameraRender,
    private val kind: Int
) : () -> Any? {

    /**
     * Only KIND_LOAD_RESOURCES returns a value, a new ImageLoader; every other kind returns Unit.
     * Any unrecognised kind clears the watermark, the same as KIND_CLEAR_WATERMARK.
     */
    override fun invoke(): Any? {
        when (kind) {
            KIND_CLEAR_FILTERS -> runClearFilters()
            KIND_RELEASE_EFFECT_HELPER -> runReleaseEffectHelper()
            // Uses the view's width and height as they are when the task runs, not when it was
            // created.
            KIND_INIT_SURFACE -> render.initSurfaceManual(render.view.width, render.view.height)
            KIND_CLEAR_WATERMARK -> render.setWatermarkBitmap(null)
            KIND_LOAD_RESOURCES -> return ImageLoader(render.activity.applicationContext)
            else -> render.setWatermarkBitmap(null)
        }
        return Unit
    }

    private fun runClearFilters() {
        render.clearFilters()
    }

    private fun runReleaseEffectHelper() {
        try {
            Log.d("GLCameraRender", "Releasing effectHelper on GL thread")
            // If release throws, the error is logged and effectHelper keeps its old reference
            // instead of being set to null.
            render.effectHelper?.release()
            render.effectHelper = null
            Log.d("GLCameraRender", "EffectHelper released successfully")
        } catch (e: Exception) {
            Log.e("GLCameraRender", "Error releasing effectHelper on GL thread", e)
        }
    }

    companion object {
        private const val KIND_CLEAR_FILTERS = 0
        private const val KIND_RELEASE_EFFECT_HELPER = 1
        private const val KIND_INIT_SURFACE = 2
        private const val KIND_CLEAR_WATERMARK = 3
        private const val KIND_LOAD_RESOURCES = 4
    }
}
