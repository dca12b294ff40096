package com.melravel.reefcolor.ui.reef

import android.content.Context
import android.opengl.GLES20
import android.view.Surface
import logging.Logger
import app.ui.callbacks.ComparisonModeRunnable
import app.ui.callbacks.DelegatingRunnable
import app.ui.callbacks.FilterUpdateTask
import app.ui.callbacks.SetEffectConfigTask
import app.ui.callbacks.VideoFilterGlTask
import app.ui.callbacks.VideoFilterRenderer
import app.ui.callbacks.ViewRunnable
import app.ui.callbacks.ViewUpdateRunnable

/**
 * VideoFilterGLSurfaceView is a custom GLSurfaceView that renders video frames through a filter
 * renderer using OpenGL ES 2.0.
 *
 * @constructor Creates a new VideoFilterGLSurfaceView for video filter processing
 */
class VideoFilterGLSurfaceView(
        context: Context,
        initialFilterName: String,
) : BaseFilterGLSurfaceView(context) {

    /** The renderer responsible for handling OpenGL ES drawing operations. */
    @JvmField internal val renderer: VideoFilterRenderer

    /**
     * Retrieves the current input surface, throwing an exception if uninitialized.
     *
     * Ensures the renderer is initialized before returning the surface.
     *
     * @throws IllegalStateException If the renderer or surface is not initialized.
     * @return The current input [Surface].
     */
    var inputSurface: Surface? = null
        get() {
            if (field == null) {
                // The first non-null surface is cached, and later reads return it without asking
                // the renderer again until releaseResources clears it. Before the renderer is
                // ready, every uncached read throws.
                if (renderer.ready) {
                    field = renderer.surface ?: throw IllegalStateException("Surface not initialized")
                } else {
                    throw IllegalStateException("Renderer not initialized yet")
                }
            }
            return field
        }
        private set

    /**
     * Updates the maximum frame rate for rendering.
     *
     * @param maxRenderFrameRate The target render FPS
     */
    fun setMaxRenderFrameRate(maxRenderFrameRate: Float) {
        queueEvent(ViewRunnable(this, maxRenderFrameRate))
    }

    /**
     * Passes the video frame rate to the renderer on the GL thread.
     *
     * @param frameRate The new frame rate
     */
    fun setVideoFrameRate(frameRate: Float) {
        queueEvent(ViewUpdateRunnable(this, frameRate, 1))
    }

    /**
     * Applies a filter to the GL surface view.
     *
     * @param filterName The name of the filter to apply
     * @param enabled Whether the filter is enabled or not
     */
    override fun applyFilter(filterName: String, enabled: Boolean) {
        Logger.tag(TAG)
        Logger.debug("updateEffect")
        // This is queued because GL state may only change on the GL thread.
        queueEvent(FilterUpdateTask(this, filterName, enabled, 1))
    }

    override fun setComparisonMode(enabled: Boolean) {
        Logger.debug("setComparisonMode $enabled")
        queueEvent(ComparisonModeRunnable(1, this, enabled))
    }

    override fun setEffectConfig(path: String, strength: Float) {
        Logger.tag(TAG)
        Logger.debug("setEffectConfig")
        queueEvent(SetEffectConfigTask(this, path, strength))
    }

    /**
     * Stops the color preprocessor, releases the renderer's surfaces and effect helper and resets
     * its frame state.
     */
    fun releaseResources() {
        renderer.pendingConfig?.cancel()
        try {
            Logger.debug("VideoRenderer cleanup started")
            // Cleared first so an uncached inputSurface read fails during teardown instead of
            // fetching a surface about to be released.
            renderer.ready = false
            inputSurface = null
            try {
                renderer.pendingConfig?.cancel()
                renderer.pendingConfig = null
                val thread = renderer.diveThread
                if (thread != null && thread.isAlive) {
                    thread.interrupt()
                    try {
                        // The join is capped at one second so detaching cannot block on a stuck
                        // thread. The reference is dropped even if the thread is still alive.
                        thread.join(1000L)
                    } catch (e: InterruptedException) {
                        Logger.warn("Color preprocess thread interrupted during join")
                    }
                }
                renderer.diveThread = null
                Logger.debug("VideoColorPreProcessor terminated")
            } catch (e: Exception) {
                Logger.error("Error terminating VideoColorPreProcessor: ${e.message}")
            }
            renderer.glView.queueEvent(VideoFilterGlTask(renderer, 0))
            // Give the GL thread time to run the queued task before the surfaces are released
            Thread.sleep(100L)
            // Each release has its own try, so one failure does not skip the rest.
            try {
                // The listener is removed before release so no frame callback reaches a released
                // texture.
                renderer.surfaceTexture?.setOnFrameAvailableListener(null)
                renderer.surfaceTexture?.release()
                renderer.surfaceTexture = null
                Logger.debug("SurfaceTexture released")
            } catch (e: Exception) {
                Logger.error("Error releasing SurfaceTexture: ${e.message}")
            }
            try {
                renderer.surface?.release()
                renderer.surface = null
                Logger.debug("InputSurface released")
            } catch (e: Exception) {
                Logger.error("Error releasing InputSurface: ${e.message}")
            }
            try {
                renderer.effectPipeline?.release()
                renderer.effectPipeline = null
                renderer.filterInitialized = false
                Logger.debug("EffectHelper released")
            } catch (e: Exception) {
                Logger.error("Error releasing EffectHelper: ${e.message}")
            }
            // Until setVideoSize runs again, getVideoSize reports (0, 0).
            renderer.videoWidth = 0
            renderer.videoHeight = 0
            renderer.videoFrameCount = 0
            renderer.renderedFrameCount = 0
            renderer.loopStartTimestamp = 0L
            renderer.lastTimestamp = 0L
            renderer.previousTimestamp = 0L
            renderer.frameAvailable = false
            System.gc()
            Logger.debug("VideoRenderer cleanup completed")
        } catch (e: Exception) {
            Logger.error("Error during VideoRenderer cleanup: ${e.message}")
        }
    }

    /**
     * Lifecycle cleanup: automatically called when view removed from hierarchy. Releases native
     * resources through [releaseResources].
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Runs after super, so teardown happens once the view has left the window.
        releaseResources()
    }

    fun setVideoSize(videoWidth: Int, videoHeight: Int) {
        // The size is set on the GL thread, so getVideoSize may return the old size until that
        // task runs.
        queueEvent(DelegatingRunnable(this, videoWidth, videoHeight, 0))
    }

    fun getVideoSize() : Pair<Int, Int> = Pair(renderer.videoWidth, renderer.videoHeight)

    init {
        // GLSurfaceView needs the client version set before setRenderer.
        setEGLContextClientVersion(2)
        renderer =
                VideoFilterRenderer(
                        glView = this,
                        appContext = context,
                        initialFilterName = initialFilterName,
                )
        setRenderer(renderer)
        // This must follow setRenderer, because render mode can only be set once a renderer
        // exists. Frames then draw only on requestRender.
        renderMode = RENDERMODE_WHEN_DIRTY
    }

    /**
     * Compiles a shader from source code
     *
     * @param type The shader type (GLES20.GL_VERTEX_SHADER or GLES20.GL_FRAGMENT_SHADER)
     * @param source The GLSL shader source code
     * @return The compiled shader ID
     * @throws RuntimeException If shader compilation fails
     */
    fun compileShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)

        val compileStatus = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0)
        // A status of zero means compilation failed. The shader is deleted before throwing so its
        // id does not leak. The caller must have a current GL context.
        if (compileStatus[0] == 0) {
            Logger.tag(TAG)
            Logger.error("Shader compilation failed")
            GLES20.glDeleteShader(shader)
            throw RuntimeException("Could not compile shader")
        }
        return shader
    }

    companion object {
        /** Tag used for logging from this view */
        private const val TAG = "VideoFilterGLSurfaceView"
    }
}
