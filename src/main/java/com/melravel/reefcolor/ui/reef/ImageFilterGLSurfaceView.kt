package com.melravel.reefcolor.ui.reef

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.util.Size
import app.ota.DispatchRunnable
import app.logging.RenderRegistry
import app.render.CameraRenderHolder
import app.ui.callbacks.ComparisonModeRunnable
import app.ui.callbacks.FilterUpdateTask
import app.ui.callbacks.ViewUpdateRunnable

/**
 * GLSurfaceView for displaying filtered images
 */
class ImageFilterGLSurfaceView(
    context: Context,
    initialFilterName: String
) : BaseFilterGLSurfaceView(context) {

    @JvmField val renderer: ImageRenderer
    val pool = CameraRenderHolder(7)

    init {
        // Must precede setRenderer, because GLSurfaceView rejects a client version change once the
        // renderer is set.
        setEGLContextClientVersion(2)

        // Initialize renderer with context
        renderer = ImageRenderer(this, context, initialFilterName)

        // Configure GL view
        setRenderer(renderer)
        // Frames are drawn only on requestRender, so each state change below must request one.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY)
    }

    override fun applyFilter(
        filterName: String,
        profile: Boolean
    ) {
        RenderRegistry.helper.apply {
            tag("ImageFilterGLSurfaceView")
            debug("updateEffect")
        }
        // GL calls need the renderer's thread, so the update is queued rather than run here.
        queueEvent(FilterUpdateTask(this, filterName, profile, 0))
    }

    fun getPreviewSize(): Size {
        return renderer.previewSize
    }

    override fun setComparisonMode(enabled: Boolean) {
        RenderRegistry.helper.debug("setComparisonMode $enabled")
        // Queue the comparison mode change on the GL thread
        queueEvent(ComparisonModeRunnable(0, this, enabled))
    }

    override fun setEffectConfig(path: String, progress: Float) {
        RenderRegistry.helper.apply {
            tag("ImageFilterGLSurfaceView")
            debug("setEffectConfig")
        }
        queueEvent(ViewUpdateRunnable(this, path, progress))
    }

    fun setImagePath(path: String) {
        RenderRegistry.helper.apply {
            tag("ImageFilterGLSurfaceView")
            debug("External setImagePath called with: $path")
        }

        // Hand the path to the renderer; it loads now or once it is initialized
        RenderRegistry.helper.apply {
            tag("ImageFilterGLSurfaceView")
            debug("setImagePath called with: $path")
        }
        // The path is set before the check, so a renderer that initializes later still
        // finds the new image.
        renderer.pendingImagePath = path
        if (renderer.initialized) {
            RenderRegistry.helper.apply {
                tag("ImageFilterGLSurfaceView")
                debug("Renderer initialized, loading image immediately: $path")
            }
            renderer.loadImage(path)
        } else {
            RenderRegistry.helper.apply {
                tag("ImageFilterGLSurfaceView")
                debug("Renderer not yet initialized, will load image after initialization: $path")
            }
        }
        // Needed in WHEN_DIRTY mode; without it the new image waits for an unrelated redraw.
        requestRender()
    }

    fun refresh() {
        // Queue a refresh on the GL thread
        queueEvent(DispatchRunnable(this, 3))

        // Request a render to update the display
        requestRender()
    }

    // Compiles a shader of the given type; deletes it and throws if compilation fails
    fun compileShader(type: Int, code: String): Int =
        GLES20.glCreateShader(type).also { shader ->
            GLES20.glShaderSource(shader, code)
            GLES20.glCompileShader(shader)

            val compileStatus = IntArray(1)
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0)

            // A status of 0 (GL_FALSE) means compilation failed.
            if (compileStatus[0] == 0) {
                RenderRegistry.helper.apply {
                    tag(ImageFilterGLSurfaceView::class.java.simpleName)
                    error("Shader compilation failed")
                }
                // Deleted before throwing so the failed shader object is not left in the GL
                // context.
                GLES20.glDeleteShader(shader)
                throw RuntimeException("Could not compile shader")
            }
        }
}
