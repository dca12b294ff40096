/*
 * Pairs a watermark parameter type with the position computed for it.
 */
package app.watermark

import com.melravel.reefcolor.model.watermark.WatermarkPosition
import com.melravel.reefcolor.ui.watermark.ParameterType

data class ParameterPlacement(
    val type: ParameterType,
    val position: WatermarkPosition,
)
