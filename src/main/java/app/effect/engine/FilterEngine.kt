package app.effect.engine

import android.graphics.Bitmap
import java.nio.ByteBuffer

/**
 * 滤镜引擎接口，由 KApiFilterEngine 和 SenseArFilterEngine 实现
 */
interface FilterEngine {
    fun initEngine(enablePerformanceMonitoring: Boolean): Boolean

    fun initEffects(): Boolean

    fun initColorCorrectRender(texture: Int, isWideAngle: Boolean): Boolean

    fun applyFilter(filterName: String): Boolean

    fun setStrength(strength: Float): Boolean

    fun setCorrectColorStrength(strength: Float): Boolean

    fun updateColorCorrect(): Boolean

    fun preProcessColorCorrect(
        pixelData: ByteBuffer,
        width: Int,
        height: Int,
        pixelStride: Int,
        rotationDegrees: Float
    ): Boolean

    fun applyEffect(
        inputTexture: Int,
        width: Int,
        height: Int,
        outputTexture: Int,
        afterDeformTexture: Int,
        isNeedMirror: Boolean,
        mirrorVertical: Boolean
    ): Int

    fun renderBorder(inputTexture: Int, width: Int, height: Int, afterLutTexture: Int, outputTexture: Int): Int

    fun renderColorCorrect(
        viewportX: Int,
        viewportY: Int,
        viewportWidth: Int,
        viewportHeight: Int,
        outputWidth: Float,
        fboPackedXY: Int,
        afterBorderTexture: Int,
        outputTexture: Int
    ): Boolean

    /**
     * Dive pass: the colour correction at [strength] drawn from [inputTexture] into [outputTexture]
     * of the bound frame buffer [fboId]; the correction is re-measured every [frameInterval] frames.
     * Engines without the pass draw nothing and return false.
     */
    fun renderDiveEffect(
        inputTexture: Int,
        width: Int,
        height: Int,
        frameInterval: Int,
        strength: Float,
        fboId: Int,
        outputTexture: Int,
        frameIndex: Int
    ): Boolean = false

    fun processCpuBitmap(bitmap: Bitmap): Bitmap?

    fun isInitialized(): Boolean

    fun release()
}
