/*
 * Wraps one EGL window surface over a Surface, sharing the EglBase context; frames are drawn after
 * makeCurrent, stamped with setPresentationTime, then sent with swapBuffers. release frees only
 * this surface, never the shared EglBase.
 */
package app.egl

import android.opengl.EGL14
import android.opengl.EGLExt
import android.view.Surface

/**
 * A window surface of [eglBase] over an output Surface.
 */
class EglSurface(val eglBase: EglBase, surface: Surface) {
    private val eglSurface = EGL14.eglCreateWindowSurface(
        eglBase.display, eglBase.config, surface, intArrayOf(EGL14.EGL_NONE), 0
    )

    fun makeCurrent() {
        EGL14.eglMakeCurrent(eglBase.display, eglSurface, eglSurface, eglBase.context)
    }

    /**
     * Stamps the next swapped frame with a time in nanoseconds.
     */
    fun setPresentationTime(nanos: Long) {
        EGLExt.eglPresentationTimeANDROID(eglBase.display, eglSurface, nanos)
    }

    fun swapBuffers() {
        EGL14.eglSwapBuffers(eglBase.display, eglSurface)
    }

    fun release() {
        EGL14.eglDestroySurface(eglBase.display, eglSurface)
    }
}
