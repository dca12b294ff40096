/*
 * Draws a roll indicator: two fixed horizontal ticks on either side of the centre and a level line
 * between them tilted by roll, with an optional pitch line in the same tilted frame. Visibility
 * follows a fixed priority: forced hiding first, then the enabled flag, then the roll range. Each
 * draw takes its colour from highlighted and its level stroke from centered. The pitch step
 * updates centered, which the next draw uses and which notifies onLinesOverlappedListener when it
 * changes.
 */
package com.melravel.reefcolor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.abs

class LevelIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {
    var roll = 0f
    var highlighted = false
    var previousHighlighted = false
    private var centered = false
    private var wasCentered = false
    private var enabledState = false
    private var forceHidden = false

    var onLevelChangedListener: ((Boolean) -> Unit)? = null
    var onLinesOverlappedListener: ((Boolean) -> Unit)? = null

    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
    }
    private val levelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
    }
    private val thinStrokeWidth = 2f * resources.displayMetrics.density
    private val thickStrokeWidth = 4f * resources.displayMetrics.density

    private val tickLength = 14f * resources.displayMetrics.density
    private val levelLength = 88f * resources.displayMetrics.density
    private val tickGap = 4f * resources.displayMetrics.density

    private val pitchPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
        color = Color.WHITE
    }
    private var pitchEnabled = true
    private val pitchMaxWidth = 88f * resources.displayMetrics.density
    private val pitchRange = 200f * resources.displayMetrics.density
    private val pitchMinWidth = 20f * resources.displayMetrics.density

    /**
     * Centered means an offset within 5 dp of the centre line. The listener fires only when the
     * new value differs from wasCentered. The previous centered value then moves into wasCentered
     * and the new one into centered.
     */
    private fun updateCentered(pitchPosition: Float) {
        val threshold = 5f * resources.displayMetrics.density
        val newIsCentered = abs(pitchPosition) < threshold

        if (newIsCentered && !wasCentered) {
            onLinesOverlappedListener?.invoke(true)
        } else if (!newIsCentered && wasCentered) {
            onLinesOverlappedListener?.invoke(false)
        }

        wasCentered = centered
        centered = newIsCentered
    }

    /**
     * Disabling clears both centered flags and always reports false to the overlap listener,
     * whatever the earlier state was.
     */
    fun setPitchEnabled(enabled: Boolean) {
        pitchEnabled = enabled
        if (!pitchEnabled) {
            wasCentered = false
            centered = false
            onLinesOverlappedListener?.invoke(false)
        }
        invalidate()
    }

    fun setForceHidden(hidden: Boolean) {
        forceHidden = hidden
        updateVisibility()
    }

    /**
     * forceHidden wins, then enabledState, and only then does roll decide. The range is inclusive
     * at ±30 degrees, so a roll of 30 shows the view and 30.5 hides it.
     */
    fun updateVisibility() {
        if (forceHidden) {
            visibility = GONE
            return
        }
        if (!enabledState) {
            visibility = GONE
            return
        }
        if (roll in -30.0f..30.0f) {
            visibility = VISIBLE
        } else {
            visibility = GONE
        }
    }
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f

        // Colour and level thickness are read from the flags at the start of each draw, so a
        // centered change made later in this pass only shows on the next draw.
        val color = if (highlighted) Color.YELLOW else Color.WHITE
        tickPaint.color = color
        levelPaint.color = color
        levelPaint.strokeWidth = if (centered) thickStrokeWidth else thinStrokeWidth

        val halfTick = tickLength / 2f
        val halfLevel = levelLength / 2f

        // Ticks are centred 55 dp out (7 + 4 + 44) and span 48 to 62 dp, which leaves a 4 dp gap
        // beyond the level line's 44 dp half-length.
        val offset = tickLength / 2f + tickGap + halfLevel
        val halfLength = halfTick
        canvas.drawLine(cx - offset - halfLength, cy, cx - offset + halfLength, cy, tickPaint)
        canvas.drawLine(cx + offset - halfLength, cy, cx + offset + halfLength, cy, tickPaint)

        // Ticks are drawn before save, so only the level and pitch lines rotate; rotating by −roll
        // about the centre keeps the ticks as a horizontal reference.
        canvas.save()
        canvas.rotate(-roll, cx, cy)
        canvas.drawLine(cx - halfLevel, cy, cx + halfLevel, cy, levelPaint)
        if (pitchEnabled) {
            // Pitch magnitudes under 30 or over 89 degrees count as centered and draw nothing. For
            // example, 45 gives t 0.5, an offset of 100 dp and a width of 54 dp (20 + 68 × 0.5),
            // drawn below centre for positive pitch.
            var simulatedPitch = 0f.coerceIn(-90f, 90f)
            if (abs(simulatedPitch) < 30f) {
                updateCentered(0f)
            } else if (abs(simulatedPitch) > 89f) {
                updateCentered(0f)
            } else {
                val t = abs(simulatedPitch) / 90f
                val yOffset = (1f - t) * pitchRange
                updateCentered(yOffset)
                val width = pitchMinWidth + (pitchMaxWidth - pitchMinWidth) * t
                val sign = if (simulatedPitch < 0f) -1f else 1f
                canvas.drawLine(cx - width / 2f, cy + sign * yOffset, cx + width / 2f, cy + sign * yOffset, pitchPaint)
            }
        }
        canvas.restore()
    }
    override fun setEnabled(enabled: Boolean) {
        enabledState = enabled
        updateVisibility()
    }
}
