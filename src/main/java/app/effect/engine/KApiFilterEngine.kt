/*
 * Wraps one native effect API, created for the CPU or GPU mode given at construction, behind the
 * FilterEngine calls. initEngine must succeed first: it creates the API object and sets the flag
 * that the public processing methods check before acting. applyFilter runs loadFilterResources,
 * which copies a filter's asset folder and optional border folder into the external cache and
 * resolves the effect file from content.json, then hands those paths to the API. Per-frame GPU
 * calls pass texture ids through. Most methods catch exceptions, log them and return a failure
 * value or the untouched input.
 */
package app.effect.engine

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import app.device.MediaImageUtils
import app.logging.RenderRegistry
import app.ui.callbacks.FilterRegistry
import com.sensetime.renderlib.EffectCpuAPI
import com.sensetime.renderlib.EffectGpuAPI
import com.melravel.reefcolor.utils.EffectMode
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.ByteBuffer
import org.json.JSONException
import org.json.JSONObject

/**
 * KAPI滤镜引擎实现
 */
class KApiFilterEngine(
    private val context: Context,
    private val mode: EffectMode
) : FilterEngine {
    
    /**
     * At most one of these is non-null, chosen by mode in initEngine, so each ?. call on the other
     * one is skipped; release sets both back to null.
     */
    private var gpuApi: EffectGpuAPI? = null
    private var cpuApi: EffectCpuAPI? = null
    /**
     * True only after initEngine returns true and until release completes; while false, methods
     * return false, null or the input texture without touching either API.
     */
    private var initialized = false
    
    /**
     * Effect file path set by loadFilterResources and passed to setupResource by applyFilter;
     * empty when content.json is missing or cannot be read.
     */
    private var resourcePath: String = ""
    /**
     * Local border folder of the last applied filter, or empty; applyFilter compares it with the
     * new value to decide whether to delete the border and set it again.
     */
    private var borderPath: String = ""
    
    /**
     * 加载滤镜资源
     * 复制滤镜和边框资源到本地沙盒，并解析效果文件路径
     */
    private fun loadFilterResources(filterName: String) {
        // 获取LUT资源文件名
        val preset = LutLoader.getFilterConfig(filterName)
        val filterResource = preset?.resource
        
        // 获取边框资源文件路径
        val borderResource = FilterRegistry.getBorderResource(filterName)
        
        val assetFolder = "${filterResource.toString()}"
        // For example, resource "lut_a" gives asset folder "lut_a" and local folder
        // "<externalCacheDir>/lut_a", the same relative name under the cache directory.
        val localFolder = "${context.externalCacheDir?.absolutePath}${File.separator}$assetFolder"
        
        // 复制文件夹到本地沙盒
        MediaImageUtils.copyAssetsDirectory(context, assetFolder, localFolder)
        val filePath = localFolder + File.separator + "content.json"
        val file = if (filePath.isNotBlank()) File(filePath) else null
        // content.json is read only when it exists as a regular file; when it is missing or
        // reading throws IOException, contentstr stays null, no effect file is chosen and
        // resourcePath becomes empty.
        val contentstr: String? = if (file != null && file.exists() && file.isFile) {
            try {
                BufferedReader(InputStreamReader(FileInputStream(file), "utf-8")).use { reader ->
                    val builder = StringBuilder(file.length().toInt())
                    // Joins lines with '\n' and adds none after the last line; readLine also
                    // strips "\r\n", so CRLF files come out with plain '\n'.
                    var first = true
                    while (true) {
                        val line = reader.readLine() ?: break
                        if (first) {
                            first = false
                        } else {
                            builder.append('\n')
                        }
                        builder.append(line)
                    }
                    builder.toString()
                }
            } catch (e: IOException) {
                Log.e("FileUtils", "Error reading file: ${file.path}", e)
                null
            }
        } else {
            null
        }
        
        // json->effect->preview/default/shooting->path
        var jsonPath: String? = null
        
        // 获取素材的文件路径，相对路径需要加在根目录上
        if (contentstr != null) {
            try {
                val json = JSONObject(contentstr)
                val jsonEffect = json.getJSONObject("effect")
                val previewName = jsonEffect.optString("preview")
                // The first non-empty key among preview, default and shooting under "effect" wins,
                // else "effect_content.json"; for example,
                // {"effect":{"preview":"","default":"d.json"}} resolves to "<localFolder>/d.json".
                val useFileName = when {
                    previewName.isNotEmpty() -> jsonEffect.getString("preview")
                    jsonEffect.optString("default").isNotEmpty() -> jsonEffect.getString("default")
                    jsonEffect.optString("shooting").isNotEmpty() -> jsonEffect.getString("shooting")
                    else -> "effect_content.json"
                }
                jsonPath = localFolder + File.separator + useFileName
            } catch (e: JSONException) {
                // Reached when content.json is not valid JSON or lacks an "effect" object, falling
                // back to the same default file name.
                jsonPath = localFolder + File.separator + "effect_content.json"
                e.printStackTrace()
            }
        }
        
        // 设置资源路径
        resourcePath = jsonPath ?: ""
        
        // 处理边框资源
        if (borderResource.isNotEmpty()) {
            // Copied like the filter folder; the folder itself, not a file inside it, becomes
            // borderPath.
            val borderFolder = "${context.externalCacheDir?.absolutePath}${File.separator}$borderResource"
            MediaImageUtils.copyAssetsDirectory(context, borderResource, borderFolder)
            
            borderPath = borderFolder
        } else {
            borderPath = ""
        }
        
        RenderRegistry.helper.debug("KAPI安装滤镜和边框成功: $filterName $filterResource $borderResource $resourcePath $borderPath")
    }
    
    /**
     * Creates only the API for the configured mode; Throwable is caught, so Errors from the
     * constructor as well as exceptions leave initialized false and return false.
     */
    override fun initEngine(enablePerformanceMonitoring: Boolean): Boolean {
        return try {
            if (mode == EffectMode.CPU) {
                // 只调用EffectCpuAPI(context) 一次性初始化引擎
                cpuApi = EffectCpuAPI(context)
            } else {
                // 只调用EffectGpuAPI(context) 一次性初始化引擎
                gpuApi = EffectGpuAPI(context)
            }
            initialized = true
            RenderRegistry.helper.tag("KApiFilterEngine")
            RenderRegistry.helper.debug("KAPI滤镜引擎初始化成功")
            true
        } catch (e: Throwable) {
            RenderRegistry.helper.tag("KApiFilterEngine")
            RenderRegistry.helper.error("KAPI滤镜引擎初始化失败: ${e.message}")
            initialized = false
            false
        }
    }
    
    /**
     * Must follow a successful initEngine; calls init on whichever API exists, and true means only
     * that neither call threw.
     */
    override fun initEffects(): Boolean {
        if (!initialized) {
            return false
        }
        
        return try {
            gpuApi?.init()
            cpuApi?.init()
            RenderRegistry.helper.tag("KApiFilterEngine")
            RenderRegistry.helper.debug("KAPI初始化效果成功")
            true
        } catch (e: Exception) {
            RenderRegistry.helper.tag("KApiFilterEngine")
            RenderRegistry.helper.error("KAPI初始化效果失败: ${e.message}")
            false
        }
    }
    
    /**
     * Same pattern: the null API is skipped, and true means only that no exception was thrown.
     */
    override fun initColorCorrectRender(texture: Int, isWideAngle: Boolean): Boolean {
        if (!initialized) {
            return false
        }
        
        return try {
            gpuApi?.initColorCorrectRender(texture, isWideAngle)
            cpuApi?.initColorCorrectRender(texture, isWideAngle)
            true
        } catch (e: Exception) {
            RenderRegistry.helper.tag("KApiFilterEngine")
            RenderRegistry.helper.error("KAPI初始化颜色校正渲染失败: ${e.message}")
            false
        }
    }
    
    /**
     * Order matters: remember the old border, load resources (which overwrite resourcePath and
     * borderPath), update the border, then call setupResource.
     */
    override fun applyFilter(filterName: String): Boolean {
        if (!initialized) {
            return false
        }
        
        return try {
            val oldborder = borderPath ?: ""
            loadFilterResources(filterName!!)

            // Cases: "" to "" skips; "" to B sets B; A to "" deletes A; A to A or A to B deletes
            // and then sets again, so a border is re-fitted even when it is unchanged.
            if(borderPath != oldborder || (borderPath.isNotEmpty() && oldborder.isNotEmpty())){
                if (oldborder.isNotEmpty()) {
                    gpuApi?.deleteBorder()
                    cpuApi?.deleteBorder()
                }
                if (borderPath.isNotEmpty()) {
                    val ret1 = gpuApi?.setBorderFitting(borderPath)
                    val ret2 = cpuApi?.setBorderFitting(borderPath)
                    RenderRegistry.helper.tag("KApiFilterEngine")
                    RenderRegistry.helper.debug("KAPI设置边框: $filterName borderPath=$borderPath oldborder=$oldborder ret1=$ret1 ret2=$ret2")
                }
            }

            // Called even when resourcePath is empty.
            gpuApi?.setupResource(resourcePath)
            cpuApi?.setupResource(resourcePath)
            
            RenderRegistry.helper.tag("KApiFilterEngine")
            RenderRegistry.helper.debug("KAPI设置效果资源成功: mode = ${mode} ${filterName} borderPath = ${borderPath} oldborder = ${oldborder}")
            true
        } catch (e: Exception) {
            RenderRegistry.helper.tag("KApiFilterEngine")
            RenderRegistry.helper.error("KAPI设置效果资源失败: ${e.message}")
            false
        }
    }
    override fun setStrength(strength: Float): Boolean {
        if (!initialized) {
            return false
        }
        
        return try {
            gpuApi?.setStrength(strength)
            cpuApi?.setStrength(strength)
            true
        } catch (e: Exception) {
            RenderRegistry.helper.tag("KApiFilterEngine")
            RenderRegistry.helper.error("KAPI设置效果强度失败: ${e.message}")
            false
        }
    }
    
    /**
     * GPU-only from here on: in CPU mode gpuApi is null, so this call and the similar ones below
     * do nothing yet still report success.
     */
    override fun setCorrectColorStrength(strength: Float): Boolean {
        if (!initialized) {
            return false
        }
        
        return try {
            gpuApi?.updateCorrectColorStrength(strength)
            true
        } catch (e: Exception) {
            RenderRegistry.helper.tag("KApiFilterEngine")
            RenderRegistry.helper.error("KAPI更新颜色校正强度失败: ${e.message}")
            false
        }
    }
    
    override fun updateColorCorrect(): Boolean {
        if (!initialized) {
            return false
        }
        
        return try {
            // Fixed arguments; renderDiveEffect makes the same call with the caller's interval and
            // strength instead.
            gpuApi?.updateColorCorrectAdjust(60, 0.9f)
            true
        } catch (e: Exception) {
            RenderRegistry.helper.tag("KApiFilterEngine")
            RenderRegistry.helper.error("KAPI更新颜色校正调整失败: ${e.message}")
            false
        }
    }
    
    override fun preProcessColorCorrect(
        pixelData: ByteBuffer,
        width: Int,
        height: Int,
        pixelStride: Int,
        rotationDegrees: Float
    ): Boolean {
        if (!initialized) {
            return false
        }
        
        return try {
            gpuApi?.colorCorrectPreProcessFrame(pixelData, width, height, pixelStride, rotationDegrees)
            true
        } catch (e: Exception) {
            RenderRegistry.helper.tag("KApiFilterEngine")
            RenderRegistry.helper.error("KAPI颜色校正预处理失败: ${e.message}")
            false
        }
    }
    
    override fun applyEffect(
        inputTexture: Int,
        width: Int,
        height: Int,
        outputTexture: Int,
        afterDeformTexture: Int,
        isNeedMirror: Boolean,
        mirrorVertical: Boolean
    ): Int {
        if (!initialized) {
            return inputTexture // 返回原始纹理
        }
        
        return try {
            // The result lands in afterDeformTexture, which is returned rather than outputTexture,
            // so callers chain that id; in CPU mode nothing is drawn and afterDeformTexture is
            // still returned.
            gpuApi?.process(inputTexture, width, height, outputTexture, afterDeformTexture)
            // 返回应用效果后的纹理ID
            afterDeformTexture
        } catch (e: Exception) {
            RenderRegistry.helper.tag("KApiFilterEngine")
            RenderRegistry.helper.error("KAPI应用效果失败: ${e.message}")
            inputTexture // 失败时返回原始纹理
        }
    }
    
    override fun renderBorder(
        inputTexture: Int,
        width: Int,
        height: Int,
        afterLutTexture: Int,
        outputTexture: Int
    ): Int {
        if (!initialized) {
            return inputTexture // 返回原始纹理
        }
        
        return try {
            // Here outputTexture is the returned id; on failure the caller gets inputTexture back
            // and can keep drawing with it.
            gpuApi?.renderBorderTexture(inputTexture, width, height, afterLutTexture, outputTexture)
            // 返回应用效果后的纹理ID
            outputTexture
        } catch (e: Exception) {
            RenderRegistry.helper.tag("KApiFilterEngine")
            RenderRegistry.helper.error("KAPI应用效果失败: ${e.message}")
            inputTexture // 失败时返回原始纹理
        }
    }
    
    override fun renderColorCorrect(
        viewportX: Int,
        viewportY: Int,
        viewportWidth: Int,
        viewportHeight: Int,
        outputWidth: Float,
        fboPackedXY: Int,
        afterBorderTexture: Int,
        outputTexture: Int
    ): Boolean {
        if (!initialized) {
            return false
        }
        
        return try {
            gpuApi?.renderColorCorrect(
                viewportX,
                viewportY,
                viewportWidth,
                viewportHeight,
                outputWidth,
                fboPackedXY,
                afterBorderTexture,
                outputTexture
            )
            true
        } catch (e: Exception) {
            RenderRegistry.helper.tag("KApiFilterEngine")
            RenderRegistry.helper.error("KAPI渲染颜色校正失败: ${e.message}")
            false
        }
    }
    
    override fun renderDiveEffect(
        inputTexture: Int,
        width: Int,
        height: Int,
        frameInterval: Int,
        strength: Float,
        fboId: Int,
        outputTexture: Int,
        frameIndex: Int
    ): Boolean {
        if (!initialized) {
            return false
        }

        return try {
            // Refreshes the adjustment only on every frameInterval-th frame: with frameInterval 3,
            // frames 0, 3 and 6 update it while every frame renders. A frameInterval of 0 throws
            // ArithmeticException, which is caught below, so the call returns false.
            if (frameIndex % frameInterval == 0) {
                gpuApi?.updateColorCorrectAdjust(frameInterval, strength)
            }
            gpuApi?.renderColorCorrect(inputTexture, outputTexture, width, height, strength, 0, 0, 0)
            true
        } catch (e: Exception) {
            RenderRegistry.helper.tag("KApiFilterEngine")
            RenderRegistry.helper.error("KAPI Dive render failed: ${e.message}")
            false
        }
    }

    /**
     * Three outcomes: null when not initialized, the processed bitmap, or the original bitmap when
     * cpuApi is null (GPU mode), returns null, or throws.
     */
    override fun processCpuBitmap(bitmap: Bitmap): Bitmap? {
        if (!initialized) {
            return null
        }
        
        return try {
            val processedBitmap = cpuApi?.process(bitmap)
            
            if (processedBitmap != null) {
                RenderRegistry.helper.tag("KApiFilterEngine")
                RenderRegistry.helper.debug("KAPI CPU处理位图成功")
                processedBitmap
            } else {
                RenderRegistry.helper.tag("KApiFilterEngine")
                RenderRegistry.helper.warn("KAPI CPU处理位图返回null，返回原图")
                bitmap
            }
        } catch (e: Exception) {
            RenderRegistry.helper.tag("KApiFilterEngine")
            RenderRegistry.helper.error("KAPI CPU处理位图失败: ${e.message}")
            bitmap
        }
    }
    
    override fun isInitialized(): Boolean = initialized
    
    /**
     * Releases both APIs, then clears them and the flag, so initEngine must run again before any
     * other call succeeds; borderPath and resourcePath are kept.
     */
    override fun release() {
        try {
            gpuApi?.release()
            cpuApi?.release()
            gpuApi = null
            cpuApi = null
            initialized = false
            RenderRegistry.helper.tag("KApiFilterEngine")
            RenderRegistry.helper.debug("KAPI滤镜引擎资源释放完成")
        } catch (e: Exception) {
            RenderRegistry.helper.tag("KApiFilterEngine")
            RenderRegistry.helper.error("KAPI释放资源失败: ${e.message}")
        }
    }
}
