/*
 * Runs a bitmap through an image-mode effects engine inside the offscreen GL context of a
 * GpuPictureFilter. initEngine has to succeed first, on the same thread that later calls
 * processBitmap; setEffect then chooses the effect file and its strength. All three methods are
 * synchronized on the instance and do nothing, or return null, until initialization has succeeded.
 */
package app.effect.image

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import app.device.GpuPictureFilter
import com.sensetime.renderlib.STFrameBuffer
import com.syvavan.stmobile.engine.STEffectsEngine
import com.syvavan.stmobile.engine.STRenderMode
import com.syvavan.stmobile.engine.glutils.STEffectsInput
import com.syvavan.stmobile.engine.glutils.STEffectsOutput
import com.syvavan.stmobile.model.STEffectTexture
import java.nio.ByteBuffer

/**
 * SenseAR CPU 模式：在离屏 EGL 上下文里用图片模式的 SenseAR 引擎处理位图
 */
class ImageFilterEngine(private val context: Context) {
    val lutEngine = STEffectsEngine()
    val renderer = GpuPictureFilter(context) // 只用它的 pbuffer 上下文
    var initialized = false

    /**
     * Makes the offscreen context current on the calling thread, where processBitmap must run too.
     */
    @Synchronized
    fun initEngine() {
        // A failed renderer setup leaves initialized false, so a later call tries again.
        if (initialized || !renderer.initialize()) return
        lutEngine.init(context.applicationContext, STRenderMode.IMAGE.mode)
        initialized = true
    }

    @Synchronized
    fun setEffect(path: String, strength: Float) {
        if (!initialized) return
        lutEngine.setBeauty(501, path)
        lutEngine.setBeautyStrength(501, strength)
    }

    /**
     * The filtered copy of [bitmap], or null when the engine is not ready or refuses the frame.
     */
    @Synchronized
    fun processBitmap(bitmap: Bitmap): Bitmap? {
        if (!initialized) return null
        val width = bitmap.width
        val height = bitmap.height
        val input = IntArray(1)
        GLES20.glGenTextures(1, input, 0)
        // The input texture and the target frame buffer are made per call and freed in finally, on
        // the early null returns too.
        val target = STFrameBuffer(width, height)
        try {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, input[0])
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
            val texture = STEffectTexture(input[0], width, height, 6)
            val output = STEffectsOutput(target.textureId, null, null)
            // A non-zero result from processTexture counts as a refused frame.
            if (lutEngine.processTexture(STEffectsInput(texture, null, 0, 0, false, false, 6), output) != 0) return null
            // The target is bound so glReadPixels reads the processed texture; the buffer holds 4
            // RGBA bytes per pixel, so 1920x1080 needs 8294400 bytes.
            target.bind()
            val pixels = ByteBuffer.allocateDirect(width * height * 4)
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
            target.unbind()
            if (GLES20.glGetError() != GLES20.GL_NO_ERROR) return null
            // rewind sets the read position back to 0 so the copy starts at the first pixel.
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { copyPixelsFromBuffer(pixels.rewind()) }
        } finally {
            target.release()
            GLES20.glDeleteTextures(1, input, 0)
        }
    }
}
