package com.melravel.reefcolor.ui.watermark

import android.content.Context
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.request.ImageRequest

/**
 * Executes [request] with the image loader obtained for [context].
 */
internal class LoadConfiguredBitmap(
    private val context: Context,
    private val request: ImageRequest,
) {

    /**
     * The cast throws ClassCastException if u_2.a returns another loader type.
     */
    suspend fun invoke(): Any? {
        val imageLoader = SingletonImageLoader.get(context)
        return (imageLoader as ImageLoader).execute(request)
    }
}
