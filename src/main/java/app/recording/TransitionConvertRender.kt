/*
 * Copies a 2D input texture to an output size with an aspect-preserving centre crop and optional
 * horizontal or vertical mirroring. The constructor fixes the flip flags and seeds the vertex and
 * texture buffers. initialize, which is skipped once done, links a pass-through program and
 * creates one framebuffer. drawFrame does nothing until initialize has run. On each call it
 * rebuilds the crop coordinates through updateInputSize if a size changed, then renders either
 * into outputTexture through that framebuffer or into framebuffer 0. release deletes both GL
 * objects and clears the initialized flag. clearHorizontalFlip drops the horizontal flip and
 * forces the coordinates to be recomputed on the next draw.
 */
package app.recording

import android.opengl.GLES20
import app.device.MediaImageUtils
import app.logging.RenderRegistry
import com.sensetime.renderlib.GLUtil
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.Pair

class TransitionConvertRender constructor(horizontal: Boolean, vertical: Boolean) {

    /**
     * Only index 0 of this array is ever bound, matching framebufferCount of 1.
     */
    private var framebuffers: IntArray? = null
    private val framebufferCount = 1
    private var program = -1
    private var inputWidth = 0
    private var inputHeight = 0
    private var outputWidth = 0
    private var outputHeight = 0
    /**
     * When true, this forces updateInputSize to rebuild the coordinates even if all four sizes
     * match the stored ones. clearHorizontalFlip sets it.
     */
    private var sizeChanged = false
    private var initialized = false
    private var flipHorizontal: Boolean
    private var flipVertical: Boolean
    /**
     * 32 bytes hold 8 floats, that is four vertices of two components each.
     */
    private val vertexBuffer: FloatBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer()
    private val textureBuffer: FloatBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer()

    init {
        this.flipHorizontal = horizontal
        this.flipVertical = vertical
        vertexBuffer.put(MediaImageUtils.VERTEX_COORDS).position(0)
        // The flip flags route the x components (even indices) or the y components (odd indices)
        // through MediaImageUtils.oneIfZero. The buffer is overwritten by updateInputSize when the
        // first drawFrame passes a size that differs from the stored zeros.
        val textureCoords = MediaImageUtils.TEXTURE_COORDS.copyOf(8).let { tc ->
            if (flipHorizontal) {
                tc[0] = MediaImageUtils.oneIfZero(tc[0])
                tc[2] = MediaImageUtils.oneIfZero(tc[2])
                tc[4] = MediaImageUtils.oneIfZero(tc[4])
                tc[6] = MediaImageUtils.oneIfZero(tc[6])
            }
            if (flipVertical) {
                tc[1] = MediaImageUtils.oneIfZero(tc[1])
                tc[3] = MediaImageUtils.oneIfZero(tc[3])
                tc[5] = MediaImageUtils.oneIfZero(tc[5])
                tc[7] = MediaImageUtils.oneIfZero(tc[7])
            }
            tc
        }
        this.textureBuffer.put(textureCoords).position(0)
        RenderRegistry.helper.apply {
            setTag("TransitionConvert")
            log("flipHorizontal = $horizontal, flipVertical = $vertical")
        }
    }

    /**
     * The flag makes repeat calls no-ops until release resets it.
     */
    fun initialize() {
        if (!this.initialized) {
            // Both shaders pass coordinates and colour through unchanged. The sampler is a plain
            // sampler2D, so inputTexture must be a 2D texture, not an external one.
            program = GLUtil.loadProgram("attribute vec4 inputPosition;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    textureCoordinate = inputTextureCoordinate.xy;\n    gl_Position = inputPosition;\n}","precision mediump float;\nvarying vec2 textureCoordinate;\nuniform sampler2D inputTexture;\nvoid main (void) {\n   gl_FragColor = texture2D(inputTexture, textureCoordinate);\n}\n")
            val count = this.framebufferCount
            val generated = IntArray(count)
            this.framebuffers = generated
            GLES20.glGenFramebuffers(count, generated, 0)
            this.initialized = true
        }
    }

    /**
     * Passing outputTexture > 0 renders into that texture through framebuffers[0]; any other value
     * renders into framebuffer 0. Passing inputTexture = -1 skips binding an input texture.
     */
    fun drawFrame(
        inputTexture: Int,
        inWidth: Int,
        inHeight: Int,
        outWidth: Int,
        outHeight: Int,
        outputTexture: Int
    ) {
        if (this.initialized) {
            GLUtil.checkGLError("drawFrame start")
            // The capability enabled here is disabled again as the last step of the draw, so it
            // stays on only for this pass.
            GLES20.glBlendFunc(770, 771)
            GLES20.glEnable(3042)
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
            // This attaches outputTexture to framebuffers[0] before drawing, so the quad lands in
            // the caller's texture.
            if (outputTexture > 0) {
                GLES20.glBindTexture(3553, outputTexture)
                GLES20.glBindFramebuffer(36160, this.framebuffers!![0])
                GLES20.glFramebufferTexture2D(36160, 36064, 3553, outputTexture, 0)
            }

            // This runs before the attribute pointers are set, so they read coordinates that match
            // the current sizes.
            this.updateInputSize(inWidth, inHeight, outWidth, outHeight)
            GLES20.glUseProgram(this.program)
            val inputPositionAttribute = GLES20.glGetAttribLocation(this.program, "inputPosition")
            GLES20.glVertexAttribPointer(inputPositionAttribute, 2, 5126, false, 0, this.vertexBuffer)
            GLES20.glEnableVertexAttribArray(inputPositionAttribute)
            val inputTexCoordAttribute = GLES20.glGetAttribLocation(this.program, "inputTextureCoordinate")
            GLES20.glVertexAttribPointer(inputTexCoordAttribute, 2, 5126, false, 0, this.textureBuffer)
            GLES20.glEnableVertexAttribArray(inputTexCoordAttribute)
            val inputTextureUniform = GLES20.glGetUniformLocation(this.program, "inputTexture")
            if (inputTexture != -1) {
                GLES20.glActiveTexture(33984)
                GLES20.glBindTexture(3553, inputTexture)
                GLES20.glUniform1i(inputTextureUniform, 0)
            }

            if (outputTexture > 0) {
                GLES20.glBindFramebuffer(36160, this.framebuffers!![0])
            } else {
                GLES20.glBindFramebuffer(36160, 0)
            }
            // 16640 is GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT. This clears the framebuffer
            // just bound, the one drawn to, and not the caller's.
            GLES20.glClear(16640)

            // The viewport takes the output size. The crop from updateInputSize has already fitted
            // the input's aspect ratio to it.
            GLES20.glViewport(0, 0, outWidth, outHeight)
            GLES20.glDrawArrays(5, 0, 4)
            GLES20.glDisableVertexAttribArray(inputPositionAttribute)
            GLES20.glDisableVertexAttribArray(inputTexCoordAttribute)
            GLES20.glActiveTexture(33984)
            GLES20.glBindTexture(3553, 0)
            // This restores framebuffer 0 and program 0, so later GL work on the context is not
            // redirected into outputTexture.
            GLES20.glBindFramebuffer(36160, 0)
            GLES20.glUseProgram(0)
            GLUtil.checkGLError("drawFrame end")
            GLES20.glDisable(3042)
        }
    }

    /**
     * Clearing initialized first makes drawFrame a no-op afterwards, and lets initialize create
     * fresh GL objects.
     */
    fun release() {
        this.initialized = false
        if (this.program >= 0) {
            GLES20.glDeleteProgram(this.program)
            this.program = -1
        }

        val framebuffers = this.framebuffers
        if (framebuffers != null) {
            GLES20.glDeleteFramebuffers(this.framebufferCount, framebuffers, 0)
            this.framebuffers = null
        }
    }

    private fun updateInputSize(inW: Int, inH: Int, outW: Int, outH: Int) {
        // Example: with in 1920×1080 (ratio 1.778) and out 1080×1080 (ratio 1.0), ratio1 > ratio2
        // gives scaleX = 0.5625 and scaleY = 1. Then offsetX = 0.21875 and right = 0.78125, so
        // only the centre 56.25% of the width is sampled.
        if (sizeChanged || inW != this.inputWidth || inH != this.inputHeight || outW != this.outputWidth || outH != this.outputHeight) {
            this.sizeChanged = false
            this.inputWidth = inW
            this.inputHeight = inH
            this.outputWidth = outW
            this.outputHeight = outH
            // 输入宽高比
            val ratio1 = inW.toFloat() / inH.toFloat()
            // 输出宽高比
            val ratio2 = outW.toFloat() / outH.toFloat()
            RenderRegistry.helper.apply {
                setTag("TransitionConvert")
                log("updateInputSize in=${inW}×$inH  out=${outW}×$outH  ratio=$ratio1/$ratio2")
            }
            // 按宽高比居中裁剪纹理坐标
            val (scaleX, scaleY) = if (ratio1 > ratio2) {
                Pair(ratio2 / ratio1, 1.0f)
            } else {
                Pair(1.0f, ratio1 / ratio2)
            }
            // The offsets centre the window: half of the dropped range is taken from each side.
            val offsetX = (1.0f - scaleX) * 0.5f
            val offsetY = (1.0f - scaleY) * 0.5f
            val right = scaleX + offsetX
            val top = scaleY + offsetY
            val texCoords = floatArrayOf(offsetX, offsetY, right, offsetY, offsetX, top, right, top)

            // The mapping x → right − (x − offsetX) swaps offsetX and right. This mirrors the
            // image inside the crop window instead of across the full texture.
            if (this.flipHorizontal) {
                for (index in 0 until 4) {
                    val position = index * 2
                    texCoords[position] = right - (texCoords[position] - offsetX)
                }
            }

            if (this.flipVertical) {
                for (index in 0 until 4) {
                    val position = index * 2 + 1
                    texCoords[position] = top - (texCoords[position] - offsetY)
                }
            }

            // clear() resets position and limit before the fixed full-screen quad is rewritten,
            // and position(0) rewinds the buffer for GL.
            vertexBuffer.clear()
            vertexBuffer.put(floatArrayOf(-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f)).position(0)
            textureBuffer.clear()
            textureBuffer.put(texCoords).position(0)
        }
    }

    companion object {
        @JvmStatic
        fun clearHorizontalFlip(convert: TransitionConvertRender) {
            // This acts only when horizontal flip is on, and the vertical flag keeps its value.
            // Setting sizeChanged makes the next drawFrame recompute the coordinates even when the
            // sizes are unchanged.
            val vertical = convert.flipVertical
            if (convert.flipHorizontal) {
                convert.flipHorizontal = false
                convert.flipVertical = vertical
                convert.sizeChanged = true
                RenderRegistry.helper.apply {
                    setTag("TransitionConvert")
                    log("flipHorizontal2 = false, flipVertical2 = $vertical")
                }
            }
        }
    }
}
