/*
 * Renders one still image through a GPU effect chain on a GLSurfaceView and draws the result into
 * an aspect-fitted rectangle on screen, optionally with a watermark overlay. loadImage decodes and
 * crops on the calling thread, then queues the texture upload onto the GL thread. onSurfaceCreated
 * builds the shader programs and effect engine and sets initialized. onSurfaceChanged recreates
 * four same-sized framebuffers. Each onDrawFrame rebuilds the chain from the bitmap texture
 * (sourceBuffer, optional tempBuffer, outputBuffer, optional compareBuffer) and hands the texture
 * to show to the screen pass through outputTextureId.
 */
package com.melravel.reefcolor.ui.reef

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.os.SystemClock
import android.util.Log
import android.util.Size
import app.device.EffectHelper
import app.device.MediaImageUtils
import app.logging.RenderRegistry
import app.ui.callbacks.PreviewDrawLayout
import app.ui.callbacks.FilterRegistry
import app.ui.callbacks.ShaderQuad
import app.ui.callbacks.TextureUploadRunnable
import com.sensetime.renderlib.STFrameBuffer
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsScope
import com.melravel.reefcolor.utils.EffectMode
import com.melravel.reefcolor.utils.WatermarkRenderer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Renderer for static image with filter effect.
 *
 * Applies GPU effects to a single image and renders it to the screen.
 */
class ImageRenderer(
    @JvmField val imageView: ImageFilterGLSurfaceView,
    val context: Context,
    var filterName: String,
) : GLSurfaceView.Renderer
{
    // Image loading
    // Kept after upload because the watermark overlay reads it as its source bitmap.
    var bitmap: Bitmap? = null
    // Source dimensions that set the on-screen aspect ratio; while either is zero, onDrawFrame
    // stretches the image over the whole viewport instead of fitting it.
    @JvmField var imageWidth = 0
    @JvmField var imageHeight = 0
    // GL texture name of the uploaded bitmap; zero means nothing is uploaded, and onDrawFrame
    // skips all drawing in that case.
    @JvmField var bitmapTextureId = 0
    // Checked together with a nonzero bitmapTextureId before any effect or screen drawing happens.
    @JvmField var bitmapLoaded = false

    // Effect system
    @Volatile
    @JvmField var initialized = false
    // Null until onSurfaceCreated runs; onDrawFrame returns at once while it is null.
    @JvmField var effectEngine: EffectHelper? = null
    // A null value selects the plain-copy path in onDrawFrame. onSurfaceCreated sets it to the
    // filter name only when engine setup succeeds and the filter is not "Original".
    @JvmField var currentEffect: String? = null

    // Resources
    val matrix = FloatArray(16)

    // Rendering buffers
    var sourceBuffer: STFrameBuffer? = null
    // Intermediate target used only by the Dive pre-pass; its texture then replaces sourceBuffer's
    // as the effect input.
    var tempBuffer: STFrameBuffer? = null
    // Target of both the effect pass and the plain copy, so its texture is the usual display
    // source.
    var outputBuffer: STFrameBuffer? = null
    // Holds the split-screen result; when outputTextureId equals its texture, the screen pass
    // treats this buffer as the display buffer.
    var compareBuffer: STFrameBuffer? = null

    // The two quads differ only in the boolean given at construction. rgbRenderer draws the bitmap
    // into buffers and runs the final screen pass; oesRenderer copies effect output into
    // compareBuffer.
    val rgbRenderer = ShaderQuad(imageView, false)
    val oesRenderer = ShaderQuad(imageView, true)
    // Reset for each newly loaded image and given the current draw rectangle on every
    // non-comparison frame.
    val watermarkRenderer = WatermarkRenderer(context)
    val watermarkController = WatermarkSettingsManager(context, WatermarkSettingsScope.EDITOR)

    // Effect parameters
    @JvmField var effectStrength: Float = 0f
    // When true, frames show the unprocessed bitmap in a plain fit rectangle, with no watermark
    // layout and no overlay.
    @JvmField var comparisonMode: Boolean = false
    // Placeholder until onSurfaceChanged supplies the real surface size; it defines both the
    // layout viewport and the NDC conversion.
    var previewSize: Size = Size(1080, 1920)
    // Cleared after a single log line, so each request to log produces only one entry, not one per
    // frame.
    @JvmField var effectLogPending = false  // Flag for logging effect on GL thread
    // Texture the screen pass samples. It is reset to zero on surface change so a texture from a
    // released buffer is never drawn.
    var outputTextureId = 0
    // Replayed by onSurfaceCreated, and also passed to the watermark overlay as its image path.
    var pendingImagePath: String? = null

    /**
     * Split-screen config for image preview
     */
    var splitEnabled: Boolean = false

    /**
     * Load image for processing.
     * Queues bitmap upload on GL thread to ensure OpenGL calls happen on correct thread.
     */
    fun loadImage(imagePath: String) {
        // Start of the whole load; the same timestamp goes to the upload task so later timings can
        // be measured from it.
        val startedAt = SystemClock.elapsedRealtime()
        try {
            val decodeStartedAt = SystemClock.elapsedRealtime()
            // Load bitmap in ARGB format for proper GPU texture handling
            val options = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }

            // Returns null for a missing or undecodable file, which is handled by the else branch
            // below.
            val originalBitmap = BitmapFactory.decodeFile(imagePath, options)
            val bitmapDecodeMs = SystemClock.elapsedRealtime() - decodeStartedAt

            if (originalBitmap != null) {
                val cropStartedAt = SystemClock.elapsedRealtime()
                // Only the "Polaroid" filter crops, using ratio index 0; any other filter uploads
                // the decoded bitmap as is.
                val croppedBitmap = if (filterName == "Polaroid" && !originalBitmap.isRecycled) {
                    MediaImageUtils.cropBitmapToRatio(originalBitmap, ratioIndex = 0)
                } else {
                    originalBitmap
                }
                val bitmapCropMs = SystemClock.elapsedRealtime() - cropStartedAt

                // The check is by identity because the crop may return the same instance;
                // recycling it then would destroy the bitmap about to be uploaded.
                if (croppedBitmap !== originalBitmap && !originalBitmap.isRecycled) {
                    originalBitmap.recycle() // Recycle if cropped is a new bitmap
                }

                // Recycle previous bitmap if exists
                bitmap?.let {
                    // The old bitmap is recycled from the GL queue, so this runs only after events
                    // queued earlier, such as a previous upload, have finished with it.
                    if (it !== croppedBitmap && !it.isRecycled) {
                        imageView.queueEvent {
                            if (!it.isRecycled) {
                                it.recycle()
                            }
                        }
                    }
                }
                // Kept after upload because the watermark overlay reads it as its source bitmap
                // each frame.
                bitmap = croppedBitmap
                watermarkRenderer.reset()

                RenderRegistry.logger.tag("EDITOR_IMAGE_TRACE").d(
                    "gl-load-image path=$imagePath filter=$filterName decodeMs=$bitmapDecodeMs cropMs=$bitmapCropMs beforeUploadMs=${SystemClock.elapsedRealtime() - startedAt} bitmap=${croppedBitmap.width}x${croppedBitmap.height}",
                )

                // Queue the bitmap upload on GL thread
                imageView.queueEvent(
                    TextureUploadRunnable(
                        this,
                        croppedBitmap,
                        imagePath,
                        startedAt,
                        imageView
                    )
                )
            } else {
                RenderRegistry.logger.tag("ImageFilterGLSurfaceView").e("Failed to decode bitmap from path: $imagePath")
            }

        } catch (e: Exception) {
            // Decode and crop errors are only logged; the caller gets no signal, and bitmap keeps
            // whatever value it had when the failure occurred.
            RenderRegistry.logger.tag("ImageFilterGLSurfaceView").e("Failed to load image: ${e.message}")
        }
    }

    // Copies the bitmap texture unchanged into outputBuffer and makes that buffer's texture the
    // display texture. It returns silently before the first onSurfaceChanged, when no buffer
    // exists.
    fun drawBitmapToBuffer() {
        val buffer = outputBuffer ?: return
        buffer.bind()
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        val textureId = bitmapTextureId
        val textureWidth = buffer.frameBufferSize.width
        val textureHeight = buffer.frameBufferSize.height

        ShaderQuad.draw(rgbRenderer, textureId)

        outputBuffer?.unbind()
        // Pointing outputTextureId at outputBuffer makes the screen pass pick outputBuffer as its
        // display buffer.
        outputTextureId = outputBuffer!!.textureId
    }

    // Nothing is cached between frames: every call redraws the bitmap through the whole chain and
    // then onto the screen.
    override fun onDrawFrame(gl: GL10?) {
        if (!initialized || effectEngine == null) {
            RenderRegistry.logger.tag("ImageFilterGLSurfaceView").d("Skipping draw - not initialized or no effect")
            return
        }
        // Stage timings are opened here and closed and logged at the end of the loaded-image path.
        imageView.pool.beginStage("onDrawFrame")

        // Clear to black
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glClearColor(0f, 0f, 0f, 1f)

        // Render loaded image with effect
        if (bitmapTextureId != 0 && bitmapLoaded) {
            imageView.pool.beginStage("rendereffect")

            // There are three branches: comparison shows the original, a current effect runs the
            // GPU chain, and no effect falls back to a plain copy.
            if (comparisonMode) {
                // Render original without effect
                if (effectLogPending) {
                    RenderRegistry.logger.tag("ImageFilterGLSurfaceView")
                        .d("Rendering without effect (comparison mode)")
                    effectLogPending = false
                }
                drawBitmapToBuffer()
            } else if (currentEffect != null) {
                if (effectLogPending) {
                    RenderRegistry.logger.tag("ImageFilterGLSurfaceView")
                        .d("Rendering with effect: $currentEffect")
                    effectLogPending = false
                }
                // Apply effect
                val sourceSBuffer = sourceBuffer
                val tmpBuffer = tempBuffer
                val outBuffer = outputBuffer

                // Before the first onSurfaceChanged these buffers are null; the effect path then
                // draws nothing new, and outputTextureId keeps its previous value.
                if (sourceSBuffer != null && tmpBuffer != null && outBuffer != null) {
                    // Render full-screen quad to input buffer
                    sourceSBuffer.bind()
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

                    val textureId = bitmapTextureId

                    val textureWidth = sourceSBuffer.frameBufferSize.width
                    val textureHeight = sourceSBuffer.frameBufferSize.height

                    // Draws the bitmap into sourceBuffer, so the effect always reads a texture at
                    // framebuffer size rather than at bitmap size.
                    ShaderQuad.draw(rgbRenderer, textureId)

                    sourceSBuffer.unbind()

                    // Apply effect
                    effectEngine?.applyDiveStrength(effectStrength)

                    // A filter with no registered SDK type is treated as KAPI.
                    val activeSDK = FilterRegistry.getSdkType(filterName) ?: FilterConfig.SdkType.KAPI

                    var iTextureId = sourceSBuffer.textureId
                    var processWidth = sourceSBuffer.frameBufferSize.width
                    var processHeight = sourceSBuffer.frameBufferSize.height

                    // The Dive pre-pass runs only for KAPI together with the "Dive" filter. Its
                    // output in tempBuffer becomes the input and size for the main effect;
                    // otherwise sourceBuffer feeds the effect directly.
                    if(activeSDK == FilterConfig.SdkType.KAPI && filterName == "Dive") {
                        tmpBuffer.bind()
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

                        effectEngine?.engine?.renderDiveEffect(
                            iTextureId,
                            processWidth, processHeight,
                            60,
                            0.9f,
                            tmpBuffer.fboId,
                            tmpBuffer.textureId, 0)

                        tmpBuffer.unbind()
                        iTextureId = tmpBuffer.textureId
                        processWidth = tmpBuffer.frameBufferSize.width
                        processHeight = tmpBuffer.frameBufferSize.height
                    }

                    // Starts as the input texture, so a missing engine or a null result falls back
                    // to showing the unprocessed input.
                    var oTextureId = iTextureId

                    RenderRegistry.logger.tag("ImageFilterGLSurfaceView")
                        .d("Image pipeline: inputTex=$iTextureId size=${processWidth}x$processHeight rotation=0 isOES=false")

                    // Apply effect using int textures
                    outBuffer.bind()
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

                    // The returned texture becomes the display texture; it may name outBuffer's
                    // texture or a different one chosen by the engine.
                    oTextureId = effectEngine?.applyEffectInt(
                        iTextureId,
                        processWidth,
                        processHeight,
                        0,
                        outBuffer.textureId,
                        false,
                        false
                    ) ?: oTextureId

                    outBuffer.unbind()

                    outputTextureId = oTextureId

                    // Split pass: the effect output is copied into compareBuffer, run through
                    // processIntValue into outBuffer, then copied back into compareBuffer, whose
                    // texture is what gets displayed.
                    if (splitEnabled) {
                        // Process from the effect output for split-screen comparison
                        val compareSBuffer = compareBuffer

                        if (compareSBuffer != null) {
                            compareSBuffer.bind()
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

                            compareSBuffer.frameBufferSize.width
                            compareSBuffer.frameBufferSize.height
                            ShaderQuad.draw(oesRenderer, outputTextureId)

                            compareSBuffer.unbind()

                            outBuffer.bind()
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

                            val result = effectEngine?.processIntValue(
                                compareSBuffer.textureId, // RGB texture
                                processWidth, processHeight,
                                outBuffer.fboId,
                                outBuffer.textureId
                            )
                            // A null result, including a null engine, falls back to outBuffer's
                            // texture as the value copied back.
                            outputTextureId = result ?: outBuffer.textureId
                            outBuffer.unbind()

                            compareSBuffer.bind()
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

                            compareSBuffer.frameBufferSize.width
                            compareSBuffer.frameBufferSize.height
                            ShaderQuad.draw(oesRenderer, outputTextureId)

                            compareSBuffer.unbind()

                            // Set compare buffer texture as output for screen rendering
                            outputTextureId = compareSBuffer.textureId
                        }
                    }
                }
            } else {
                RenderRegistry.logger.tag("ImageFilterGLSurfaceView").d("Rendering without effect (no effect path)")
                // Render original image without effect
                drawBitmapToBuffer()
            }
            // Screen stage, shared by all three branches above.
            imageView.pool.beginStage("drawtoscreen")

            val displayTextureId = outputTextureId
            val compare = compareBuffer
            // Works out which framebuffer owns the displayed texture. A null buffer or a zero
            // texture skips screen drawing and the watermark for this frame.
            val displayBuffer = if (compare != null && displayTextureId == compare.textureId)
                compareBuffer
            else
                outputBuffer
            if (displayBuffer != null && outputTextureId != 0) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)

                val isComparing = comparisonMode
                // Both values become null when either dimension is zero, which selects the
                // full-viewport layout further down.
                val sourceWidth = if (imageWidth > 0 && imageHeight > 0) imageWidth else null
                val sourceHeight = if (imageWidth > 0 && imageHeight > 0) imageHeight else null
                // Clamped to at least 1 so the aspect divisions below never divide by zero.
                val viewportWidth = previewSize.width.coerceAtLeast(1)
                val viewportHeight = previewSize.height.coerceAtLeast(1)
                val drawLayout = if (sourceWidth != null && sourceHeight != null) {
                    val sourceAspect = sourceWidth.toFloat() / sourceHeight.toFloat()
                    if (isComparing) {
                        computeFitRect(sourceAspect, viewportWidth, viewportHeight)
                    } else {
                        // The frame waits for the watermark settings to be read on the IO
                        // dispatcher before it continues.
                        val watermarkPair = runBlocking(Dispatchers.IO) {
                            resolvePreviewDrawLayout1()
                        }

                        val settings = watermarkPair.first
                        val parameter = watermarkPair.second.first

                        val imagePosition = parameter?.imagePosition
                        // Falls back to a plain fit when the watermark is disabled, has no
                        // parameter, or has no image position.
                        if (!settings.enabled || parameter == null || imagePosition == null) {
                            computeFitRect(sourceAspect, viewportWidth, viewportHeight)
                        } else {

                            // The design width if positive, otherwise the source pixel width.
                            // Dividing all four margins by it expresses them in image widths, so
                            // the image spans 1 unit across.
                            val metaWidth = (parameter.designImageWidth?.takeIf { it > 0f }
                                ?: sourceWidth.toFloat())
                            val left = imagePosition.left ?: 0f
                            val right = imagePosition.right ?: 0f
                            val top = imagePosition.top ?: 0f
                            val bottom = imagePosition.bottom ?: 0f
                            val canvasLeft = left / metaWidth
                            val canvasRight = right / metaWidth
                            val canvasTop = top / metaWidth
                            val canvasBottom = bottom / metaWidth
                            // Worked case: a 1000x1500 image (aspect 0.667) with metaWidth 1000
                            // and margins left=right=top=50, bottom=250 gives canvasLeft 0.05,
                            // canvasWidth 1.1 and canvasHeight 1.5+0.05+0.25=1.8.
                            val canvasWidth = 1f + canvasLeft + canvasRight
                            val canvasHeight = 1f / sourceAspect + canvasTop + canvasBottom
                            // A non-positive size can only come from negative margins; the plain
                            // fit is used then.
                            if (canvasWidth <= 0f || canvasHeight <= 0f) {
                                computeFitRect(sourceAspect, viewportWidth, viewportHeight)
                            } else {
                                // Continuing the example: the canvas aspect is 1.1/1.8=0.611
                                // against a 1080x1920 viewport (0.5625). The canvas is wider, so
                                // canvasFitWidth=1080, canvasFitHeight=round(1080/0.611)=1767 and
                                // canvasFitTop=(1920-1767)/2=76 by integer division.
                                val wmCanvasAspect = canvasWidth / canvasHeight
                                val previewAspect = viewportWidth.toFloat() / viewportHeight.toFloat()
                                val canvasFitLeft: Int
                                val canvasFitTop: Int
                                val canvasFitWidth: Int
                                val canvasFitHeight: Int

                                if (wmCanvasAspect > previewAspect) {
                                    canvasFitWidth = viewportWidth
                                    canvasFitHeight = (viewportWidth / wmCanvasAspect).roundToInt().coerceAtLeast(1)
                                    canvasFitLeft = 0
                                    canvasFitTop = ((viewportHeight - canvasFitHeight) / 2).coerceAtLeast(0)
                                } else {
                                    canvasFitWidth = (viewportHeight * wmCanvasAspect).roundToInt().coerceAtLeast(1)
                                    canvasFitHeight = viewportHeight
                                    canvasFitLeft = ((viewportWidth - canvasFitWidth) / 2).coerceAtLeast(0)
                                    canvasFitTop = 0
                                }

                                // scale is the pixel size of one image width: 1080/1.1=981.8, so
                                // targetWidth=982 and targetHeightPx=982/0.667=1473. The image
                                // origin is then 0+round(982*0.05)=49 across and 76+49=125 down.
                                val scale = canvasFitWidth.toFloat() / canvasWidth
                                val targetWidth = scale.roundToInt().coerceAtLeast(1)
                                val targetHeight = targetWidth.toFloat() / sourceAspect
                                val targetHeightPx = targetHeight.roundToInt().coerceAtLeast(1)

                                // Offsets are normalized by the image width
                                PreviewDrawLayout(
                                    canvasFitLeft + (targetWidth * canvasLeft).roundToInt(),
                                    canvasFitTop + (targetWidth * canvasTop).roundToInt(),
                                    targetWidth,
                                    targetHeightPx
                                )
                            }
                        }
                    }
                } else {
                    // Without source dimensions the texture is stretched over the whole viewport.
                    PreviewDrawLayout(0, 0, viewportWidth, viewportHeight)
                }

                val targetFrame = outputTextureId
                val textureWidth = displayBuffer.frameBufferSize.width
                val textureHeight = displayBuffer.frameBufferSize.height
                val previewWidth = previewSize.width
                val previewHeight = previewSize.height

                // Draw texture manually into the computed layout rect
                val alignedLeft =  drawLayout.imageDrawLeft
                val alignedTop = drawLayout.imageDrawTop
                val alignedWidth =  drawLayout.imageDrawWidth
                val alignedHeight = drawLayout.imageDrawHeight

                val viewportWidth2 = previewWidth
                val viewportHeight2 = previewHeight
                val program = rgbRenderer

                // A zero-sized viewport or rectangle skips the draw, which also avoids dividing by
                // zero in the NDC maths.
                if (viewportWidth2 > 0 && viewportHeight2 > 0 && alignedWidth > 0 && alignedHeight > 0) {
                    // Calculate viewport-relative NDC coordinates from drawLayout bounds

                    val leftNdc = ((alignedLeft).toFloat() / viewportWidth2 * 2f - 1f)
                    // Maps pixel x from 0..viewport to -1..1; in the example, left 49 on 1080
                    // gives 49/1080*2-1=-0.909.
                    val rightNdc = (((alignedLeft + alignedWidth).toFloat()) / viewportWidth2 * 2f - 1f)

                    // Flip Y coordinates: in OpenGL, Y=-1 is bottom, Y=1 is top (standard convention)
                    // In our coordinate system, Y=0 is top, Y=max is bottom
                    val topNdc = 1f - (alignedTop.toFloat() / viewportHeight2 * 2f)
                    // In the example, top 125 on 1920 gives 1-125/1920*2=0.870, and bottom
                    // 125+1473=1598 gives -0.665.
                    val bottomNdc = 1f - ((alignedTop + alignedHeight).toFloat() / viewportHeight2 * 2f)

                    // Vertex order bottom-left, top-left, bottom-right, top-right forms two strip
                    // triangles covering the rectangle; program.texCoordBuffer is read in the same
                    // vertex order.
                    val vertices = floatArrayOf(
                        leftNdc, bottomNdc,  // bottom-left (in OpenGL, Y=-1 is bottom)
                        leftNdc, topNdc,     // top-left (in OpenGL, Y=1 is top)
                        rightNdc, bottomNdc, // bottom-right
                        rightNdc, topNdc     // top-right
                    )

                    // Client-side attribute arrays must be direct and in native byte order;
                    // position(0) makes GL read from the first float. A new buffer is allocated on
                    // every frame.
                    val vertexBuffer = ByteBuffer.allocateDirect(vertices.size * 4)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer()
                        .apply {
                            put(vertices)
                            position(0)
                        }

                    // Uses the rgbRenderer program's handles directly instead of ShaderQuad.draw,
                    // so these custom vertices replace its quad geometry.
                    GLES20.glUseProgram(program.program)
                    GLES20.glEnableVertexAttribArray(program.positionAttrib)
                    GLES20.glVertexAttribPointer(program.positionAttrib, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer)
                    GLES20.glEnableVertexAttribArray(program.texCoordAttrib)
                    GLES20.glVertexAttribPointer(
                        program.texCoordAttrib,
                        2,
                        GLES20.GL_FLOAT,
                        false,
                        0,
                        program.texCoordBuffer
                    )

                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
                    // Binds to unit 0, matching the sampler uniform set to 0 on the next line.
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, targetFrame)
                    GLES20.glUniform1i(program.textureUniform, 0)

                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

                    // Clean up vertex attributes (optional, but good practice)
                    GLES20.glDisableVertexAttribArray(program.positionAttrib)
                    GLES20.glDisableVertexAttribArray(program.texCoordAttrib)
                }

                // Render watermark overlay after the image
                // Use the actual aligned image drawing coordinates to match the actual drawn image size
                if (!isComparing) {
                    // Drawn after the image so it lands on top, using the same rectangle the image
                    // was drawn into plus the full preview size as its canvas.
                    val pendingPath = pendingImagePath
                    watermarkRenderer.setupEditorPhotoOverlay(
                        imagePath = pendingPath,
                        sourceBitmap = bitmap,
                        drawLayout.imageDrawWidth,
                        drawLayout.imageDrawHeight,
                        drawLayout.imageDrawLeft,
                        drawLayout.imageDrawTop,
                        canvasWidth = previewSize.width,
                        canvasHeight = previewSize.height,
                    )
                }
            }
            // Closes the stages opened in this frame and logs their timings.
            imageView.pool.endStage()
            imageView.pool.logStageTimings("ImageFilterGLSurfaceView")
        } else {
            // Also reached between loadImage and the end of the queued upload, while the texture
            // is not yet ready.
            RenderRegistry.logger.tag("ImageFilterGLSurfaceView").d("Skipping draw - no bitmap texture loaded (ID=$bitmapTextureId, loaded=$bitmapLoaded)")
        }
    }

    // Every size change releases all four framebuffers and builds fresh ones, so the effect chain
    // always matches the current surface.
    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        previewSize = Size(width, height)
        sourceBuffer?.release()
        sourceBuffer = null
        tempBuffer?.release()
        tempBuffer = null
        outputBuffer?.release()
        outputBuffer = null
        compareBuffer?.release()
        compareBuffer = null
        outputTextureId = 0
        // Odd sizes are rounded down to even: a 1081x1921 surface gets 1080x1920 buffers, while
        // previewSize and glViewport keep the full surface size.
        val bufferWidth = if (width % 2 == 0) width else width - 1
        val bufferHeight = if (height % 2 == 0) height else height - 1
        RenderRegistry.logger.tag("ImageFilterGLSurfaceView")
            .d("Image preview buffer resize: preview=${width}x$height, buffer=${bufferWidth}x$bufferHeight")

        sourceBuffer = STFrameBuffer(bufferWidth, bufferHeight)
        tempBuffer = STFrameBuffer(bufferWidth, bufferHeight)
        outputBuffer = STFrameBuffer(bufferWidth, bufferHeight)
        compareBuffer = STFrameBuffer(bufferWidth, bufferHeight)
        // Cleared after the rebuild so no texture belonging to a released buffer reaches the
        // screen pass.
        outputTextureId = 0

        GLES20.glViewport(0, 0, width, height)
        Log.d("ImageFilterGLSurfaceView", "Surface changed: ${width}x${height}")
    }

    // The order matters: shader programs first, then the effect engine, then the initialized flag,
    // then any pending image load.
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        RenderRegistry.logger.tag("ImageFilterGLSurfaceView").d("onSurfaceCreated called")
        // Don't set clear color here - we'll set it in onDrawFrame

        Matrix.setIdentityM(matrix, 0)

        // Clear any GL errors from initialization
        var error = GLES20.glGetError()
        // Drains every pending GL error flag so later glGetError checks see only errors raised
        // after this point.
        while (error != GLES20.GL_NO_ERROR) {
            error = GLES20.glGetError()
        }

        rgbRenderer.initProgram()
        oesRenderer.initProgram()
        effectEngine = EffectHelper(context, EffectMode.GPU_IMAGE)
        val initialFilter = filterName
        val effectInitialized = effectEngine!!.initializeEngine(initialFilter)

        // If engine initialization fails, the engine stays non-null and currentEffect stays as it
        // was, so frames still render, through the plain-copy path when that value is null.
        if (effectInitialized) {
            effectEngine!!.setEngineOption(0, false)
            val result = effectEngine?.prepareEffectResource()

            if (result == true && effectEngine?.checkInitialized() == true) {
                // "Original" maps to null, which makes onDrawFrame copy the bitmap without running
                // the engine.
                currentEffect = if (filterName != "Original") initialFilter else null
                RenderRegistry.logger.tag("ImageFilterGLSurfaceView").d("Initialized default effect: $currentEffect")
            } else {
                currentEffect = null
                RenderRegistry.logger.tag("ImageFilterGLSurfaceView").e("Failed to initialize effect: $currentEffect")
            }
        } else {
            RenderRegistry.logger.tag("ImageFilterGLSurfaceView").e("Failed to initialize EffectGpuAPI")
        }

        // Set whatever the engine outcome was, so drawing starts as soon as a texture is loaded.
        initialized = true
        RenderRegistry.logger.tag("ImageFilterGLSurfaceView").d("ImageRenderer initialized successfully")

        // Load pending image if it was queued before initialization
        pendingImagePath?.let { imagePath ->
            RenderRegistry.logger.tag("ImageFilterGLSurfaceView")
                .d("Loading pending image after initialization: $imagePath")
            // loadImage queues its texture upload onto this same GL thread, so the upload runs
            // after this callback returns.
            loadImage(imagePath)
        }
    }

    companion object {
        /** 在视图内按内容宽高比居中 fit，返回整数坐标与尺寸。 */
        fun computeFitRect(contentRatio: Float, viewWidth: Int, viewHeight: Int): PreviewDrawLayout {
            // Fits the content rectangle inside the view. For content wider than the view, 0.667
            // in 1080x1920 gives height round(1080/0.667)=1620 at top (1920-1620)/2=150. For
            // narrower content, 0.5 gives width 960 at left (1080-960)/2=60.
            return if (contentRatio > viewWidth.toFloat() / viewHeight.toFloat()) {
                val fittedHeight = (viewWidth / contentRatio).roundToInt().coerceAtLeast(1)
                PreviewDrawLayout(
                    0,
                    ((viewHeight - fittedHeight) / 2).coerceAtLeast(0),
                    viewWidth,
                    fittedHeight
                )
            } else {
                val fittedWidth = (viewHeight * contentRatio).roundToInt().coerceAtLeast(1)
                PreviewDrawLayout(
                    ((viewWidth - fittedWidth) / 2).coerceAtLeast(0),
                    0,
                    fittedWidth,
                    viewHeight
                )
            }
        }
    }
}
