/*
 * Declares a single method that receives a Glide BitmapPool together with a Bitmap.
 */
package transform

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

interface Transformer {
    fun recycle(pool: BitmapPool, value: Bitmap)
}
