/*
 * Gives every item the same position whatever its type or index: top is baseX plus baseY, and
 * bottom is 9 plus baseY.
 */
package app.watermark

import com.melravel.reefcolor.model.watermark.WatermarkPosition
import com.melravel.reefcolor.ui.watermark.ParameterType

class TimePositionFunction(
    val baseX: Float,
    val baseY: Float,
) : (ParameterType, Int) -> WatermarkPosition {
    override fun invoke(type: ParameterType, index: Int): WatermarkPosition = WatermarkPosition(
        top = baseX + baseY,
        bottom = 9f + baseY,
    )
}
