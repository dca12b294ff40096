/*
 * Draws the selected watermark on a photo at the photo's own size and returns the input bitmap at
 * each early exit: recycled bitmap, watermark disabled, no selected parameter, or a null render.
 * EXIF is read only for a local parameter watermark, and buildExifText formats it into one line.
 */
package com.melravel.reefcolor.ui.watermark

import android.content.Context
import android.graphics.Bitmap
import android.media.ExifInterface
import app.watermark.EditorImageExif
import com.melravel.reefcolor.ui.watermark.WatermarkHelper.parseRatio
import java.io.File
import java.util.Locale
import kotlin.math.roundToInt

/**
 * 在编辑器内部为图片应用水印。
 * 本地水印需要显示参数时，EXIF 信息会被转换为文字一并渲染。
 *
 * 使用 [WatermarkSettingsManager]（scope = EDITOR）读取水印设置。
 *
 * 未能应用水印时返回 [sourceBitmap] 本身。
 */
suspend fun applyPhotoWatermark(
    sourceBitmap: Bitmap,
    context: Context,
    imagePath: String?,
): Bitmap {
    if (sourceBitmap.isRecycled) return sourceBitmap
    val manager = WatermarkSettingsManager(context, WatermarkSettingsScope.EDITOR)
    // Both loads use isPrimaryCamera = true, so the settings and the selected parameter come from
    // the same primary-camera entry.
    val settings = manager.loadSettings(isPrimaryCamera = true)
    if (!settings.enabled) {
        return sourceBitmap
    }
    val (parameter, source) = manager.loadSelectedParameter(isPrimaryCamera = true)
    if (parameter == null) {
        return sourceBitmap
    }
    // Lens text is built only for a LOCAL source whose settings include ParameterType.PARAMETER;
    // in every other case renderPreview gets null.
    val exifText = if (source == WatermarkSource.LOCAL &&
        settings.parameters.contains(ParameterType.PARAMETER)
    ) {
        buildExifText(imagePath)
    } else {
        null
    }
    val targetW = sourceBitmap.width
    val targetH = sourceBitmap.height
    val result = renderPreview(
        context = context,
        parameter = parameter,
        baseImageUrl = null,
        baseBitmap = sourceBitmap,
        targetWidth = targetW,
        targetHeight = targetH,
        baseResId = 0,
        useCurrentTime = source == WatermarkSource.LOCAL,
        drawAnnotation = source == WatermarkSource.LOCAL,
        lensText = exifText,
    ) ?: sourceBitmap
    return result
}

internal fun buildExifText(imagePath: String?): String? {
    val exif = readExif(imagePath) ?: return null
    val focalMm = parseRatio(exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH))
        ?.toFloat()
    // The f-number takes precedence; only when it is missing is the APEX aperture value converted
    // as 2^(av/2), so av 4 gives 4.0, shown as f/4.0.
    val aperture = parseRatio(exif.getAttribute(ExifInterface.TAG_F_NUMBER))
        ?: parseRatio(exif.getAttribute(ExifInterface.TAG_APERTURE_VALUE))
            ?.let { av -> Math.pow(2.0, av / 2.0) }
    val shutterSeconds = parseRatio(exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME))
    val iso = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS)
        ?.toIntOrNull()
    val exifInfo = EditorImageExif(
        focalLength = focalMm,
        aperture = aperture,
        shutterSeconds = shutterSeconds,
        iso = iso,
    )
    val parts = mutableListOf<String>()
    exifInfo.focalLength
        ?.takeIf { v -> v > 0f }
        ?.let { v -> parts.add("${v.roundToInt()}mm") }
    exifInfo.aperture
        ?.takeIf { v -> v > 0f }
        ?.let { v ->
            parts.add("f/${String.format(Locale.US, "%.1f", v)}")
        }
    exifInfo.shutterSeconds
        ?.takeIf { v -> v > 0 }
        ?.let { v ->
            if (v >= 1.0) {
                parts.add("${v.roundToInt()}s")
            } else {
                // Shutter times under one second print as a rounded reciprocal, so 0.008 s gives
                // 1/125s and 0.7 s gives 1/1s; from one second up they round to whole seconds, so
                // 2.4 gives 2s.
                val shutterDenominator = (1.0 / v).roundToInt().coerceAtLeast(1)
                parts.add("1/${shutterDenominator}s")
            }
        }
    exifInfo.iso
        ?.takeIf { v -> v > 0 }
        ?.let { v -> parts.add("ISO${v}") }
    // Only positive values are kept, so a photo with no usable EXIF returns null instead of an
    // empty string.
    return if (parts.isEmpty()) null else parts.joinToString(" ")
}

private fun readExif(path: String?): ExifInterface? {
    if (path.isNullOrBlank()) return null
    return runCatching {
        when {
            path.startsWith("content://") -> null
            path.startsWith("file://") -> ExifInterface(path.removePrefix("file://"))
            File(path).exists() -> ExifInterface(path)
            else -> null
        }
    }.getOrNull()
}
