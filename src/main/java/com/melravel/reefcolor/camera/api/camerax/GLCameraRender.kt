package com.melravel.reefcolor.camera.api.camerax

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.util.Log
import android.view.Surface
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest
import androidx.core.content.ContextCompat
import app.camera.GLCameraRenderTask
import app.camera.ScreenshotTask
import app.core.Dispatcher
import app.device.EffectHelper
import app.recording.OesTextureRender
import app.recording.PreviewOutput
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.camera.CameraApi
import com.melravel.reefcolor.camera.PreviewHealthMonitor
import com.melravel.reefcolor.camera.domain.usecase.BitmapCaptureCallback
import com.sensetime.renderlib.GLUtil
import com.sensetime.renderlib.STFrameBuffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Draws the camera frames into the screen's GLSurfaceView. The camera writes into [surface], a
 * Surface over an OES texture made on the GL thread; each frame is drawn through the filter effect
 * when one is loaded. Serves CameraX as its preview surface provider and Camera2 through
 * [surfaceListeners].
 */
class GLCameraRender(val activity: MainActivity, val view: GLSurfaceView) :
    PreviewOutput, Preview.SurfaceProvider, GLSurfaceView.Renderer {

    val cameraEngine: CameraApi?
        get() = activity.cameraApi
    var previewRecoveryHandler: (() -> Unit)? = null
    val healthCheck = PreviewHealthMonitor(Dispatcher(this, 0))

    var effectHelper: EffectHelper? = null
    var textureDrawer: OesTextureRender? = null
    var firstFrameBuffer: STFrameBuffer? = null
    var secondFrameBuffer: STFrameBuffer? = null
    var thirdFrameBuffer: STFrameBuffer? = null
    @Volatile var rendering = false

    val taskLock = Any()
    val pendingTasks = ArrayList<() -> Any?>()

    var inputTexture = -1
    var surfaceTexture: SurfaceTexture? = null
    @Volatile var surface: Surface? = null
    val surfaceListeners = ArrayList<(Surface) -> Unit>()

    // Frames of a newly opened camera to drop before drawing again.
    @Volatile var resetPending = false
    @Volatile var discardPending = false
    var framesToDiscard = 0
    var frameCount = 0
    var skippedFrameCount = 0
    var drawnFrameCount = 0

    // Set by CameraXImpl while it rebinds: the watermark stays off for framesUntilWatermarkOff
    // drawn frames, and the cached input and blur sizes are dropped.
    @Volatile var suppressWatermark = false
    @Volatile var isPendingSurfaceTransition = false
    var framesUntilWatermarkOff = 0
    var lastInputTexture = 0
    var cachedBlurWidth = 0
    var cachedBlurHeight = 0

    @set:JvmName("assignMirrored")

    var mirrored = false
    @set:JvmName("assignVideoMode")
    var videoMode = false
    var filterName: String? = null
    @set:JvmName("assignWatermarkBitmap")
    var watermarkBitmap: Bitmap? = null
    // A screenshot asked for during a Camera2 recording: the next frame drawn is read back into it.
    @Volatile var screenshotCallback: BitmapCaptureCallback? = null
    private var viewWidth = 0
    private var viewHeight = 0
    private val textureMatrix = FloatArray(16)

    init {
        view.setEGLContextClientVersion(2)
        view.setRenderer(this)
        view.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
    }

    fun runOnRenderThread(task: () -> Unit) {
        view.queueEvent { task() }
    }

    /** Makes the OES texture and the camera Surface once, then hands it to the waiting listeners. */
    fun initSurface() {
        if (surface?.isValid == true) return
        initSurfaceManual(view.width, view.height)
    }

    fun initSurfaceManual(width: Int, height: Int) {
        surface?.release()
        surfaceTexture?.release()
        inputTexture = GLUtil.genOesTexture()
        val texture = SurfaceTexture(inputTexture)
        if (width > 0 && height > 0) texture.setDefaultBufferSize(width, height)
        texture.setOnFrameAvailableListener {
            // The preview watchdog counts the frames the camera writes.
            healthCheck.frameAvailableCount++
            healthCheck.lastFrameTime = System.currentTimeMillis()
            view.requestRender()
        }
        surfaceTexture = texture
        val created = Surface(texture)
        surface = created
        val listeners = synchronized(surfaceListeners) {
            surfaceListeners.toList().also { surfaceListeners.clear() }
        }
        listeners.forEach { it(created) }
    }

    override fun onSurfaceRequested(request: SurfaceRequest) {
        val resolution = request.resolution
        runOnRenderThread {
            initSurfaceManual(resolution.width, resolution.height)
            val provided = surface ?: return@runOnRenderThread
            request.provideSurface(provided, ContextCompat.getMainExecutor(activity)) {
                Log.d("GLCameraRender", "Surface released by the camera: ${it.resultCode}")
            }
        }
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        textureDrawer = OesTextureRender().also { it.init(activity) }
        initSurface()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        updateViewport()
    }

    override fun onDrawFrame(gl: GL10?) {
        val tasks = synchronized(taskLock) { pendingTasks.toList().also { pendingTasks.clear() } }
        tasks.forEach { it() }
        val texture = surfaceTexture ?: return
        texture.updateTexImage()
        texture.getTransformMatrix(textureMatrix)
        frameCount++
        if (resetPending) {
            resetPending = false
            discardPending = framesToDiscard > 0
        }
        if (discardPending) {
            skippedFrameCount++
            if (--framesToDiscard <= 0) discardPending = false
            return
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        val helper = effectHelper
        val buffer = firstFrameBuffer
        if (rendering && helper != null && buffer != null && filterName != null) {
            helper.applyEffectInt(0, inputTexture, buffer.textureId, viewWidth, viewHeight, false, false)
        }
        textureDrawer?.drawTexture(inputTexture)
        screenshotCallback?.let { callback ->
            screenshotCallback = null
            val pixels = ByteBuffer.allocateDirect(viewWidth * viewHeight * 4).order(ByteOrder.LITTLE_ENDIAN)
            GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
            ScreenshotTask(viewWidth, viewHeight, pixels, callback).run()
        }
        // The camera's recorder (Camera2's video, a live photo's clip) takes the frame just drawn.
        cameraEngine?.let { if (it.isFrameRecording || it.isLivePhotoPreviewRecording) it.onRecordingFrame(inputTexture, viewWidth, viewHeight) }
        lastInputTexture = inputTexture
        isPendingSurfaceTransition = false
        if (suppressWatermark && --framesUntilWatermarkOff <= 0) suppressWatermark = false
        drawnFrameCount++
    }

    fun updateViewport() {
        GLES20.glViewport(0, 0, viewWidth, viewHeight)
    }

    /** Loads the named filter into the effect, on the GL thread. */
    fun updateEffect(name: String) {
        runOnRenderThread {
            val helper = effectHelper ?: EffectHelper(activity).also { effectHelper = it }
            // updateFilter makes the engine for the filter's SDK type and loads the filter into it.
            if (helper.updateFilter(name)) helper.applyDiveStrength(activity.filterStrength)
            filterName = name
            view.requestRender()
        }
    }

    fun setFilterDir(name: String) = updateEffect(name)

    fun clearFilters() {
        filterName = null
        view.requestRender()
    }

    fun setMirrored(mirror: Boolean) {
        mirrored = mirror
    }

    fun setVideoMode(isVideo: Boolean) {
        videoMode = isVideo
    }

    fun setWatermarkBitmap(bitmap: Bitmap?) {
        watermarkBitmap = bitmap
    }

    /** Drops the watermark so it is drawn again from the current settings. */
    fun refreshVideoWatermarkConfig() {
        runOnRenderThread { GLCameraRenderTask(this, 3)() }
    }

    fun releaseResources() {
        rendering = false
        firstFrameBuffer?.release()
        secondFrameBuffer?.release()
        thirdFrameBuffer?.release()
        firstFrameBuffer = null
        secondFrameBuffer = null
        thirdFrameBuffer = null
    }
}
