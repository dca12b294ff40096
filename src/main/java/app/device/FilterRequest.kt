/*
 * Immutable bundle of inputs for filtering one bitmap: filter name, strength, optional effect
 * mode, rotation, camera facing and color temperature.
 */
package app.device

import android.content.Context
import android.graphics.Bitmap
import com.melravel.reefcolor.utils.EffectMode

data class FilterRequest(
    val context: Context,
    val bitmap: Bitmap,
    val filterName: String,
    val strength: Float,
    val effectAPI: EffectMode? = null,
    val rotation: Int = 0,
    val isFrontCamera: Boolean = false,
    val colorTemperatureKelvin: Int // 色温参数(K)
)
