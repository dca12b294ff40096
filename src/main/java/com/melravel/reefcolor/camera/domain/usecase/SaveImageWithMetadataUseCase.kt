/*
 * Supplies the pieces for saving captured stills. It builds ImageInfo records, turns EXIF rational
 * strings into a short caption, and works out the save rotation, which is then applied together
 * with mirroring in one bitmap transform. It also computes power-of-two sample sizes and writes
 * JPEGs with EXIF, checking the resulting file size. A lossless path handles raw JPEG bytes: it
 * rewrites only EXIF tags through a temp file and saves the result to the gallery. Two
 * single-thread executors live in the companion object and are shared by every instance, and each
 * instance exposes them as coroutine dispatchers, so work sent to one dispatcher runs one task at
 * a time in submission order.
 */
package com.melravel.reefcolor.camera.domain.usecase

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.location.Location
import android.media.ExifInterface
import app.camera2.CameraConfig
import app.capture.SaveCaptureResult
import app.camera3.ImageInfo
import app.camera3.TransformResult
import app.device.DeviceModelDetector
import app.device.MediaImageUtils
import app.logging.RenderRegistry as LogUtil
import app.render.CameraRenderHolder
import com.melravel.reefcolor.MainActivity
import image.CameraImage
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * 保存图像（带元数据）
 */
class SaveImageWithMetadataUseCase(
    internal val activity: MainActivity,
    internal val settings: CameraConfig
) {
    /**
     * The activity itself serves as the context, used for the cache directory and gallery saving.
     */
    internal val context: Context get() = activity

    // 复用的单线程 IO 调度器
    private companion object {
        /**
         * Because these live in the companion, every instance shares the same two worker threads,
         * and nothing here shuts them down.
         */
        private val singleIoExecutor: ExecutorService = Executors.newSingleThreadExecutor()
        private val singleIoExecutor2: ExecutorService = Executors.newSingleThreadExecutor()
    }
    /**
     * Each instance wraps the shared executor in a new dispatcher object, but all of them run on
     * the same thread.
     */
    internal val ioDispatcher = singleIoExecutor.asCoroutineDispatcher()
    internal val secondaryDispatcher = singleIoExecutor2.asCoroutineDispatcher()
    internal var targetAspectRatio = 0

    /**
     * Fields that are missing, unparsable or not positive are skipped. For example, focal
     * "4500/1000", fNumber "18/10", exposure "1/120" and ISO "100" give "5mm f/1.8 1/120s ISO100".
     * If no field survives, the result is null.
     */
    internal fun buildExifSummary(imageInfo: ImageInfo): String? {
        val parts = mutableListOf<String>()

        parseRational(imageInfo.focalLengthExif)?.toFloat()?.takeIf { it > 0f }?.let { focal ->
            parts.add("${focal.roundToInt()}mm")
        }
        parseRational(imageInfo.fNumber)?.toFloat()?.takeIf { it > 0f }?.let { aperture ->
            parts.add(String.format(java.util.Locale.US, "f/%.1f", aperture))
        }
        parseRational(imageInfo.exposureTime)?.takeIf { it > 0.0 }?.let { shutter ->
            if (shutter >= 1.0) {
                parts.add("${shutter.roundToInt()}s")
            } else {
                // Shorter times are shown as a reciprocal: 0.3 s gives 1/0.3 ≈ 3.33, which is
                // printed as "1/3s".
                val denominator = (1.0 / shutter).roundToInt().coerceAtLeast(1)
                parts.add("1/${denominator}s")
            }
        }
        // ISO must be a plain integer string, so "100.0" is skipped.
        imageInfo.isoSpeed?.toIntOrNull()?.takeIf { it > 0 }?.let { iso ->
            parts.add("ISO$iso")
        }

        return parts.takeIf { it.isNotEmpty() }?.joinToString(" ")
    }

    private fun parseRational(value: String?): Double? {
        val text = value?.trim() ?: return null
        if (text.isEmpty()) return null

        if (text.contains("/")) {
            val parts = text.split("/", limit = 2)
            val numerator = parts.getOrNull(0)?.toDoubleOrNull()
            val denominator = parts.getOrNull(1)?.toDoubleOrNull()
            if (numerator != null && denominator != null && denominator != 0.0) {
                return numerator / denominator
            }
        }

        return text.toDoubleOrNull()
    }

    internal fun buildImageInfo(
        image: CameraImage,
        flash: String?,
        exposureTime: String?,
        fNumber: String?,
        isoSpeed: String?,
        whiteBalance: String?,
        focalLengthExif: String?,
        model: String?,
        location: Location?
    ): ImageInfo {
        // The timestamp is taken when this is built, not read from the frame.
        val timestamp = System.currentTimeMillis()
        // The crop covers the whole image, so nothing is cropped.
        val cropRect = Rect(0, 0, image.width, image.height)
        return ImageInfo(
            image.width,
            image.height,
            image.rotationDegrees,
            timestamp,
            cropRect,
            flash = flash,
            exposureTime = exposureTime,
            fNumber = fNumber,
            isoSpeed = isoSpeed,
            whiteBalance = whiteBalance,
            focalLengthExif = focalLengthExif,
            model = model,
            location = location
        )
    }
    
    /**
     * 保存处理后的图片到文件
     */
    internal fun saveProcessedImage(
        bitmap: Bitmap,
        file: File,
        imageInfo: ImageInfo,
        filterName: String
    ): Boolean {
        // Returns true only if the file exists and is larger than 1024 bytes afterwards; an
        // invalid file is left on disk.
        return try {
            // 确保父目录存在，增强稳定性
            file.parentFile?.mkdirs()
            
            // The EXIF-embedded bytes are preferred. If they are null, the bitmap is compressed
            // directly at quality 95, and that output carries no EXIF.
            val compressed = MediaImageUtils.compressWithExif(bitmap, imageInfo, filterName, format = Bitmap.CompressFormat.JPEG)
            if (compressed != null) {
                file.writeBytes(compressed)
            } else {
                FileOutputStream(file).use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos)
                }
            }
            
            // 验证文件是否成功保存
            val isValid = file.exists() && file.length() > 1024
            
            if (!isValid) {
                LogUtil.error("Invalid saved image file: ${file.absolutePath}, size=${file.length()}")
            }
            
            isValid
        } catch (e: Exception) {
            LogUtil.error(e, "Failed to save processed image to file: ${file.absolutePath}")
            false
        }
    }

    /**
     * Hands the callback an independent copy, so the source can be recycled. Returns null for a
     * null or recycled input and when copying throws.
     */
    internal fun copyBitmapForCallback(bitmap: Bitmap?): Bitmap? {
        if (bitmap == null || bitmap.isRecycled) return null
        return try {
            bitmap.copy(Bitmap.Config.ARGB_8888, false)
        } catch (e: Exception) {
            LogUtil.warn(e, "Failed to copy bitmap for callback")
            null
        }
    }

    /**
     * Returns true after the gallery save and the UI callback. A false result means nothing was
     * saved and the callback did not run, so the caller has to take the bitmap path. The temp file
     * is deleted on both outcomes.
     */
    internal suspend fun trySaveHdrLosslessImage(
        bytes: ByteArray,
        saveId: String,
        effectiveRotation: Int,
        ratio: String,
        modePrefix: String,
        saveProfiler: CameraRenderHolder,
        uiCallback: (SaveCaptureResult) -> Unit
    ): Boolean {
        // HDR Lossless 路径：无滤镜且全幅，跳过 Bitmap 加载与旋转，仅写 EXIF 后直接写文件
        saveProfiler.beginStage("HDR Lossless Path")
        LogUtil.debug("Entering HDR Lossless Path: No filter and Full frame.")
        var tempFile: java.io.File? = null
        try {
            // 1. 写入到一个临时文件用于修改 EXIF
            tempFile = java.io.File(context.cacheDir, "temp_hdr_${saveId}.jpg")
            tempFile.writeBytes(bytes)

            // 2. 修改 EXIF 方向 (不重新编码)
            val exif = ExifInterface(tempFile.absolutePath)
            // 给图片打上硬件标签
            exif.setAttribute(ExifInterface.TAG_MODEL, DeviceModelDetector.resolveMarketModel())
            exif.setAttribute(ExifInterface.TAG_MAKE, "ACME")
            // Only 90, 180 and 270 map to a rotation; any other value, including 360 or negative
            // angles, is stored as normal.
            val orientation = when (effectiveRotation) {
                90 -> ExifInterface.ORIENTATION_ROTATE_90
                180 -> ExifInterface.ORIENTATION_ROTATE_180
                270 -> ExifInterface.ORIENTATION_ROTATE_270
                else -> ExifInterface.ORIENTATION_NORMAL
            }
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
            exif.saveAttributes()

            // 3. 读取修改后的字节
            val finalBytes = tempFile.readBytes()

            // 4. 保存到相册
            val fileName = "${modePrefix}_${saveId}_${ratio.replace("/", "_")}.jpg"
            MediaImageUtils.saveBytesToGallery(context, finalBytes, fileName)

            LogUtil.debug("HDR Image saved losslessly: $fileName")

            // 5. 更新 UI
            withContext(Dispatchers.Main) {
                // No bitmap is decoded on this path, so the result carries null.
                uiCallback.invoke(SaveCaptureResult(null)) // 在主线程回调
            }

            // Stage timings are logged only on success.
            saveProfiler.logStageTimings("SaveImageWithMetadataUseCase")

            return true
        } catch (e: Exception) {
            LogUtil.error(e, "Error in HDR Lossless Path, falling back to bitmap path")
            return false
        } finally {
            // 删除临时文件
            tempFile?.delete()
        }
    }

    /**
     * Assumes angles in 0..359 that are multiples of 90; any other currentRotation falls to the
     * else branch. For example, UI 90 with camera 90 gives (90+270)%360=0, and UI 180 with camera
     * 90 gives 270.
     */
    internal fun calculateSaveRotation(currentRotation: Int, cameraRotation: Int, isFrontCamera: Boolean): Int {
        // 根据UI旋转计算保存旋转
        var saveRotation = when (currentRotation) {
            90 -> (cameraRotation + 270) % 360
            180 -> (cameraRotation + 180) % 360
            270 -> (cameraRotation + 90) % 360
            else -> cameraRotation
        }
        
        // 前置镜像模式下，修正保存方向以匹配 UI 旋转
        if (isFrontCamera) {
            // For the front camera, a camera rotation of 0 uses the UI rotation as-is, and 270
            // swaps 0 and 180. For example, UI 90 with camera 270 first gives 180, which then
            // becomes 0.
            saveRotation = when (cameraRotation) {
                0 -> currentRotation % 360
                270 -> when (saveRotation) {
                    0 -> 180
                    180 -> 0
                    else -> saveRotation
                }
                else -> saveRotation
            }
        }
        
        LogUtil.debug("calculateSaveRotation currentRotation = $currentRotation cameraRotation = $cameraRotation ret = ${saveRotation}")
        return saveRotation
    }
    
    /**
     * 预处理和旋转Bitmap（单次变换）
     */
    internal fun prepareBitmap(
        bitmap: Bitmap,
        saveRotation: Int,
        shouldMirror: Boolean
    ): TransformResult {
        // A recycled bitmap is returned untouched, with the rotation and mirror still pending, so
        // the caller can tell nothing was applied.
        if (bitmap.isRecycled) {
            return TransformResult(bitmap, saveRotation, shouldMirror)
        }

        val currentWidth = bitmap.width
        val currentHeight = bitmap.height

        // 合并旋转和镜像为单次 createBitmap 调用
        val transformedBitmap: Bitmap? = if (saveRotation == 0 && !shouldMirror) {
            // The no-op case returns the same instance, not a copy.
            bitmap
        } else {
            val matrix = Matrix()
            if (saveRotation != 0) {
                matrix.postRotate(saveRotation.toFloat())
            }
            if (shouldMirror) {
                // Mirroring is applied after the rotation, so it flips the output horizontally. A
                // 4000x3000 bitmap rotated 90 comes out 3000x4000.
                matrix.postScale(-1f, 1f)
            }
            Bitmap.createBitmap(bitmap, 0, 0, currentWidth, currentHeight, matrix, false)
        }

        return if (transformedBitmap != null) {
            // Zero rotation and false mirroring tell the caller that both are already baked into
            // the pixels.
            TransformResult(transformedBitmap, 0, false)
        } else {
            TransformResult(bitmap, saveRotation, shouldMirror)
        }
    }
    
    /**
     * 计算 2 的幂次采样率
     */
    internal fun calculateInSampleSize(
        width: Int,
        height: Int,
        reqSize: Int
    ): Int {
        // For 4000x3000 with reqSize 1000, the halves are 2000 and 1500. At size 1 both are at
        // least 1000, so it doubles to 2. At 2, 1500/2=750 is below 1000, so the loop stops and
        // returns 2, decoding to 2000x1500. If neither side exceeds reqSize, the result is 1.
        var inSampleSize = 1
        if (height > reqSize || width > reqSize) {
            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2
    
            // 计算最大的 inSampleSize 值，该值是 2 的幂，并且能保持：
            // 1. 高度和宽度均大于或等于目标尺寸。
            // 2. 采样后的尺寸不会过小。
            while ((halfHeight / inSampleSize) >= reqSize && (halfWidth / inSampleSize) >= reqSize) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }


}
