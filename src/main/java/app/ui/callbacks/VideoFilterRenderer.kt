/*
 * Renders video frames through an OpenGL filter chain onto a GLSurfaceView. onSurfaceCreated
 * builds the OES and 2D shader programs, creates the SurfaceTexture that receives frames, and
 * creates the effect pipeline before marking the renderer ready. onSurfaceChanged and setVideoSize
 * size the off-screen frame buffers through recreateBuffers. Each onFrameAvailable sets
 * frameAvailable and requests a render. onDrawFrame then latches the frame, tracks frame counts
 * and loop restarts from its timestamps, and runs renderWithEffect or renderWithoutEffect to set
 * outputTextureId. drawToScreen fits that texture into the view and positions the watermark.
 */
package app.ui.callbacks

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.util.Size
import android.view.Surface
import app.device.EffectHelper
import app.device.MediaImageUtils
import app.preprocess.PreprocessJob
import app.logging.RenderRegistry
import app.recording.TransitionConvertRender
import com.sensetime.renderlib.GLUtil
import com.sensetime.renderlib.STFrameBuffer
import com.melravel.reefcolor.ui.reef.FilterConfig.SdkType
import com.melravel.reefcolor.ui.reef.VideoFilterGLSurfaceView
import com.melravel.reefcolor.utils.WatermarkRenderer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import kotlin.math.roundToInt

/**
 * GLSurfaceView renderer for applying filters to video playback.
 * Handles OES texture rendering, filter pipeline, and frame buffer management.
 */
class VideoFilterRenderer(
    @JvmField val glView: VideoFilterGLSurfaceView,
    val appContext: Context,
    initialFilterName: String
) : GLSurfaceView.Renderer, android.graphics.SurfaceTexture.OnFrameAvailableListener {

    /**
     * When true and overlayBuffer exists, renderWithEffect adds the extra blend and
     * processIntValue pass, and overlayBuffer's texture becomes the output.
     */
    var extraEffectEnabled: Boolean = false
    /**
     * Set by the first onSurfaceCreated, so a later surface creation does not build a second
     * EffectHelper.
     */
    var filterInitialized: Boolean = false
    /**
     * Counts every onDrawFrame call, skipped ones included; shouldLog uses it to log once per 120
     * draws.
     */
    var drawFrameCount: Int = 0
    /**
     * Null until the first drawToScreen. That call forces one watermark log line; every later call
     * finds it true and logs only on the 120-draw cadence.
     */
    var watermarkAttempted: Boolean? = null

    var pendingConfig: PreprocessJob? = null
    /**
     * Holds the thread started in onSurfaceCreated when the filter is Dive.
     */
    var diveThread: Thread? = null
    /**
     * Source video size from setVideoSize. A width of 0 makes onDrawFrame skip drawing, and either
     * side at 0 turns polaroid mode off.
     */
    var videoWidth: Int = 0
    var videoHeight: Int = 0
    /**
     * SurfaceTexture timestamp in nanoseconds at which the current pass through the video began;
     * set on the first counted frame and on each detected loop.
     */
    var loopStartTimestamp: Long = 0L
    /**
     * Timestamp of the last counted frame; a frame with the same timestamp is not counted again.
     */
    var lastTimestamp: Long = 0L
    /**
     * Frames counted since the last loop or reset; passed to the Dive effect as its frame index.
     */
    var videoFrameCount: Int = 0
    /**
     * Last positive timestamp seen, compared with the next one to detect a loop.
     */
    var previousTimestamp: Long = 0
    /**
     * Wall-clock millis and frame count at the start of the current progress-check window.
     */
    var lastLoopCheckTime: Long = 0
    var frameCountAtCheck: Int = 0
    var videoUri: String? = null
    /**
     * Counts renderWithEffect calls that had their buffers, since the last loop or reset.
     */
    var renderedFrameCount: Int = 0
    /**
     * Wraps surfaceTexture; both are replaced on each onSurfaceCreated, and the old ones are
     * released first.
     */
    var surface: Surface? = null
    var surfaceTexture: android.graphics.SurfaceTexture? = null
    /**
     * External OES texture that surfaceTexture updates and oesRenderer samples.
     */
    var oesTextureId: Int = 0
    /**
     * Set by onFrameAvailable and cleared by onDrawFrame after it latches the frame inside
     * synchronized(this).
     */
    var frameAvailable: Boolean = false

    @Volatile
    var ready: Boolean = false
    /**
     * Created once in onSurfaceCreated; while null, onDrawFrame skips drawing.
     */
    @JvmField var effectPipeline: EffectHelper? = null
    /**
     * Video rotation in degrees from setExpectedVideoMetadata. drawToScreen uses it for logs and
     * the watermark; the effect pass uses its own local rotation.
     */
    var rotation: Int = 0
    /**
     * When true, onDrawFrame takes the renderWithoutEffect path, as with comparisonMode.
     */
    var bypassEffect: Boolean = false
    /** While set, frames are drawn without the effect, for comparison with the source. */
    @JvmField var comparisonMode: Boolean = false

    var resetPending: Boolean = false
    /**
     * Its program, handles and buffers are filled in by onSurfaceCreated, and onDrawFrame copies
     * the SurfaceTexture transform into its mvpMatrix on every draw.
     */
    val oesRenderer = PassthroughRenderer(glView)
    /**
     * blendRenderer is given polaroidBuffer's texture as its target in polaroid mode;
     * secondBlendRenderer serves the extra pass between effectBuffer and overlayBuffer. Both are
     * initialized in onSurfaceCreated.
     */
    val blendRenderer = TransitionConvertRender(false, false)
    val secondBlendRenderer = TransitionConvertRender(false, true)
    /**
     * Draws the final 2D texture to the default framebuffer, fitted to the view; its program is
     * built in onSurfaceCreated.
     */
    val textureRenderer = AspectFitRenderer(glView)
    val watermarkRenderer = WatermarkRenderer(appContext)
    /**
     * 4x4 column-major transform from SurfaceTexture.getTransformMatrix; set to identity on
     * surface creation.
     */
    val textureMatrix = FloatArray(16)

    // ── Frame buffers ─────────────────────────────────────────────────────────
    var inputBuffer: STFrameBuffer? = null
    /**
     * polaroidBuffer exists only in polaroid mode. inputBuffer uses the render size, and the other
     * four share the effect size. All are rebuilt together by recreateBuffers and freed together
     * by releaseBuffers.
     */
    var polaroidBuffer: STFrameBuffer? = null
    var diveBuffer: STFrameBuffer? = null
    var effectBuffer: STFrameBuffer? = null
    var overlayBuffer: STFrameBuffer? = null
    /**
     * Texture that drawToScreen shows. Each render method sets it, and rebuilding or releasing
     * buffers resets it to 0, so nothing is shown until a render step runs again.
     */
    var outputTextureId: Int = 0
    /**
     * Used only by the progress check: at 30 fps, a 3000 ms window expects 90 frames.
     */
    @JvmField var videoFrameRate: Float = 30f
    val loopCheckIntervalMs: Long = 3000L
    /**
     * Frame interval and strength passed to renderDiveEffect on every Dive frame.
     */
    val diveFrameInterval: Int = 60
    val diveStrength: Float = 0.9f
    /**
     * Applied through applyDiveStrength once, when the pipeline is created.
     */
    @JvmField var intensity: Float = 0.2f
    /**
     * Selects the SDK type, polaroid mode and the Dive path, always by exact string comparison.
     */
    var filterName: String = initialFilterName

    /**
     * Replaced by onSurfaceChanged; this default sizes buffers only if they are built earlier.
     */
    var viewSize: Size = Size(1080, 1920)

    /**
     * Keeps the frame counters in step with the latched frame, so it must run after
     * updateTexImage. A timestamp of 0, as when surfaceTexture is null, counts no frame and skips
     * loop detection.
     */
    fun updateFrameTimestamp() {
        val timestamp = surfaceTexture?.timestamp ?: 0L
        
        // Each log call sets the tag on the shared helper first, so the message goes out under
        // this tag.
        if (shouldLog()) {
            RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
            RenderRegistry.getHelper().debug(
                "Surface texture updated: timestamp=" + timestamp +
                    ", previousTimestamp=" + previousTimestamp +
                    ", actualVideoFrameCount=" + videoFrameCount
            )
        }

        // Detection needs two positive timestamps. With a previous timestamp of 4_000_000_000 and
        // a current one of 33_000_000, the timestamp went backward into the first 100 ms, so the
        // counters reset.
        if (timestamp > 0 && previousTimestamp > 0) {
            val timestampDiff = timestamp - previousTimestamp
            // Timestamps are in nanoseconds: this case is a jump from beyond 100 ms back into the
            // first 100 ms.
            val isTimestampReset = previousTimestamp > 100_000_000L && timestamp < 100_000_000L
            val isTimestampBackward = timestamp < previousTimestamp
            // A gap of more than 5 s between consecutive frames, in either direction, also counts
            // as a loop.
            val isTimestampTooLarge = Math.abs(timestampDiff) > 5_000_000_000L

            if (isTimestampBackward || isTimestampReset || isTimestampTooLarge) {
                RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
                RenderRegistry.getHelper().info(
                    "Video loop detected! \n" +
                        "- backwardJump: $isTimestampBackward \n" +
                        "- resetToZero: $isTimestampReset \n" +
                        "- abnormalGap: $isTimestampTooLarge\n" +
                        "- previousTimestamp: $previousTimestamp \n" +
                        "- currentTimestamp: $timestamp\n" +
                        "- frameCount before reset: $videoFrameCount"
                )

                val oldFrameCount = videoFrameCount
                // The new pass starts at this frame, and clearing lastTimestamp lets the block
                // below count it as frame 1.
                loopStartTimestamp = timestamp
                videoFrameCount = 0
                renderedFrameCount = 0
                lastTimestamp = 0L
                RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
                RenderRegistry.getHelper().info("Frame count reset: $oldFrameCount -> $videoFrameCount")
            }
        }

        // After a full reset, the first frame seen starts the pass.
        if (loopStartTimestamp == 0L) {
            loopStartTimestamp = timestamp
        }

        // Only a new, positive timestamp counts, so redraws of the same frame do not inflate
        // videoFrameCount.
        if (timestamp != lastTimestamp && timestamp > 0) {
            lastTimestamp = timestamp
            videoFrameCount++

            val currentTime = System.currentTimeMillis()
            // Every 3 s of wall time, counted frames are compared with the frame-rate estimate. At
            // 30 fps the estimate is 90, and fewer than 27 new frames logs a possible missed loop.
            // At 10 fps or less the estimate is 30 or below and the check is skipped. The check
            // only logs.
            if (currentTime - lastLoopCheckTime > loopCheckIntervalMs) {
                val expectedFrameIncrease = (videoFrameRate * (loopCheckIntervalMs / 1000f)).toInt()
                val actualFrameIncrease = videoFrameCount - frameCountAtCheck

                if (expectedFrameIncrease > 30) {
                    if (actualFrameIncrease < expectedFrameIncrease * 0.3) {
                        RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
                        RenderRegistry.getHelper().info(
                            "Potential missed loop detection:\n" +
                                "- expectedFrameIncrease: $expectedFrameIncrease\n" +
                                "- actualFrameIncrease: $actualFrameIncrease  \n" +
                                "- currentFrameCount: $videoFrameCount\n" +
                                "- videoFrameRate: $videoFrameRate fps"
                        )
                    }
                }

                // The window restarts whether or not the comparison ran.
                lastLoopCheckTime = currentTime
                frameCountAtCheck = videoFrameCount
            }

            if (shouldLog()) {
                RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
                RenderRegistry.getHelper().debug(
                    "Video frame count: $videoFrameCount, timestamp: $timestamp"
                )
            }
        }

        // Only positive readings replace previousTimestamp, so a 0 does not spoil the next
        // comparison.
        if (timestamp > 0) {
            previousTimestamp = timestamp
        }
    }

    fun drawToScreen() {
        // finalBuffer only gates drawing: the overlay branch applies when outputTextureId is
        // overlayBuffer's texture, otherwise effectBuffer. The texture drawn is always
        // outputTextureId.
        val finalBuffer = when {
            overlayBuffer != null && outputTextureId == overlayBuffer!!.textureId -> overlayBuffer
            effectBuffer != null && outputTextureId == effectBuffer!!.textureId -> effectBuffer
            else -> effectBuffer
        }
        // Right after recreateBuffers, outputTextureId is 0, so that frame is skipped with a
        // warning.
        if (finalBuffer == null || outputTextureId == 0) {
            RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
            RenderRegistry.getHelper().warning("No output texture available in drawToScreen")
            return
        }
        try {
            // Binds framebuffer 0 so drawing goes to the window rather than an off-screen buffer
            // left bound by a render step.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            val viewWidth = viewSize.width
            val viewHeight = viewSize.height
            GLES20.glViewport(0, 0, viewWidth, viewHeight)

            val videoRotation = rotation
            val relevantWidth: Int
            val relevantHeight: Int
            // The aspect comes from the polaroid output size in polaroid mode. Otherwise it is the
            // video size, falling back to effectBuffer's size while the video size is unknown.
            if (isPolaroidMode()) {
                val polaroidSize = MediaImageUtils.getPolaroidSize(videoWidth, videoHeight, filterName)
                relevantWidth = polaroidSize.width
                relevantHeight = polaroidSize.height
            } else {
                relevantWidth = if (videoWidth > 0) videoWidth else effectBuffer!!.frameBufferSize.width
                relevantHeight = if (videoHeight > 0) videoHeight else effectBuffer!!.frameBufferSize.height
            }
            // Clamping to at least 1 keeps the aspect division below from dividing by zero.
            val adjustedWidth = if (relevantWidth < 1) 1 else relevantWidth
            val adjustedHeight = if (relevantHeight < 1) 1 else relevantHeight
            // Letterbox fit, as width, height, x, y. A 1920x1080 video in a 1080x1920 view has
            // aspect 1.78 > 0.5625, so height = 1080/1.78 ≈ 608 at y = (1920-608)/2 = 656. A
            // taller video fills the height instead and is centred horizontally.
            val displayDimensions = if (adjustedWidth > 0 && adjustedHeight > 0 && viewWidth > 0 && viewHeight > 0) {
                val videoAspectRatio = adjustedWidth.toFloat() / adjustedHeight
                val screenAspectRatio = viewWidth.toFloat() / viewHeight
                if (videoAspectRatio > screenAspectRatio) {
                    val scaledHeight = (viewWidth / videoAspectRatio).roundToInt().takeIf { it >= 1 } ?: 1
                    val centerYOffset = (viewHeight - scaledHeight) / 2
                    intArrayOf(viewWidth, scaledHeight, 0, centerYOffset.coerceAtLeast(0))
                } else {
                    val scaledWidth = (viewHeight * videoAspectRatio).roundToInt().takeIf { it >= 1 } ?: 1
                    val centerXOffset = (viewWidth - scaledWidth) / 2
                    intArrayOf(scaledWidth, viewHeight, centerXOffset.coerceAtLeast(0), 0)
                }
            } else {
                // Reached only when the view size is 0 or less, since the adjusted sizes are at
                // least 1.
                intArrayOf(viewWidth, viewHeight, 0, 0)
            }

            val displayWidth = displayDimensions[0]
            val displayHeight = displayDimensions[1]
            val displayX = displayDimensions[2]
            val displayY = displayDimensions[3]

            if (shouldLog()) {
                RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
                RenderRegistry.getHelper().debug(
                    "drawToScreen: video=${adjustedWidth}x${adjustedHeight}, " +
                        "screen=${viewWidth}x${viewHeight}, " +
                        "display=${displayWidth}x${displayHeight}@(${displayX},${displayY}), " +
                        "rotation=${videoRotation}"
                )
            }

            // textureRenderer does its own fit from the raw sizes; displayDimensions feed only the
            // log and the watermark.
            textureRenderer.drawFitted(
                outputTextureId,
                adjustedWidth,
                adjustedHeight,
                viewWidth,
                viewHeight,
                shouldLog()
            )

            // The first call sees null and forces a log line; every later call finds true and logs
            // only on the cadence.
            val shouldLogAttempted = watermarkAttempted != true
            watermarkAttempted = true
            if (shouldLog(shouldLogAttempted)) {
                RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
                RenderRegistry.getHelper().debug(
                    "preview watermark attempt=true video=${adjustedWidth}x${adjustedHeight} " +
                        "screen=${viewWidth}x${viewHeight} rotation=${videoRotation}"
                )
            }
            // The watermark is placed in the fitted video rectangle, given as its size and offset
            // within the full view.
            watermarkRenderer.setupVideoWatermark(
                videoWidth = displayWidth,
                videoHeight = displayHeight,
                rotation = videoRotation,
                viewportLeft = displayX,
                viewportTop = displayY,
                viewportWidth = viewWidth,
                viewportHeight = viewHeight
            )
        } catch (e: Exception) {
            RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
            RenderRegistry.getHelper().error(e, "Error in drawToScreen: ${e.message}")
            // Rethrown so onDrawFrame's handler logs it and clears the frame.
            throw e
        }
    }

    /**
     * Force reset loop detection.
     */
    fun forceLoopReset(reason: String) {
        // Runs the full resetFrameCounters, so unlike a detected loop it also clears
        // previousTimestamp and restarts the progress window; the next frame is treated like the
        // first.
        val oldFrameCount = videoFrameCount
        resetFrameCounters()
        RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
        RenderRegistry.getHelper().info("Force loop reset triggered by $reason: $oldFrameCount -> $videoFrameCount")
    }

    /**
     * Frees the old buffers and allocates new ones sized from the view, capped at 2048 per side.
     * It is called from onSurfaceChanged, and from setVideoSize once ready.
     */
    fun recreateBuffers() {
        releaseBuffers()
        // Caps: a 1080x1920 view gives 1080 and 1920, and a 1440x3200 view gives 1440 and 2048.
        val maxTextureSize = minOf(viewSize.width, 2048).coerceAtLeast(2)
        val maxSurfaceSize = minOf(viewSize.height, 2048).coerceAtLeast(2)
        // Polaroid mode scales the video into the caps. A 1920x1080 video with caps 1080x1920 gets
        // scale min(0.5625, 1.78) = 0.5625, which gives 1080x607.
        val previewSize = if (isPolaroidMode()) {
            val scale = minOf(
                maxTextureSize / videoWidth.coerceAtLeast(1).toFloat(),
                maxSurfaceSize / videoHeight.coerceAtLeast(1).toFloat(),
            )
            Size(
                (videoWidth * scale).toInt().coerceAtLeast(2),
                (videoHeight * scale).toInt().coerceAtLeast(2),
            )
        } else {
            // Otherwise the view itself is scaled into the caps: 1440x3200 with caps 1440x2048
            // gets scale 0.64, which gives 921x2048.
            val scale = minOf(
                maxTextureSize / viewSize.width.coerceAtLeast(1).toFloat(),
                maxSurfaceSize / viewSize.height.coerceAtLeast(1).toFloat(),
            )
            Size(
                (viewSize.width * scale).toInt().coerceAtLeast(2),
                (viewSize.height * scale).toInt().coerceAtLeast(2),
            )
        }
        // Odd sizes drop to the even value below, so 921 becomes 920 and 607 becomes 606.
        val renderWidth = previewSize.width.let { if (it % 2 != 0) it - 1 else it }
        val renderHeight = previewSize.height.let { if (it % 2 != 0) it - 1 else it }
        var effectWidth: Int
        var effectHeight: Int
        // In polaroid mode the effect buffers take the polaroid aspect, fitted inside the render
        // size by the same wider-or-taller test drawToScreen uses.
        if (isPolaroidMode()) {
            val polaroidAspect = MediaImageUtils.getPolaroidSize(videoWidth, videoHeight, filterName)
            val screenAspect = renderWidth.toFloat() / renderHeight
            val imageAspect = polaroidAspect.width.toFloat() / polaroidAspect.height
            if (imageAspect > screenAspect) {
                effectWidth = renderWidth
                effectHeight = (renderWidth / imageAspect).toInt().coerceAtLeast(2)
            } else {
                effectWidth = (renderHeight * imageAspect).toInt().coerceAtLeast(2)
                effectHeight = renderHeight
            }
            // Keep the effect size even
            if (effectWidth % 2 != 0) effectWidth--
            if (effectHeight % 2 != 0) effectHeight--
        } else {
            effectWidth = renderWidth
            effectHeight = renderHeight
        }

        // The effect size equals the render size outside polaroid mode.
        inputBuffer = STFrameBuffer(renderWidth, renderHeight)
        polaroidBuffer = if (isPolaroidMode()) STFrameBuffer(effectWidth, effectHeight) else null
        diveBuffer = STFrameBuffer(effectWidth, effectHeight)
        effectBuffer = STFrameBuffer(effectWidth, effectHeight)
        overlayBuffer = STFrameBuffer(effectWidth, effectHeight)
        outputTextureId = 0

        android.util.Log.d(
            "VideoFilterGLSurfaceView",
            "Recreated buffers: source=" + renderWidth + "x" + renderHeight +
                ", effect=" + effectWidth + "x" + effectHeight +
                ", preview=" + viewSize.width + "x" + viewSize.height +
                ", video=" + videoWidth + "x" + videoHeight +
                ", polaroid=" + isPolaroidMode()
        )
    }

    /**
     * Releases each buffer and nulls its field. If a release throws, the buffers after it are not
     * released, but every field is still cleared and outputTextureId is reset.
     */
    fun releaseBuffers() {
        try {
            inputBuffer?.release()
            inputBuffer = null
            polaroidBuffer?.release()
            polaroidBuffer = null
            diveBuffer?.release()
            diveBuffer = null
            effectBuffer?.release()
            effectBuffer = null
            overlayBuffer?.release()
            overlayBuffer = null
            outputTextureId = 0
        } catch (e: Exception) {
            RenderRegistry.getHelper().warning("Error releasing frame buffers: ${e.message}")
            inputBuffer = null
            polaroidBuffer = null
            diveBuffer = null
            effectBuffer = null
            overlayBuffer = null
            outputTextureId = 0
        }
    }

    /**
     * Runs the filter chain: the OES frame into inputBuffer, an optional polaroid blend, an
     * optional Dive pass, the effect into effectBuffer, then the optional extra pass.
     * currentTextureId and its size carry each stage's output into the next stage. If a required
     * buffer is missing, it returns without counting the frame.
     */
    fun renderWithEffect() {
        if (inputBuffer == null || diveBuffer == null || effectBuffer == null) return

        renderedFrameCount++

        val sdkType = FilterRegistry.getSdkType(filterName) ?: SdkType.KAPI

        // Only KAPI, LUT and SENSE_AR draw the OES frame into inputBuffer here; other types start
        // from inputBuffer's texture without this step.
        if (sdkType == SdkType.KAPI || sdkType == SdkType.LUT || sdkType == SdkType.SENSE_AR) {
            inputBuffer?.bind()
            // The viewport is set to each bound buffer's size before its draw, so the draw covers
            // that buffer.
            GLES20.glViewport(0, 0, inputBuffer!!.frameBufferSize.width, inputBuffer!!.frameBufferSize.height)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            oesRenderer.drawFrame(oesTextureId)
            inputBuffer?.unbind()
        }

        var currentTextureId = inputBuffer!!.textureId
        var currentWidth = inputBuffer!!.frameBufferSize.width
        var currentHeight = inputBuffer!!.frameBufferSize.height

        // Present only in polaroid mode; later stages then read at the effect size instead of the
        // render size.
        if (polaroidBuffer != null) {
            blendRenderer.drawFrame(
                currentTextureId,
                currentWidth,
                currentHeight,
                polaroidBuffer!!.frameBufferSize.width,
                polaroidBuffer!!.frameBufferSize.height,
                polaroidBuffer!!.textureId,
            )
            currentTextureId = polaroidBuffer!!.textureId
            currentWidth = polaroidBuffer!!.frameBufferSize.width
            currentHeight = polaroidBuffer!!.frameBufferSize.height
        }

        // Runs only for KAPI with the exact name Dive. It receives videoFrameCount, so a loop
        // reset also restarts the frame index it sees.
        if (sdkType == SdkType.KAPI && "Dive" == filterName) {
            diveBuffer?.bind()
            GLES20.glViewport(0, 0, diveBuffer!!.frameBufferSize.width, diveBuffer!!.frameBufferSize.height)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            effectPipeline?.engine?.renderDiveEffect(
                currentTextureId,
                currentWidth,
                currentHeight,
                diveFrameInterval,
                diveStrength,
                diveBuffer!!.fboId,
                diveBuffer!!.textureId,
                videoFrameCount,
            )
            diveBuffer?.unbind()
            currentTextureId = diveBuffer!!.textureId
            currentWidth = diveBuffer!!.frameBufferSize.width
            currentHeight = diveBuffer!!.frameBufferSize.height
        }

        // SENSE_AR gets 180 degrees and the other types 0; this local shadows the rotation field.
        val rotation = if (sdkType == SdkType.SENSE_AR) 180 else 0
        if (shouldLog()) {
            RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
            RenderRegistry.getHelper().debug(
                "renderWithEffect pipeline: sdkType=$sdkType inputTex=$currentTextureId " +
                    "size=${currentWidth}x${currentHeight} rotation=$rotation"
            )
        }
        effectBuffer?.bind()
        GLES20.glViewport(0, 0, effectBuffer!!.frameBufferSize.width, effectBuffer!!.frameBufferSize.height)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // A null effectPipeline or a null result leaves the previous stage's texture as the
        // output.
        currentTextureId = effectPipeline?.applyEffectInt(currentTextureId, currentWidth, currentHeight, rotation, effectBuffer!!.textureId, false, false) ?: currentTextureId
        effectBuffer?.unbind()

        outputTextureId = currentTextureId

        // Extra pass: secondBlendRenderer gets effectBuffer as source and overlayBuffer's texture
        // as target, then processIntValue renders from overlayBuffer into effectBuffer, and the
        // blend runs again into the bound overlayBuffer.
        if (extraEffectEnabled && overlayBuffer != null) {
            val blendWidth = effectBuffer!!.frameBufferSize.width
            val blendHeight = effectBuffer!!.frameBufferSize.height
            val extraWidth = overlayBuffer!!.frameBufferSize.width
            val extraHeight = overlayBuffer!!.frameBufferSize.height

            secondBlendRenderer.drawFrame(
                effectBuffer!!.textureId,
                currentWidth,
                currentHeight,
                currentWidth,
                currentHeight,
                overlayBuffer!!.textureId,
            )

            effectBuffer?.bind()
            GLES20.glViewport(0, 0, blendWidth, blendHeight)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            outputTextureId = effectPipeline?.processIntValue(
                overlayBuffer!!.textureId,
                currentWidth,
                currentHeight,
                effectBuffer!!.fboId,
                effectBuffer!!.textureId,
            ) ?: effectBuffer!!.textureId
            effectBuffer?.unbind()

            overlayBuffer?.bind()
            GLES20.glViewport(0, 0, extraWidth, extraHeight)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            secondBlendRenderer.drawFrame(
                effectBuffer!!.textureId,
                currentWidth,
                currentHeight,
                currentWidth,
                currentHeight,
                overlayBuffer!!.textureId,
            )
            overlayBuffer?.unbind()
            // overlayBuffer's texture replaces the processIntValue result, so drawToScreen takes
            // its overlay branch.
            outputTextureId = overlayBuffer!!.textureId
        }
    }

    /**
     * Draws the raw OES frame into effectBuffer and shows that. It serves bypass and comparison
     * mode, and covers the time before the engine reports itself initialized. Errors are logged
     * and rethrown to onDrawFrame.
     */
    fun renderWithoutEffect() {
        if (effectBuffer == null) {
            RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
            RenderRegistry.getHelper().warning("effectFrameBuffer is null, cannot render")
            return
        }

        try {
            effectBuffer!!.bind()
            GLES20.glViewport(0, 0, effectBuffer!!.frameBufferSize.width, effectBuffer!!.frameBufferSize.height)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            oesRenderer.drawFrame(oesTextureId)
            effectBuffer?.unbind()
            outputTextureId = effectBuffer!!.textureId

            if (shouldLog()) {
                RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
                RenderRegistry.getHelper().debug(
                    "renderWithoutEffect: textureId=$oesTextureId, output=${effectBuffer!!.frameBufferSize.width}x${effectBuffer!!.frameBufferSize.height}"
                )
            }
        } catch (e: Exception) {
            RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
            RenderRegistry.getHelper().error(e, "Error in renderWithoutEffect: ${e.message}")
            throw e
        }
    }

    /**
     * Setting lastLoopCheckTime to now makes the next progress check wait a full 3 s window.
     */
    fun resetFrameCounters() {
        videoFrameCount = 0
        renderedFrameCount = 0
        loopStartTimestamp = 0L
        lastTimestamp = 0L
        previousTimestamp = 0L
        lastLoopCheckTime = System.currentTimeMillis()
        frameCountAtCheck = 0
        RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
        RenderRegistry.getHelper().debug("Frame count reset - actualVideoFrameCount: $videoFrameCount, frameCount: $renderedFrameCount, loopCheckTime: $lastLoopCheckTime")
    }

    /**
     * Rotation is only stored here; drawToScreen uses it for the watermark.
     */
    fun setExpectedVideoMetadata(width: Int, height: Int, rotationDegrees: Int) {
        rotation = rotationDegrees
        setVideoSize(width, height)
    }

    /**
     * Once ready, buffers are rebuilt at once, since polaroid sizes depend on the video; before
     * that, onSurfaceChanged builds them.
     */
    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height

        if (ready && viewSize.width > 0 && viewSize.height > 0) {
            recreateBuffers()
        }

        RenderRegistry.getHelper().debug("Set video size: ${width}x${height}")
    }

    /**
     * Polaroid layout needs the exact name Polaroid and a known video size; with an unknown size
     * the normal layout is used.
     */
    fun isPolaroidMode(): Boolean = filterName == "Polaroid" && videoWidth > 0 && videoHeight > 0

    /**
     * True on draws 120, 240 and so on, or when forced; before the first draw it never logs.
     */
    fun shouldLog(force: Boolean = false): Boolean = force || (drawFrameCount > 0 && drawFrameCount % 120 == 0)

    /**
     * Runs once per render request.
     */
    override fun onDrawFrame(gl: javax.microedition.khronos.opengles.GL10?) {
        drawFrameCount++

        if (!ready || effectPipeline == null) {
            if (shouldLog()) {
                RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
                RenderRegistry.getHelper().debug("Skipping draw - not initialized or no effect")
            }
            // Until ready with a pipeline, the pending frame is still latched and discarded, so
            // the SurfaceTexture keeps moving to newer frames.
            surfaceTexture?.updateTexImage()
            return
        }

        if (videoWidth <= 0) {
            if (shouldLog()) {
                RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
                RenderRegistry.getHelper().debug("Skipping draw - video size not ready")
            }
            surfaceTexture?.updateTexImage()
            return
        }

        try {
            // The frameAvailable flag is checked and cleared under the renderer's lock. With a new
            // frame, the texture, its transform and the counters update, and the flag clears; a
            // failure there logs, clears the flag and skips the draw.
            synchronized(this) {
                val texture = surfaceTexture
                if (frameAvailable && texture != null) {
                    try {
                        texture.updateTexImage()
                        surfaceTexture?.getTransformMatrix(textureMatrix)
                        // The transform goes into oesRenderer's mvpMatrix, which the OES vertex
                        // shader applies to texture coordinates as uTextureTransform.
                        System.arraycopy(textureMatrix, 0, oesRenderer.mvpMatrix, 0, 16)
                        updateFrameTimestamp()
                        frameAvailable = false
                    } catch (e: Exception) {
                        RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
                        RenderRegistry.getHelper().error(e, "Error updating surface texture")
                        frameAvailable = false
                        return
                    }
                } else {
                    // Without a flagged frame it still latches and refreshes the counters; an
                    // unchanged timestamp counts no frame.
                    texture?.updateTexImage()
                    surfaceTexture?.getTransformMatrix(textureMatrix)
                    System.arraycopy(textureMatrix, 0, oesRenderer.mvpMatrix, 0, 16)
                    updateFrameTimestamp()
                }
            }

            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
            GLES20.glClearColor(0f, 0f, 0f, 1f)

            // Bypass and comparison show the unfiltered frame. Otherwise the effect runs only
            // after the engine reports itself initialized.
            if (bypassEffect || comparisonMode) {
                renderWithoutEffect()
            } else {
                val pipelineReady = effectPipeline?.engine?.isInitialized() ?: false
                if (pipelineReady) {
                    renderWithEffect()
                    if (shouldLog()) {
                        RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
                        RenderRegistry.getHelper().debug(
                            "Current video frame: $videoFrameCount, GL render frame: $renderedFrameCount"
                        )
                    }
                } else {
                    if (resetPending) {
                        resetPending = false
                    }
                    renderWithoutEffect()
                }
            }

            // Both paths leave outputTextureId set, and drawToScreen shows it.
            drawToScreen()
        } catch (e: Exception) {
            RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
            RenderRegistry.getHelper().error(e, "Error in onDrawFrame: ${e.message}")
            // Errors from any stage are logged and the frame is cleared, so they do not propagate
            // to GLSurfaceView.
            try {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                GLES20.glClearColor(0f, 0f, 0f, 1f)
            } catch (glError: Exception) {
                RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
                RenderRegistry.getHelper().error(glError, "Failed to recover from render error")
            }
        }
    }

    /**
     * Only marks the frame and requests a render; latching happens in onDrawFrame, because
     * updateTexImage must run on the thread that owns the texture's GL context.
     */
    override fun onFrameAvailable(surfaceTexture: android.graphics.SurfaceTexture) {
        if (videoWidth == 0 || videoHeight == 0) {
            RenderRegistry.getHelper().tag("VideoFilterGLSurfaceView")
            RenderRegistry.getHelper().debug("Video size not set, will use surface size")
        }

        val timestamp = System.nanoTime()
        val texTimestamp = surfaceTexture.timestamp

        frameAvailable = true

        glView.requestRender()
    }

    /**
     * Rebuilds the frame buffers at the new view size; drawToScreen later sets its own viewport
     * from viewSize.
     */
    override fun onSurfaceChanged(gl: javax.microedition.khronos.opengles.GL10?, width: Int, height: Int) {
        viewSize = Size(width, height)
        recreateBuffers()

        GLES20.glViewport(0, 0, width, height)
        android.util.Log.d("VideoFilterGLSurfaceView", "Surface changed: ${width}x${height}")
    }

    /**
     * Runs for each new GL context. It builds programs and vertex buffers for oesRenderer and
     * textureRenderer, initializes the blend renderers, replaces the SurfaceTexture and Surface,
     * and creates the effect pipeline once. It sets ready last, so onDrawFrame does not draw
     * before all of this exists.
     */
    override fun onSurfaceCreated(gl: javax.microedition.khronos.opengles.GL10?, config: EGLConfig?) {
        Matrix.setIdentityM(textureMatrix, 0)

        // Build the external OES pass-through program and its quad buffers
        val oes = oesRenderer
        Matrix.setIdentityM(oes.mvpMatrix, 0)
        val oesView = oes.surfaceView
        // The vertex shader passes positions through and transforms texture coordinates by
        // uTextureTransform; the fragment shader samples the external OES texture, which requires
        // the GL_OES_EGL_image_external extension.
        val oesVertexShader = oesView.compileShader(
            GLES20.GL_VERTEX_SHADER,
            "attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nuniform mat4 uTextureTransform;\nvarying vec2 vTextureCoord;\nvoid main() {\n    gl_Position = aPosition;\n    vTextureCoord = (uTextureTransform * aTextureCoord).xy;\n}"
        )
        val oesFragmentShader = oesView.compileShader(
            GLES20.GL_FRAGMENT_SHADER,
            "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES uTexture;\nvoid main() {\n    gl_FragColor = texture2D(uTexture, vTextureCoord);\n}"
        )
        val oesProgram = GLES20.glCreateProgram()
        GLES20.glAttachShader(oesProgram, oesVertexShader)
        GLES20.glAttachShader(oesProgram, oesFragmentShader)
        GLES20.glLinkProgram(oesProgram)
        oes.programId = oesProgram
        // The attribute and uniform locations are stored on the renderer for its draw calls.
        oes.positionHandle = GLES20.glGetAttribLocation(oesProgram, "aPosition")
        oes.texCoordHandle = GLES20.glGetAttribLocation(oes.programId, "aTextureCoord")
        oes.textureHandle = GLES20.glGetUniformLocation(oes.programId, "uTexture")
        oes.mvpMatrixHandle = GLES20.glGetUniformLocation(oes.programId, "uTextureTransform")
        val oesVertexCoords = oes.vertexCoords
        // GL vertex attribute pointers need direct buffers in native byte order, at 4 bytes per
        // float.
        val oesVertexBuffer: FloatBuffer =
            ByteBuffer.allocateDirect(oesVertexCoords.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        oesVertexBuffer.put(oesVertexCoords)
        // Rewinding makes GL read from the first vertex.
        oesVertexBuffer.position(0)
        oes.vertexBuffer = oesVertexBuffer
        val oesTextureCoords = oes.texCoords
        val oesTexCoordBuffer: FloatBuffer =
            ByteBuffer.allocateDirect(oesTextureCoords.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        oesTexCoordBuffer.put(oesTextureCoords)
        oesTexCoordBuffer.position(0)
        oes.texCoordBuffer = oesTexCoordBuffer

        blendRenderer.initialize()
        secondBlendRenderer.initialize()

        // Build the 2D texture program used to draw the final frame to the screen
        val fit = textureRenderer
        val fitView = fit.surfaceView
        // Plain sampler2D program for the off-screen textures, with no coordinate transform.
        val fitVertexShader = fitView.compileShader(
            GLES20.GL_VERTEX_SHADER,
            "attribute vec4 aPosition;\nattribute vec2 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n    gl_Position = aPosition;\n    vTextureCoord = aTextureCoord;\n}"
        )
        val fitFragmentShader = fitView.compileShader(
            GLES20.GL_FRAGMENT_SHADER,
            "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D uTexture;\nvoid main() {\n    gl_FragColor = texture2D(uTexture, vTextureCoord);\n}"
        )
        val fitProgram = GLES20.glCreateProgram()
        GLES20.glAttachShader(fitProgram, fitVertexShader)
        GLES20.glAttachShader(fitProgram, fitFragmentShader)
        GLES20.glLinkProgram(fitProgram)
        fit.programId = fitProgram
        fit.positionHandle = GLES20.glGetAttribLocation(fitProgram, "aPosition")
        fit.texCoordHandle = GLES20.glGetAttribLocation(fit.programId, "aTextureCoord")
        fit.textureHandle = GLES20.glGetUniformLocation(fit.programId, "uTexture")
        val fitVertexCoords = fit.vertexCoords
        val fitVertexBuffer: FloatBuffer =
            ByteBuffer.allocateDirect(fitVertexCoords.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        fitVertexBuffer.put(fitVertexCoords)
        fitVertexBuffer.position(0)
        fit.vertexBuffer = fitVertexBuffer
        val fitTextureCoords = fit.texCoords
        val fitTexCoordBuffer: FloatBuffer =
            ByteBuffer.allocateDirect(fitTextureCoords.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        fitTexCoordBuffer.put(fitTextureCoords)
        fitTexCoordBuffer.position(0)
        fit.texCoordBuffer = fitTexCoordBuffer

        // The old Surface and SurfaceTexture are released before a new OES texture and
        // SurfaceTexture replace them.
        surface?.release()
        surfaceTexture?.release()
        oesTextureId = GLUtil.genOesTexture()
        // Registers this renderer, so each new frame calls onFrameAvailable.
        surfaceTexture = android.graphics.SurfaceTexture(oesTextureId).apply {
            setOnFrameAvailableListener(this@VideoFilterRenderer)
        }
        surface = Surface(surfaceTexture)
        // Built only once per renderer; the filter Original starts the engine with Dive.
        if (!filterInitialized) {
            filterInitialized = true
            val engineFilter = if ("Original" == filterName) "Dive" else filterName
            effectPipeline = EffectHelper(appContext).apply {
                initializeEngine(engineFilter)
                setEngineOption(0, true)
                prepareEffectResource()
                checkInitialized()
                applyDiveStrength(intensity)
            }
        }

        // For Dive, a thread running VideoFilterGlTask is started and kept in diveThread; each
        // surface creation starts another.
        if ("Dive" == filterName) {
            diveThread = Thread(VideoFilterGlTask(this, 1))
            diveThread!!.start()
        }

        // Set last, so drawing and setVideoSize rebuilds begin only after setup.
        ready = true
        android.util.Log.d("VideoFilterGLSurfaceView", "VideoRenderer initialized")
    }
}
