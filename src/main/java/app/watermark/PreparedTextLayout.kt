/*
 * Holds a paint and an x and y position as a value. equals compares the paint and compares the
 * coordinates with Float.compareTo, so NaN equals NaN and 0f differs from -0f. hashCode combines
 * the same three fields.
 */
package app.watermark

import android.graphics.Paint

import dfu.util.hashCombineFloat

class PreparedTextLayout(
    val positionX: Float,
    val positionY: Float,
    val paint: Paint,
) {
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is PreparedTextLayout -> false
        this.paint != other.paint -> false
        positionX.compareTo(other.positionX) != 0 -> false
        else -> positionY.compareTo(other.positionY) == 0
    }

    override fun hashCode(): Int {
        val paintHash = paint.hashCode()
        return positionY.hashCode() + hashCombineFloat(positionX, paintHash * 31, 31)
    }

    override fun toString(): String = "PreparedTextLayout(paint=$paint, x=$positionX, y=$positionY)"
}
