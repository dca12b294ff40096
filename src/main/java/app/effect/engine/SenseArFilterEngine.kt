/*
 * Implements FilterEngine by sending each call to one of two backends, chosen by the constructor's
 * mode: an ImageFilterEngine that processes bitmaps on the CPU, or an STEffectsEngine that
 * processes textures on the GPU. initEngine must run first. It checks the local license, builds
 * the backend, and in GPU mode records init success in gpuReady, which every GPU path tests.
 * applyFilter turns a filter name into a file under the external cache directory and stores it in
 * currentPath, so initEffects and setStrength can reapply it with the stored strength. release
 * tears down both backends and resets the shared state.
 */
package app.effect.engine

import android.content.Context
import android.graphics.Bitmap
import app.device.MediaImageUtils
import app.effect.image.ImageFilterEngine
import app.logging.RenderRegistry as LogHelper
import com.syvavan.stmobile.engine.STEffectsEngine
import com.syvavan.stmobile.engine.STLicenseUtils
import com.syvavan.stmobile.engine.STRenderMode
import com.syvavan.stmobile.engine.STTextureFormat
import com.syvavan.stmobile.engine.glutils.STEffectsInput
import com.syvavan.stmobile.engine.glutils.STEffectsOutput
import com.syvavan.stmobile.model.STEffectTexture
import com.melravel.reefcolor.utils.EffectMode
import java.io.File
import java.nio.ByteBuffer

/**
 * SenseAR渲染引擎实现
 * 支持CPU和GPU双模式渲染
 */
class SenseArFilterEngine(
    private val context: Context, private val mode: EffectMode
) : FilterEngine {
    /**
     * Built only in CPU mode by initEngine, and null again after release; processCpuBitmap returns
     * its input unchanged while this is null.
     */
    private var imageEngine: ImageFilterEngine? = null // 用于CPU模式
    /**
     * Built only in GPU mode; applyEffect passes the input texture through while this is null.
     */
    private var gpuEngine: STEffectsEngine? = null // 用于GPU模式
    /**
     * Guards every GPU call: if init returned nonzero, gpuEngine is non-null but stays unused
     * because this remains false.
     */
    private var gpuReady = false // GPU模式是否已完成初始化
    /**
     * The last path handed out by applyFilter; initEffects and setStrength reapply it, and both
     * skip the backend while it is null.
     */
    private var currentPath: String? = null
    /**
     * Kept in 0..1 by setStrength and reset to 1 by release.
     */
    private var strength: Float = 1.0f
    /**
     * Starts empty and is filled only by prepareFilterFile, which applyFilter calls before reading
     * it.
     */
    private var filterPath = ""
    /**
     * initEngine appends the mode to this on every call, e.g. "SenseArFilterEngine_CPU", so a
     * second call adds a second suffix.
     */
    private var logTag = "SenseArFilterEngine"

    /**
     * Returns false if anything throws, or if GPU init returns nonzero; isImage matters only in
     * GPU mode.
     */
    override fun initEngine(isImage: Boolean): Boolean {
        val mode = this.mode
        val context = this.context
        try {
            // 授权
            val checkLicenseFromLocal = STLicenseUtils.checkLicenseFromLocal(context.applicationContext)
            LogHelper.tag(logTag)
            LogHelper.d("checkLicenseFromLocal ret = $checkLicenseFromLocal")
            logTag = "$logTag" + "_$mode"
            if (mode == EffectMode.CPU) {
                // CPU模式：使用ImageFilterEngine
                LogHelper.tag(logTag)
                LogHelper.d("ImageFilterEngine")
                this.imageEngine = ImageFilterEngine(context)
                LogHelper.tag(logTag)
                LogHelper.d("ImageFilterEngine2")
                this.imageEngine?.initEngine()
                LogHelper.tag(logTag)
                LogHelper.d("ImageFilterEngine3")
            } else {
                this.gpuEngine = STEffectsEngine()
                LogHelper.tag(logTag)
                LogHelper.d("SenseAR滤镜引擎1")
                // A still-image caller gets STRenderMode.IMAGE, anything else PREVIEW, and only
                // the numeric mode is passed to init.
                val createMode = (if (isImage) STRenderMode.IMAGE else STRenderMode.PREVIEW).mode
                val ret = this.gpuEngine?.init(context.applicationContext, createMode)
                // gpuReady becomes true only when init returns 0; otherwise initEngine returns false.
                this.gpuReady = ret == 0
                if (!this.gpuReady) {
                    LogHelper.tag(logTag)
                    LogHelper.e("SenseAR滤镜引擎初始化失败 ret = $ret")
                    return false
                }
                LogHelper.tag(logTag)
                LogHelper.d("SenseAR滤镜引擎2 ret = $ret")
                LogHelper.tag(logTag)
                LogHelper.d("SenseAR滤镜引擎初始化成功 (GPU + Image)")
            }

            return true
        } catch (e: Exception) {
            LogHelper.tag(logTag)
            LogHelper.e("SenseAR滤镜引擎初始化失败: ${e.message}")
            return false
        }
    }

    /**
     * The caller always gets a non-null Bitmap: the input itself whenever the CPU engine is
     * absent, returns null, or throws.
     */
    override fun processCpuBitmap(bitmap: Bitmap): Bitmap {
        try {
            LogHelper.tag(logTag)
            LogHelper.d("processBitmap bitmap = $bitmap imageFilterEngine = $imageEngine ${Thread.currentThread()}")
            imageEngine?.let { engine ->
                val result = engine.processBitmap(bitmap)
                if (result != null) {
                    LogHelper.tag(logTag)
                    LogHelper.d("SenseAR处理位图成功")
                    return result
                } else {
                    LogHelper.tag(logTag)
                    LogHelper.w("SenseAR处理位图返回null，返回原图")
                    return bitmap
                }
            } ?: run {
                LogHelper.tag(logTag)
                LogHelper.w("SenseAR引擎未初始化或位图为空")
                return bitmap
            }
        } catch (e: Exception) {
            LogHelper.tag(logTag)
            LogHelper.e("SenseAR处理位图失败: ${e.message}")
            return bitmap
        }
    }

    /**
     * Returns true in GPU mode even before gpuReady is set: only the path is stored, and
     * initEffects can push it to the engine after init succeeds.
     */
    override fun applyFilter(name: String): Boolean {
        return try {
            // 根据滤镜名称控制滤镜文件
            prepareFilterFile(name)
            // Used only for the existence and size check in the CPU log line.
            var file = File(filterPath)
            currentPath = filterPath
            if (mode == EffectMode.CPU) {
                LogHelper.tag(logTag)
                LogHelper.d("SenseAR设置效果资源1 file exist = ${file.exists()}  file size = ${file.length()}")
                // A null imageEngine makes this a silent no-op while the method still reports
                // success.
                imageEngine?.setEffect(filterPath, strength)
            } else if (gpuReady) {
                LogHelper.tag(logTag)
                LogHelper.d("SenseAR设置效果资源2")
                // The same id, 501, is used here and in every setBeautyStrength call in this
                // class, so later strength changes reach the effect loaded here.
                gpuEngine?.setBeauty(501, filterPath)
                LogHelper.tag(logTag)
                LogHelper.d("SenseAR设置效果资源3")
                gpuEngine?.setBeautyStrength(501, strength)
            }
            LogHelper.tag(logTag)
            LogHelper.d("SenseAR设置效果资源成功: ${filterPath}")
            true
        } catch (e: Exception) {
            LogHelper.tag(logTag)
            LogHelper.e("SenseAR设置效果资源失败: ${e.message}")
            false
        }
    }

    /**
     * Returns false only when no filter has been applied since construction or release, or when a
     * backend call throws.
     */
    override fun initEffects(): Boolean {
        return try {
            currentPath?.let { path ->
                if (mode == EffectMode.CPU) {
                    imageEngine?.setEffect(path, strength)
                } else if (gpuReady) {
                    gpuEngine?.setBeauty(501, path)
                    gpuEngine?.setBeautyStrength(501, strength)
                }
                LogHelper.tag(logTag)
                LogHelper.d("SenseAR初始化效果成功，滤镜: $currentPath, 强度: $strength")
                true
            } ?: run {
                LogHelper.tag(logTag)
                LogHelper.w("SenseAR初始化效果失败：滤镜路径为空")
                false
            }
        } catch (e: Exception) {
            LogHelper.tag(logTag)
            LogHelper.e("SenseAR初始化效果失败: ${e.message}")
            false
        }
    }

    /**
     * On success, returns whatever texture id the engine leaves in output; when the engine is not
     * ready or throws, returns the input textureId so the caller can keep the unfiltered frame.
     */
    override fun applyEffect(
        textureId: Int,
        textureW: Int,
        textureH: Int,
        rotation: Int,
        targetTextureId: Int,
        isMirror: Boolean,
        isOes: Boolean
    ): Int {
        try {
            gpuEngine?.let { engine ->
                if (!gpuReady) {
                    LogHelper.tag(logTag)
                    LogHelper.w("SenseAR GPU引擎未初始化")
                    return textureId
                }

                // 确保纹理尺寸为偶数
                val adjustedWidth = if (textureW % 2 != 0) textureW - 1 else textureW
                val adjustedHeight = if (textureH % 2 != 0) textureH - 1 else textureH

                val inTex = STEffectTexture(
                    textureId,
                    adjustedWidth,
                    adjustedHeight,
                    if (isOes) STTextureFormat.FORMAT_TEXTURE_OES.format else 6
                )
                val input = STEffectsInput(
                    inTex,
                    null,
                    rotation,
                    rotation,
                    isMirror,
                    false,
                    if (isOes) 0 else 6
                )
                // The engine renders into targetTextureId; the method returns output.textureId,
                // read back after processTexture.
                val output = STEffectsOutput(targetTextureId, null, null)
                System.nanoTime()
                engine.processTexture(input, output)
                return output.textureId
            } ?: run {
                LogHelper.tag(logTag)
                LogHelper.w("SenseAR GPU引擎未初始化")
                return textureId
            }
        } catch (e: Exception) {
            LogHelper.tag(logTag)
            LogHelper.e("SenseAR GPU纹理处理失败: ${e.message}")
            return textureId
        }
    }

    override fun renderBorder(
        textureId: Int, textureW: Int, textureH: Int, rotation: Int, targetTextureId: Int
    ): Int {
        // 透传：直接返回原始纹理ID
        return textureId
    }

    override fun preProcessColorCorrect(
        buffer: ByteBuffer, width: Int, height: Int, stride: Int, strength: Float
    ): Boolean {
        LogHelper.tag(logTag)
        LogHelper.d("SenseAR不支持ByteBuffer颜色校正预处理，请使用Bitmap处理流程")
        return false
    }

    override fun renderColorCorrect(
        sourceTextureId: Int,
        width: Int,
        height: Int,
        rotation: Int,
        strength: Float,
        targetWidth: Int,
        targetHeight: Int,
        targetTextureId: Int
    ): Boolean {
        LogHelper.tag(logTag)
        LogHelper.d("SenseAR不支持纹理级别的颜色校正，请使用滤镜模型")
        return false
    }

    /**
     * Color-correction intensity and filter strength share one stored value, with the same
     * clamping.
     */
    override fun setCorrectColorStrength(intensity: Float): Boolean {
        return setStrength(intensity)
    }

    /**
     * Clamps the value, e.g. 1.4 becomes 1.0 and -0.2 becomes 0.0. The CPU effect is reapplied
     * only when a path exists, while the GPU strength is set whenever gpuReady is true, even with
     * no filter loaded.
     */
    override fun setStrength(strength: Float): Boolean {
        return try {
            this.strength = strength.coerceIn(0.0f, 1.0f)
            currentPath?.let { path ->
                imageEngine?.setEffect(path, this.strength)
            }
            if (gpuReady) {
                gpuEngine?.setBeautyStrength(501, this.strength)
            }
            LogHelper.tag(logTag)
            LogHelper.d("SenseAR设置效果强度成功: ${this.strength}")
            true
        } catch (e: Exception) {
            LogHelper.tag(logTag)
            LogHelper.e("SenseAR设置效果强度失败: ${e.message}")
            false
        }
    }

    /**
     * In CPU mode this is true once the engine object exists, whatever its own initEngine did; in
     * GPU mode it follows init's return code.
     */
    override fun isInitialized(): Boolean {
        return when (mode) {
            EffectMode.CPU -> imageEngine != null
            else -> gpuReady
        }
    }

    override fun updateColorCorrect(): Boolean {
        LogHelper.tag(logTag)
        LogHelper.d("SenseAR不支持独立的红蓝调整，请使用相应的滤镜模型")
        return false
    }

    /**
     * Unlike the other color-correction methods here, this one reports true, so callers carry on
     * as if setup succeeded.
     */
    override fun initColorCorrectRender(targetTextureId: Int, srcWithDeLut: Boolean): Boolean {
        // SenseAR通过滤镜实现颜色调整，不需要单独的颜色校正渲染
        LogHelper.tag(logTag)
        LogHelper.d("SenseAR不支持独立的颜色校正渲染，颜色调整通过滤镜实现")
        return true
    }

    /**
     * The CPU backend's LUT engine and renderer are freed while holding its monitor, and only if
     * its initialized flag is set; the flag is then cleared.
     */
    override fun release() {
        try {
            imageEngine?.let { engine ->
                synchronized(engine) {
                    if (engine.initialized) {
                        engine.lutEngine.release()
                        engine.renderer.release()
                        engine.initialized = false
                    }
                }
            }
            imageEngine = null
            gpuEngine?.release()
            gpuEngine = null
            gpuReady = false
            // With currentPath cleared, initEffects fails until applyFilter runs again.
            currentPath = null
            strength = 1.0f

            LogHelper.tag(logTag)
            LogHelper.d("SenseAR滤镜引擎资源释放完成 (GPU + Image)")
        } catch (e: Exception) {
            LogHelper.tag(logTag)
            LogHelper.e("SenseAR释放资源失败: ${e.message}")
        }
    }

    /**
     * Builds "<externalCacheDir>/filter/<resource>", e.g. resource "a.model" gives
     * ".../filter/a.model". A missing config makes the last part "null", and a null cache dir
     * makes the path start with "null". It then copies the "filter" assets into that same cache
     * folder.
     */
    fun prepareFilterFile(filterName: String) {
        val separator = File.separator
        val info = LutLoader.getFilterConfig(filterName)
        val filterPathTemp = "filter" + separator + info?.resource
        this.filterPath = "${this.context.externalCacheDir?.absolutePath}$separator$filterPathTemp"
        MediaImageUtils.copyAssetsDirectory(
            this.context, "filter", (this.context.externalCacheDir?.absolutePath + separator) + "filter"
        )
    }
}
