/*
 * Loads the primary-camera watermark settings, resolves the configured image to a Bitmap and hands
 * it to the render thread. Reading settings and decoding run on the caller's thread. Only the
 * upload, or disabling the watermark, is posted to renderHandler. pendingFilterName records the
 * last requested image so that repeat calls are skipped unless force is true.
 */
package com.melravel.reefcolor.camera.api.camerax

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.graphics.drawable.toBitmap
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import app.device.MediaImageUtils as BleBytes
import coil3.BitmapImage
import coil3.DrawableImage
import coil3.ImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.size.Size
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * 请求重新加载水印
 *
 * 读取水印设置并解码水印图片，然后投递到渲染线程
 */
internal suspend fun VideoFilterSurfaceProcessor.requestWatermarkReload(
    settingsManager: WatermarkSettingsManager,
    force: Boolean,
) {
    val settings = settingsManager.loadSettings(isPrimaryCamera = true)

    // When the watermark is disabled, disableWatermark is posted only if it is currently on, and
    // no bitmap is decoded either way.
    if (!settings.enabled) {
        if (watermarkEnabled) {
            renderHandler.post { disableWatermark() }
        }
        return
    }

    // Ordinal 0 means no image and ordinal 1 uses patternIconUrl. Any other ordinal throws
    // NoWhenBranchMatchedException out of this function.
    val name = when (settings.patternType.ordinal) {
        0 -> null
        1 -> settings.patternIconUrl
        else -> throw NoWhenBranchMatchedException()
    }
    // A null name becomes a fixed key, so repeated "no image" requests are also skipped.
    val key = name ?: "__none__"
    if (!force && key == pendingFilterName) {
        return
    }
    // The key is recorded before decoding, so a failed decode still counts as requested and needs
    // force to retry.
    pendingFilterName = key

    var bitmap: Bitmap? = null
    if (name != null) {
        try {
            val context = this@requestWatermarkReload.context
            bitmap = when {
                name.startsWith("res://") -> {
                    val resourceName = name.removePrefix("res://")
                    var resId = context.resources.getIdentifier(
                        resourceName, "mipmap", context.packageName
                    )
                    if (resId == 0) {
                        resId = context.resources.getIdentifier(
                            resourceName, "drawable", context.packageName
                        )
                    }
                    if (resId != 0) {
                        BitmapFactory.decodeResource(context.resources, resId)
                    } else null
                }
                name.startsWith("file:///android_asset/") -> {
                    val assetPath = name.removePrefix("file:///android_asset/")
                    context.assets.open(assetPath).use { input ->
                        BitmapFactory.decodeStream(input)
                    }
                }
                name.startsWith("file://") -> {
                    val path = name.removePrefix("file://")
                    BitmapFactory.decodeFile(path)
                }
                name.startsWith("http://") || name.startsWith("https://") -> {
                    val target = ImageRequest.Builder(context).data(name).size(Size.ORIGINAL).build()

                    // runBlocking suspends nothing here. It blocks the calling thread until Coil
                    // returns. Results that are not a SuccessResult, or images that are neither a
                    // bitmap nor a drawable, become null.
                    val result = runBlocking(Dispatchers.IO) {
                        (imageLoader as ImageLoader).execute(target)
                    }
                    when (result) {
                        is SuccessResult -> {
                            val loadedImage = result.image
                            when (loadedImage) {
                                is BitmapImage -> loadedImage.bitmap
                                is DrawableImage -> loadedImage.drawable.toBitmap()
                                else -> null
                            }
                        }
                        else -> null
                    }
                }
                else -> null
            }
        } catch (error: Exception) {
            // Any exception from the lookups, streams or loader ends up here. The upload below
            // still runs with a null bitmap.
            BleBytes.logWarningWithTag(
                "VideoFilterCameraEffect",
                "loadWatermarkBitmap failed: ${error.message}"
            )
            bitmap = null
        }
    }

    // The same timestamp is stored in lastFrameTime and passed to the upload, tying the two
    // together.
    val requestTime = System.nanoTime()
    lastFrameTime = requestTime
    renderHandler.post { requestWatermarkUpload(requestTime, bitmap, name) }
}
