/*
 * Positions the index-th visible parameter line for placeParameters and ignores the type argument.
 * The constructor that ran fixes one of two modes. In both modes each line sits one parameterSize
 * plus gap higher (as a bottom offset) than the one before. Mode 1 centres lines at spacing, and
 * its index 0 already includes one step. Mode 0 sets top to start plus spacing, and its lines
 * begin at bottom 17 plus spacing.
 */
package app.watermark

import com.melravel.reefcolor.model.watermark.WatermarkPosition
import com.melravel.reefcolor.ui.watermark.ParameterType

class ParameterPositionFunction : (ParameterType, Int) -> WatermarkPosition {
    val mode: Int
    val start: Float
    val spacing: Float
    val metrics: TextMetrics

    constructor(start: Float, spacing: Float, metrics: TextMetrics) {
        this.mode = 0
        this.start = start
        this.spacing = spacing
        this.metrics = metrics
    }

    constructor(start: Float, metrics: TextMetrics, spacing: Float) {
        this.mode = 1
        this.start = start
        this.metrics = metrics
        this.spacing = spacing
    }

    override fun invoke(type: ParameterType, index: Int): WatermarkPosition {
        if (this.mode != 0) {
            return WatermarkPosition(
                bottom = (this.metrics.parameterSize + this.metrics.gap) * (index + 1) + (16f + this.start),
                centerX = this.spacing,
            )
        } else {
            return WatermarkPosition(
                top = this.start + this.spacing,
                bottom = (this.metrics.parameterSize + this.metrics.gap) * index + (17f + this.spacing),
            )
        }
    }
}
