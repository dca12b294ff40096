package com.melravel.reefcolor.ui.watermark

import android.content.Context
import B.i
import l.u_2

/**
 * Executes [request] with the image loader obtained for [context].
 */
internal class LoadConfiguredBitmap(
    private val context: Context,
    private val request: i,
) {

    /**
     * The cast throws ClassCastException if u_2.a returns another loader type.
     */
    suspend fun invoke(): Any? {
        val imageLoader = u_2.a(context)
        return (imageLoader as coil3.a_2).c(request)
    }
}
