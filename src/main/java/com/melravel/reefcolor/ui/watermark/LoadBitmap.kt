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
import kotlinx.coroutines.withContext

suspend fun loadBitmap(
    context: Context,
    url: String,
): Bitmap? = withContext(Dispatchers.IO) {
    if (url.startsWith("res://")) {
        val name = url.removePrefix("res://")

        // getIdentifier returns 0 for an unknown name, so a 0 from the mipmap lookup falls through
        // to a drawable lookup under the same name; a mipmap wins when both exist.
        val resId =
            context.resources.getIdentifier(
                name,
                "mipmap",
                context.packageName,
            ).let {
                if (it == 0) {
                    context.resources.getIdentifier(name, "drawable", context.packageName)
                } else {
                    it
                }
            }

        return@withContext if (resId != 0) {
            BitmapFactory.decodeResource(context.resources, resId)
        } else {
            null
        }
    }

    // Handle Android asset URLs
    if (url.startsWith("file:///android_asset/")) {
        val assetPath = url.removePrefix("file:///android_asset/")
        // Any Throwable from opening or decoding becomes null, for example a missing asset; use
        // closes the stream on both paths.
        return@withContext try {
            context.assets.open(assetPath).use { inputStream ->
                BitmapFactory.decodeStream(inputStream)
            }
        } catch (e: Throwable) {
            null
        }
    }

    try {
        val appContext = context.applicationContext
        val request =
            ImageRequest.Builder(appContext)
                .data(url)
                .size(Size.ORIGINAL)
                .build()

        val imageLoader = SingletonImageLoader.get(context.applicationContext)
        val result = imageLoader.execute(request)
        when (result) {
            is SuccessResult -> {
                // Only bitmap-backed and drawable-backed images are handled; any other Image type
                // gives null.
                when (val image = result.image) {
                    is BitmapImage -> image.bitmap
                    is DrawableImage -> image.drawable.toBitmap()
                    else -> null
                }?.let { bitmap ->
                    // Convert to ARGB_8888 if needed
                    val convertedBitmap =
                        if (bitmap.config != Bitmap.Config.ARGB_8888) {
                            // Produces an immutable ARGB_8888 copy for other configs such as
                            // RGB_565; Bitmap.copy returns null if the conversion is unsupported.
                            bitmap.copy(Bitmap.Config.ARGB_8888, false)
                        } else {
                            bitmap
                        }
                    convertedBitmap
                }
            }
            else -> null
        }
    } catch (e: Exception) {
        null
    }
}
