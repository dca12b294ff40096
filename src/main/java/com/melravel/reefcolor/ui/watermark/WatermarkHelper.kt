/*
 * Loads a watermark image from a resource name, an asset, a local file or a web address, parses
 * ratio strings such as "16/9", and loads or applies watermarks using stored settings.
 * loadConfiguredBitmap picks a loader by the path's prefix. It is shared by the editor video
 * loader here and by the preview renderer. The two loaders block the calling thread with
 * runBlocking, so they must run off the main thread. Photo watermarking switches to
 * Dispatchers.Default and hands off to a package-level function.
 */
package com.melravel.reefcolor.ui.watermark

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.graphics.drawable.toBitmap
import coil3.BitmapImage
import coil3.DrawableImage
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.size.Size
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.logging.RenderRegistry

/**
 * 水印辅助工具类
 *
 * 职责：加载水印资源 + 为照片应用水印。
 */
object WatermarkHelper {

    /**
     * 加载水印配置的 Bitmap，支持：
     * - res:// — Android 项目资源（R.mipmap.xxx / R.drawable.xxx）
     * - file:///android_asset/ — assets 目录中的文件
     * - file:// — 本地文件
     * - http:// / https:// — 网络图片
     * - 普通路径 — 默认按 Android 文件路径解析
     */
    @Suppress("DiscouragedApi")
    fun loadConfiguredBitmap(context: Context, path: String): Bitmap? {
        // Any exception from any branch is logged and turns into null, so callers only ever see a
        // bitmap or null.
        return try {
            when {
                path.startsWith("res://") -> {
                    val resName = path.removePrefix("res://")
                    // getIdentifier returns 0 when no resource matches, so takeIf turns a missing
                    // mipmap into null and the lookup falls back to the drawable type of the same
                    // name.
                    val resId = context.resources.getIdentifier(resName, "mipmap", context.packageName)
                        .takeIf { it != 0 }
                        ?: context.resources.getIdentifier(resName, "drawable", context.packageName)
                    if (resId != 0) {
                        BitmapFactory.decodeResource(context.resources, resId)
                    } else null
                }
                path.startsWith("file:///android_asset/") -> {
                    val assetName = path.removePrefix("file:///android_asset/")
                    // use closes the asset stream even if decoding throws.
                    context.assets.open(assetName).use { BitmapFactory.decodeStream(it) }
                }
                path.startsWith("file://") -> {
                    BitmapFactory.decodeFile(path.removePrefix("file://"))
                }
                path.startsWith("http://") || path.startsWith("https://") -> {
                    val request = ImageRequest.Builder(context)
                        .data(path)
                        .size(Size.ORIGINAL)
                        .build()
                    // runBlocking blocks the current thread until the image loader finishes.
                    val result = runBlocking(Dispatchers.IO) {
                        SingletonImageLoader.get(context).execute(request)
                    }
                    // A failed load gives a non-success result, which becomes null here rather
                    // than an exception.
                    if (result is SuccessResult) {
                        when (val image = result.image) {
                            is BitmapImage -> image.bitmap
                            is DrawableImage -> image.drawable.toBitmap()
                            else -> null
                        }
                    } else null
                }
                else -> {
                    // A path with no known prefix is read as a file system path.
                    BitmapFactory.decodeFile(path)
                }
            }
        } catch (e: Exception) {
            RenderRegistry.helper.warn(e, "Failed to load configured watermark bitmap: $path")
            null
        }
    }

    /**
     * Returns a plain number or a fraction: " 16/9 " gives 1.777…, "1.5" gives 1.5, and blank or
     * null input gives null.
     */
    fun parseRatio(text: String?): Double? {
        val raw = text
            ?.trim()
            .orEmpty()

        if (raw.isEmpty()) {
            return null
        }

        // Only the first "/" splits the text, so "1/2/3" has denominator text "2/3", which does
        // not parse.
        if ("/" in raw) {
            val parts = raw
                .split("/", limit = 2)

            val numerator = parts
                .getOrNull(0)
                ?.toDoubleOrNull()

            val denominator = parts
                .getOrNull(1)
                ?.toDoubleOrNull()

            if (numerator != null && denominator != null && denominator != 0.0) {
                return numerator / denominator
            }
        }

        return raw.toDoubleOrNull()
    }

    /**
     * 根据水印配置为编辑器视频预加载水印位图。
     * 内部通过 runBlocking 阻塞等待，不得在主线程调用。
     *
     * @return 配置了自定义水印图片时返回 Bitmap；水印关闭、未配置或加载失败返回 null
     */
    fun loadEditorVideoWatermarkBitmap(context: Context): Bitmap? {
        return try {
            // runBlocking 将 suspend 的 loadSettings() 桥接为同步调用
            val config = runBlocking(Dispatchers.IO) {
                // The settings come from the EDITOR scope.
                WatermarkSettingsManager(context, WatermarkSettingsScope.EDITOR).loadSettings(false)
            }

            if (!config.enabled) {
                null
            } else {
                // Only CUSTOM_IMAGE yields a path; NONE or a null icon URL leaves no path, so no
                // load is tried.
                val watermarkPath = when (config.patternType) {
                    PatternType.NONE -> null
                    PatternType.CUSTOM_IMAGE -> config.patternIconUrl
                }
                watermarkPath?.let { loadConfiguredBitmap(context, it) }
            }
        } catch (t: Throwable) {
            // Throwable is caught, not only Exception, so errors from loading settings also end as
            // a logged null.
            RenderRegistry.helper.warn(t, "Failed to load editor video watermark bitmap.")
            null
        }
    }

    /**
     * Applies the photo watermark to the given bitmap.
     */
    suspend fun applyPhotoWatermark(context: Context, sourceBitmap: Bitmap, imagePath: String?): Bitmap =
        withContext(Dispatchers.Default) {
            // The photo watermark is drawn by the package's applyPhotoWatermark, which reads the
            // EDITOR settings and the selected parameter itself.
            com.melravel.reefcolor.ui.watermark.applyPhotoWatermark(sourceBitmap, context, imagePath)
        }
}
