/*
 * Runs a named filter over a bitmap off screen on the GPU. initialize makes an EGL context current
 * on the calling thread, and render must then run on that same thread. render builds one
 * EffectHelper on first use and reuses it on later calls. release tears down the helper and the
 * EGL objects, so initialize can run again. Each render creates and deletes its own textures and
 * framebuffer, so only the helper and the EGL handles persist between calls.
 */
package app.device

import android.content.Context
import android.graphics.Bitmap
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.opengl.GLUtils
import app.ui.callbacks.FilterRegistry
import com.melravel.reefcolor.utils.EffectMode
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 离屏 GPU 图片滤镜：在 EGL pbuffer 上下文里把位图上传为纹理，经滤镜引擎渲染后读回 RGBA 字节
 */
class GpuPictureFilter(private val context: Context) {
    /**
     * True only after eglMakeCurrent succeeds; release sets it back to false.
     */
    var initialized = false
        private set
    private var display: EGLDisplay = EGL14.EGL_NO_DISPLAY
    private var eglContext: EGLContext = EGL14.EGL_NO_CONTEXT
    private var surface: EGLSurface = EGL14.EGL_NO_SURFACE
    private var effectHelper: EffectHelper? = null

    /**
     * Makes a 1x1 pbuffer context current on the calling thread; false when EGL is unavailable.
     */
    fun initialize(): Boolean {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        // eglInitialize writes the major version into version[0] and the minor into version[1].
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) return false
        val attributes = intArrayOf(
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        // Asks for one OpenGL ES 2 pbuffer config with 8 bits per RGBA channel; zero matches makes
        // initialize fail.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) return false
        eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0)
        // The pbuffer is 1x1 because drawing goes into framebuffer-attached textures; it exists so
        // the context can be made current.
        surface = EGL14.eglCreatePbufferSurface(display, configs[0], intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0)
        // Objects created before a failure here stay set for release to destroy.
        if (eglContext == EGL14.EGL_NO_CONTEXT || surface == EGL14.EGL_NO_SURFACE) return false
        initialized = EGL14.eglMakeCurrent(display, surface, surface, eglContext)
        return initialized
    }

    /**
     * Filters [bitmap] and returns width * height * 4 RGBA bytes, or null when the filter cannot
     * be set up.
     */
    fun render(bitmap: Bitmap, filterName: String, colorTemperature: Int, width: Int, height: Int): ByteArray? {
        val helper = effectHelper ?: EffectHelper(context, EffectMode.GPU_IMAGE).also { effectHelper = it }
        // If updateFilter rejects the name or the effect resources fail to prepare, render returns
        // null before any GL object is made.
        if (!helper.updateFilter(filterName) || !helper.prepareEffectResource()) return null
        // The filter's registered intensity is applied again on every render.
        helper.applyDiveStrength(FilterRegistry.getIntensity(filterName))
        val textures = IntArray(2)
        val frameBuffer = IntArray(1)
        GLES20.glGenTextures(2, textures, 0)
        GLES20.glGenFramebuffers(1, frameBuffer, 0)
        try {
            for (texture in textures) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0])
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1])
            // The output texture is allocated at width by height with no data, for the engine to
            // write into. The input texture keeps the bitmap's own size.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
            // Arguments in the engine's order: input, width, height, output, result target.
            val result = helper.applyEffectInt(textures[0], width, height, textures[1], textures[1], false, false)
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0])
            // The texture the engine returns as its result is attached, so glReadPixels reads from
            // it.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, result, 0)
            // Four bytes per pixel: a 4 by 3 output reads 4 * 3 * 4 = 48 bytes.
            val pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            // A pending GL error returns null, and the finally block still deletes the textures
            // and framebuffer.
            if (GLES20.glGetError() != GLES20.GL_NO_ERROR) return null
            return ByteArray(width * height * 4).also { pixels.get(it) }
        } finally {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0)
            GLES20.glDeleteTextures(2, textures, 0)
        }
    }

    fun release() {
        effectHelper?.release()
        effectHelper = null
        if (display != EGL14.EGL_NO_DISPLAY) {
            // The context is detached from the thread before the surface and context are destroyed
            // and the display terminated.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            if (surface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(display, surface)
            if (eglContext != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(display, eglContext)
            EGL14.eglTerminate(display)
        }
        // Resetting the handles makes a second release skip the EGL teardown.
        display = EGL14.EGL_NO_DISPLAY
        eglContext = EGL14.EGL_NO_CONTEXT
        surface = EGL14.EGL_NO_SURFACE
        initialized = false
    }
}
