package com.melravel.reefcolor.ui.watermark

import android.content.Context
import coil3.SingletonImageLoader
import coil3.request.ImageRequest

/**
 * Executes [request] with the image loader obtained for [context].
 */
internal class LoadConfiguredBitmap(
    private val context: Context,
    private val request: ImageRequest,
) {

    suspend fun invoke(): Any? {
        val imageLoader = SingletonImageLoader.get(context)
        return imageLoader.execute(request)
    }
}
