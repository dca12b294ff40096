/*
 * Runs a CameraX SurfaceProcessor whose GL work all happens on one HandlerThread: onInputSurface
 * and onOutputSurface only post tasks to glHandler, and the state those tasks set is read on that
 * thread. tryInitPipeline needs a pending surfaceRequest, an inputSize and an EGL context; it
 * creates EGL on first need through setupEgl, then builds the external OES input texture, hands
 * its Surface to CameraX and registers the frame listener. syncFilterConfig and drawFrame prepare
 * each frame's filter and a mirrored framebuffer copy, while uploadWatermark swaps a single
 * watermark texture. releaseInput, releaseOutput and releaseGl undo this work.
 */
package com.melravel.reefcolor.camera.api.camerax

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Surface
import androidx.camera.core.CameraEffect
import androidx.camera.core.SurfaceOutput
import androidx.camera.core.SurfaceProcessor
import androidx.camera.core.SurfaceRequest
import app.camera.CameraValueSupplier
import app.camera.OutputTarget
import app.camera.SurfaceRequestTask
import app.callbacks.SwitchAction
import app.camera.VideoRecordConsumer
import app.device.EffectHelper
import app.device.MediaImageUtils
import app.ui.callbacks.FilterRegistry
import app.dispatch.CallbackTask
import app.egl.EglBase
import app.egl.EglSurface
import app.recording.OesTextureRender
import com.melravel.reefcolor.camera.domain.usecase.BitmapCaptureCallback
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsScope
import com.sensetime.renderlib.STFrameBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Lets other code refer to this class by the name VideoFilterSurfaceProcessor.
 */
typealias VideoFilterSurfaceProcessor = CameraEffectProcessor

/**
 * The CameraX surface processor behind VideoFilterCameraEffect. The camera writes into an OES
 * texture; each frame is copied into framebuffers, run through the filter effect and drawn into
 * every output surface on the GL thread (see CameraEffectFrameListener).
 */
class CameraEffectProcessor(
    val context: Context,
    val filterNameSupplier: CameraValueSupplier,
    val facingSupplier: CameraValueSupplier,
    val rotationSupplier: CameraValueSupplier,
    val orientationSupplier: CameraValueSupplier,
    val mirrorSupplier: CameraValueSupplier,
    val recordingSupplier: CameraValueSupplier,
    val nativeConsumerSupplier: CameraValueSupplier,
    val sharedUseCaseSupplier: CameraValueSupplier,
    val dedicatedSessionSupplier: CameraValueSupplier,
) : SurfaceProcessor {
    /**
     * The thread starts at construction. An EGL context is current on only one thread, so every GL
     * call in this class must run on this thread; renderHandler and handler below return this same
     * Handler.
     */
    val glThread = HandlerThread("VideoFilterCameraEffect").apply { start() }
    val glHandler = Handler(glThread.looper)
    val renderHandler: Handler get() = glHandler
    val handler: Handler get() = glHandler
    /**
     * Executor form of glHandler, passed to provideSurface so CameraX runs its result callback on
     * the GL thread.
     */
    val glExecutor = Executor { glHandler.post(it) }
    /**
     * A separate worker thread backing scope; SupervisorJob keeps one failed child coroutine from
     * cancelling the others.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    val scope = CoroutineScope(SupervisorJob() + executor.asCoroutineDispatcher())

    /**
     * Volatile because the flag can be read off the GL thread.
     */
    @Volatile var released = false
    val isReleased: Boolean get() = released

    var surfaceRequest: SurfaceRequest? = null
    var inputSize: Size? = null
    var input: Surface? = null
    var inputTexture: SurfaceTexture? = null
    /**
     * Zero means no input texture exists; releaseInput deletes the texture only when this is
     * nonzero.
     */
    var inputTextureId = 0
    /**
     * Both arrays hold a 4x4 matrix in the column-major layout that android.opengl.Matrix uses;
     * identityMatrix is set once and never changed here.
     */
    val textureTransform = FloatArray(16)
    val identityMatrix = FloatArray(16).apply { Matrix.setIdentityM(this, 0) }

    /**
     * Outputs keyed by an Int; releaseOutput removes and frees one by that key.
     */
    val outputs = HashMap<Int, OutputTarget>()
    var eglBase: EglBase? = null
    var activeEglSurface: EglSurface? = null

    var drawer: OesTextureRender? = null
    var shaderProgram: TextureShaderProgram? = null
    var effectHelper: EffectHelper? = null
    var sourceBuffer: STFrameBuffer? = null
    var effectBuffer: STFrameBuffer? = null
    var fittingBuffer: STFrameBuffer? = null
    var flipBuffer: STFrameBuffer? = null
    /**
     * syncFilterConfig sets this again on every call, true only for the "Polaroid" filter, so
     * switching away turns it off.
     */
    var borderFittingEnabled = false
    // The filter and strength last handed to the effect's engine.
    var appliedStrength: Pair<String, Float>? = null
    var fittingSkipLogged = false

    // Counts drawn frames; the watermark is reloaded every 60.
    var pendingOrientation = 0
    var watermarkRenderer: WatermarkSettingsManager? = WatermarkSettingsManager(context, WatermarkSettingsScope.DEFAULT)
    var pendingFilterName: String? = null
    @Volatile var lastFrameTime = 0L
    @Volatile var watermarkEnabled = false
    var watermarkTextureId = 0
    var filterCaptureCallback: BitmapCaptureCallback? = null
    val imageLoader by lazy(SwitchAction(this, 10))

    fun log(message: String) {
        MediaImageUtils.logDebugWithTag("VideoFilterCameraEffect", message)
    }

    /**
     * Called by CameraX; the work is posted so the request is handled on the GL thread with the
     * rest of the state.
     */
    override fun onInputSurface(request: SurfaceRequest) {
        glHandler.post(SurfaceRequestTask(this, request, 1))
    }

    override fun onOutputSurface(surfaceOutput: SurfaceOutput) {
        glHandler.post(CallbackTask(11, this, surfaceOutput))
    }

    /**
     * Creates the EGL context, gives an EGL surface to every output registered before EGL existed,
     * then retries the pipeline. eglBase is set before tryInitPipeline runs, so that call does not
     * come back here a second time.
     */
    fun setupEgl() {
        val base = EglBase()
        eglBase = base
        base.makeCurrent()
        outputs.values.forEach { it.eglSurface = EglSurface(base, it.surface) }
        activeEglSurface = null
        tryInitPipeline()
    }

    /** Creates the input texture and hands its Surface to the pending request once EGL exists. */
    fun tryInitPipeline() {
        // Does nothing until both a request and an input size are set, so the order in which they
        // arrive does not matter.
        val request = surfaceRequest ?: return
        val size = inputSize ?: return
        val base = eglBase
        if (base == null) {
            setupEgl()
            return
        }
        // A non-null texture means this request is already served; this keeps a second input
        // texture from being made.
        if (inputTexture != null) return
        (activeEglSurface ?: outputs.values.firstNotNullOfOrNull { it.eglSurface })?.makeCurrent() ?: base.makeCurrent()
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        inputTextureId = ids[0]
        // Camera frames arrive as an external OES texture, sampled with linear filtering and
        // clamped at the edges.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, inputTextureId)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        val texture = SurfaceTexture(inputTextureId)
        // Makes the camera produce buffers of inputSize instead of the SurfaceTexture default.
        texture.setDefaultBufferSize(size.width, size.height)
        // Passing glHandler makes each frame callback run on the GL thread.
        texture.setOnFrameAvailableListener(CameraEffectFrameListener(this), glHandler)
        inputTexture = texture
        val surface = Surface(texture)
        input = surface
        // These helpers are created once and kept across new requests, because releaseInput leaves
        // them alone and only releaseGl clears them.
        if (drawer == null) drawer = OesTextureRender().apply { init(context) }
        if (shaderProgram == null) shaderProgram = TextureShaderProgram()
        if (effectHelper == null) effectHelper = EffectHelper(context)
        log("tryInitPipeline: input=${size.width}x${size.height}, outputs=${outputs.size}")
        request.provideSurface(surface, glExecutor, VideoRecordConsumer(1, this, request)::accept)
    }

    /**
     * Clears the listener before releasing, so no frame callback reaches a released texture.
     * Clearing surfaceRequest makes tryInitPipeline do nothing until a new request arrives;
     * inputSize is kept.
     */
    fun releaseInput() {
        inputTexture?.setOnFrameAvailableListener(null)
        inputTexture?.release()
        input?.release()
        if (inputTextureId != 0) GLES20.glDeleteTextures(1, intArrayOf(inputTextureId), 0)
        inputTexture = null
        input = null
        inputTextureId = 0
        surfaceRequest = null
    }

    fun releaseOutput(targets: Int) {
        // An unknown key returns at once. Clearing activeEglSurface first keeps a later frame from
        // drawing into the surface released here; closing the SurfaceOutput hands it back to
        // CameraX.
        val target = outputs.remove(targets) ?: return
        if (activeEglSurface === target.eglSurface) activeEglSurface = null
        target.eglSurface?.release()
        target.surfaceOutput.close()
    }

    /** Runs on the GL thread: frees every GL and EGL resource. */
    fun releaseGl() {
        // The context is made current first because the GL deletes below need it. Outputs are
        // released before eglBase, and keys are copied with toList because releaseOutput removes
        // entries from the map being iterated.
        eglBase?.makeCurrent()
        releaseInput()
        listOf(sourceBuffer, effectBuffer, fittingBuffer, flipBuffer).forEach { it?.release() }
        sourceBuffer = null
        effectBuffer = null
        fittingBuffer = null
        flipBuffer = null
        shaderProgram?.release()
        shaderProgram = null
        drawer = null
        effectHelper?.release()
        effectHelper = null
        // Clearing this makes the next EffectHelper get its strength applied again.
        appliedStrength = null
        uploadWatermark(null, null)
        outputs.keys.toList().forEach { releaseOutput(it) }
        activeEglSurface = null
        eglBase?.release()
        eglBase = null
    }

    /**
     * The supplier's value is cast; null passes through, but a non-String value throws
     * ClassCastException.
     */
    fun currentConfig(): String? = filterNameSupplier.invoke() as String?

    /** Loads the filter named by [config], with its strength once that changes; true when the effect pass should run. */
    fun syncFilterConfig(config: String?): Boolean {
        // Returns false before the pipeline has built an EffectHelper, or when no filter is named.
        val helper = effectHelper ?: return false
        if (config == null) return false
        borderFittingEnabled = config == "Polaroid"
        val loaded = helper.updateFilter(config)
        val strength = config to FilterRegistry.getIntensity(config)
        // The strength is pushed only when the filter loaded and the name-and-intensity pair
        // differs from the last one. For example, "A" at 0.5 twice pushes once, while moving to
        // "B" at the same 0.5 pushes again because the pair differs.
        if (loaded && strength != appliedStrength) appliedStrength = strength.also { helper.applyDiveStrength(it.second) }
        return loaded
    }

    /** Prefers the preview output as the reference for the shared transform. */
    fun selectTarget(): OutputTarget? =
        outputs.values.firstOrNull { (it.surfaceOutput.targets and CameraEffect.PREVIEW) != 0 }
            ?: outputs.values.firstOrNull()

    /** Draws [textureId] mirrored through [transform] into a framebuffer of [size]. */
    fun drawFrame(textureId: Int, size: Size, transform: FloatArray, shader: TextureShaderProgram): Pair<Int, Boolean> {
        val buffer = flipBuffer
        // The framebuffer is rebuilt only when the size changes; for example, 1920x1080 followed
        // by 1280x720 releases the old buffer and allocates a new one.
        if (buffer == null || buffer.frameBufferSize.width != size.width || buffer.frameBufferSize.height != size.height) {
            flipBuffer?.release()
            flipBuffer = STFrameBuffer(size.width, size.height)
        }
        val target = flipBuffer!!
        val mvp = FloatArray(16).apply { Matrix.setIdentityM(this, 0) }
        // Scaling x by -1 mirrors the image left to right. The shader samples with sampler2D, so
        // textureId must be a 2D texture rather than the OES input.
        Matrix.scaleM(mvp, 0, -1f, 1f, 1f)
        // Binding the framebuffer sends the draw into it, and the viewport matches its size. The
        // Boolean in the result is always true.
        target.bind()
        GLES20.glViewport(0, 0, size.width, size.height)
        shader.setMvpMatrix(0, mvp)
        shader.draw(textureId, transform)
        target.unbind()
        return Pair(target.textureId, true)
    }

    fun requestWatermarkUpload(requestTime: Long, bitmap: Bitmap?, name: String?) {
        // A newer request supersedes this one.
        if (requestTime != lastFrameTime) return
        uploadWatermark(bitmap, name)
    }

    fun disableWatermark() {
        uploadWatermark(null, null)
    }

    /** Replaces the watermark texture with [bitmap]; null turns the watermark off. */
    fun uploadWatermark(bitmap: Bitmap?, name: String?) {
        // Deletes the old texture first, so at most one watermark texture exists at a time. These
        // GL calls need the GL thread with a current context.
        if (watermarkTextureId != 0) {
            GLES20.glDeleteTextures(1, intArrayOf(watermarkTextureId), 0)
            watermarkTextureId = 0
        }
        if (bitmap != null) {
            val ids = IntArray(1)
            GLES20.glGenTextures(1, ids, 0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0])
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            // Uploads the bitmap's pixels into level 0 of the bound texture, then unbinds it.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
            watermarkTextureId = ids[0]
        }
        watermarkEnabled = bitmap != null
        log("uploadWatermark: name=$name, enabled=$watermarkEnabled")
    }
}

/** Draws a 2D texture over the viewport with an MVP and a texture matrix. */
class TextureShaderProgram {
    private val program: Int
    private val positionLoc: Int
    private val texCoordLoc: Int
    private val mvpLoc: Int
    private val texMatrixLoc: Int
    /**
     * Identity until setMvpMatrix replaces it.
     */
    private val mvpMatrix = FloatArray(16).apply { Matrix.setIdentityM(this, 0) }
    /**
     * Four clip-space corners in triangle-strip order, so two triangles cover the whole viewport;
     * texCoords below give the matching 0 to 1 corners.
     */
    private val vertices = floatBuffer(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))
    private val texCoords = floatBuffer(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f))

    /**
     * Compiles and links at construction, so a GL context must be current on the calling thread,
     * as it is in tryInitPipeline.
     */
    init {
        program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX))
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT))
        GLES20.glLinkProgram(program)
        positionLoc = GLES20.glGetAttribLocation(program, "aPosition")
        texCoordLoc = GLES20.glGetAttribLocation(program, "aTexCoord")
        mvpLoc = GLES20.glGetUniformLocation(program, "uMvp")
        texMatrixLoc = GLES20.glGetUniformLocation(program, "uTexMatrix")
    }

    /**
     * Copies 16 floats starting at offset, so matrix needs at least offset + 16 entries.
     */
    fun setMvpMatrix(offset: Int, matrix: FloatArray) {
        System.arraycopy(matrix, offset, mvpMatrix, 0, 16)
    }

    fun draw(textureId: Int, texMatrix: FloatArray) {
        GLES20.glUseProgram(program)
        GLES20.glUniformMatrix4fv(mvpLoc, 1, false, mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0)
        // uTexture is never set, so it keeps its default value of 0 and reads texture unit 0, the
        // unit bound here.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glEnableVertexAttribArray(positionLoc)
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 0, vertices)
        GLES20.glEnableVertexAttribArray(texCoordLoc)
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, texCoords)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(positionLoc)
        GLES20.glDisableVertexAttribArray(texCoordLoc)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }

    fun release() {
        GLES20.glDeleteProgram(program)
    }

    private companion object {
        /**
         * The vertex shader places corners through uMvp and takes the xy of the texture coordinate
         * after uTexMatrix.
         */
        const val VERTEX = "uniform mat4 uMvp;\nuniform mat4 uTexMatrix;\nattribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\nvarying vec2 vTexCoord;\nvoid main() {\n" +
            "  gl_Position = uMvp * aPosition;\n  vTexCoord = (uTexMatrix * aTexCoord).xy;\n}\n"
        const val FRAGMENT = "precision mediump float;\nuniform sampler2D uTexture;\nvarying vec2 vTexCoord;\n" +
            "void main() {\n  gl_FragColor = texture2D(uTexture, vTexCoord);\n}\n"

        fun shader(type: Int, source: String): Int = GLES20.glCreateShader(type).also {
            GLES20.glShaderSource(it, source)
            GLES20.glCompileShader(it)
        }

        /**
         * GL reads vertex data from direct buffers in native byte order, at 4 bytes per float, so
         * 8 floats take 32 bytes. The position is reset to 0 so glVertexAttribPointer reads from
         * the start.
         */
        fun floatBuffer(values: FloatArray) = ByteBuffer.allocateDirect(values.size * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().apply { put(values).position(0) }
    }
}
