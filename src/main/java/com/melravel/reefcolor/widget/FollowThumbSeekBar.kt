/*
 * Draws a horizontal slider with a rounded track, ticks every 0.5, a round thumb and a value
 * bubble above the thumb, and turns drags into values snapped to 0.5 inside a settable range.
 * onSizeChanged lays out trackRect. onDraw and onTouchEvent both use trackRect to map between
 * values and x positions. Touches go through updateValueFromPosition to setValueInternal, which
 * clamps the value, notifies the listener and redraws. In colour-temperature mode the track is
 * painted with a three-stop gradient and no ticks are drawn.
 */
package com.melravel.reefcolor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.toColorInt
import kotlin.math.abs
import kotlin.math.roundToInt

class FollowThumbSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    private val density = resources.displayMetrics.density

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {}
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {}
    private val thumbRingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
    }

    private var trackGradient: LinearGradient? = null

    private val trackHeight = 28 * density
    private val thumbRadius = 14 * density

    private val strokeWidth = 2 * density

    private val trackColor = "#5A5A5A".toColorInt()
    private val accentColor = "#0090FF".toColorInt()

    /**
     * When true, the track uses gradientColors, the thumb turns white and tick marks are skipped.
     */
    private var colorTemperatureMode = false
    private val gradientColors = intArrayOf("#00D4FF".toColorInt(), "#FFFFFF".toColorInt(), "#FFD700".toColorInt())

    init {
        trackPaint.color = trackColor
        thumbPaint.color = accentColor
        thumbRingPaint.color = Color.WHITE
    }

    private var isDragging = false
    private var rangeMin = -10f
    private var rangeMax = 10f
    private var currentValue = -0.5f

    private var valueChangedListener: ((Float) -> Unit)? = null
    private val trackRect = RectF()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The minimum height leaves room for the bubble, the track and 24dp of spacing.
        // resolveSize returns that height unless the parent's spec is exact or smaller.
        val minHeight = (bubbleHeight + trackHeight + 24 * density).toInt()
        val measuredHeight = resolveSize(minHeight, heightMeasureSpec)
        val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The track is inset by the thumb radius plus the ring stroke, so a thumb at either end
        // stays fully inside the view.
        val padding = thumbRadius + strokeWidth

        // Centres the track vertically, but pushes it down far enough to keep the bubble and an
        // 8dp gap above it on screen.
        val centerY = maxOf(h / 2f, bubbleHeight + 8 * density + trackHeight / 2f)
        trackRect.set(
            paddingLeft + padding,
            centerY - trackHeight / 2f,
            width - paddingRight - padding,
            centerY + trackHeight / 2f
        )

        // The gradient spans the track's own x range, so it is rebuilt whenever the track moves. A
        // zero-width track gets no gradient.
        if (colorTemperatureMode && trackRect.width() > 0) {
            trackGradient = LinearGradient(
                trackRect.left, trackRect.centerY(),
                trackRect.right, trackRect.centerY(),
                gradientColors, null, Shader.TileMode.CLAMP
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The shared trackPaint is reset on every draw, so switching modes leaves no stale shader
        // or colour.
        trackPaint.shader = if (colorTemperatureMode) trackGradient else null
        if (!colorTemperatureMode) trackPaint.color = trackColor

        canvas.drawRoundRect(trackRect, trackHeight / 2f, trackHeight / 2f, trackPaint)
        if (!colorTemperatureMode) {
            val rangeDiff = rangeMax - rangeMin
            if (rangeDiff > 0) {
                val tickIntervalVal = 0.5f
                // Example with range -10..10: totalTicks is 40, so i runs from 0 to 40 and ticks
                // sit at -10, -9.5, … 10. The x check drops any tick that lands outside the track.
                val totalTicks = ((abs(rangeMax) + abs(rangeMin)) * 2).toInt()
                for (i in 0..totalTicks) {
                    val tickVal = rangeMin + i * tickIntervalVal
                    val xPos = trackRect.left + ((tickVal - rangeMin) / rangeDiff) * trackRect.width()

                    if (xPos >= trackRect.left && xPos <= trackRect.right) {
                        // Whole values get the long tick and half values the short one. The tick
                        // at 0 uses labelTextSize as its length.
                        val tickLen = when {
                            tickVal == 0f -> labelTextSize
                            tickVal % 5 == 0f -> longTickLength
                            tickVal % 1 == 0f -> longTickLength
                            else -> shortTickLength
                        }
                        canvas.drawLine(
                            xPos, trackRect.centerY() - tickLen / 2f,
                            xPos, trackRect.centerY() + tickLen / 2f,
                            tickPaint
                        )
                    }
                }
            }
        }
        // Maps the value to a 0..1 fraction of the track. For example, 0 in a range of -10..10 is
        // 0.5, the track's midpoint.
        val progress = (currentValue - rangeMin) / (rangeMax - rangeMin)
        val thumbX = trackRect.left + progress * trackRect.width()
        val thumbY = trackRect.centerY()

        canvas.drawCircle(thumbX, thumbY, thumbRadius, thumbPaint)
        canvas.drawCircle(thumbX, thumbY, thumbRadius, thumbRingPaint)
        canvas.drawLine(thumbX, thumbY - thumbRadius / 2f, thumbX, thumbY + thumbRadius / 2f, thumbIndicatorPaint)
        val bubbleGap = 8 * density
        val bubbleY = trackRect.top - bubbleHeight - bubbleGap

        // Keeps the bubble inside the view horizontally even when the thumb sits at an end.
        val bubbleLeft = (thumbX - bubbleWidth / 2f).coerceIn(0f, width.toFloat() - bubbleWidth)
        val bubbleRect = RectF(bubbleLeft, bubbleY, bubbleLeft + bubbleWidth, bubbleY + bubbleHeight)
        canvas.drawRoundRect(bubbleRect, bubbleRadius, bubbleRadius, bubblePaint)
        val textStr = valueFormatter?.invoke(currentValue) ?: currentValue.toString()
        // Shifting by the average of ascent and descent centres the text vertically in the bubble.
        val textBaseY = bubbleRect.centerY() - (labelPaint.descent() + labelPaint.ascent()) / 2f

        canvas.drawText(textStr, bubbleRect.centerX(), textBaseY, labelPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Clamping x means dragging past either end pins the value at rangeMin or rangeMax.
        val x = event.x.coerceIn(trackRect.left, trackRect.right)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val progress = (currentValue - rangeMin) / (rangeMax - rangeMin)
                val thumbX = trackRect.left + progress * trackRect.width()

                val touchSlop = thumbRadius * 2
                // A drag starts on a touch within two thumb radii of the thumb's x, at any height,
                // or anywhere on the track. The parent is then stopped from taking over the
                // gesture.
                if (abs(event.x - thumbX) < touchSlop || trackRect.contains(event.x, event.y)) {
                    isDragging = true
                    parent.requestDisallowInterceptTouchEvent(true)
                    updateValueFromPosition(x)
                    return true
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (isDragging) updateValueFromPosition(x)
                return isDragging
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isDragging) {
                    isDragging = false
                    parent.requestDisallowInterceptTouchEvent(false)
                    invalidate()
                }
            }
        }
        // A down event that misses both the thumb and the track returns false, so the rest of that
        // gesture is not delivered here.
        return isDragging
    }

    private fun updateValueFromPosition(touchX: Float) {
        // Example with range -10..10 and a 400px track: a touch 132px past the left edge gives pct
        // 0.33 and raw value -3.4. Dividing by the step gives -6.8, which rounds to -7, so the
        // value is -3.5.
        val pct = (touchX - trackRect.left) / trackRect.width()
        val rawValue = rangeMin + pct * (rangeMax - rangeMin)

        val step = 0.5f
        val steppedValue = (rawValue / step).roundToInt() * step
        setValueInternal(steppedValue)
    }

    private fun setValueInternal(newValue: Float) {
        // The clamp plus the equality check mean the listener fires only on a real change. It does
        // not fire again while a drag stays within the same 0.5 step. The value setter also passes
        // through here.
        val clamped = newValue.coerceIn(rangeMin, rangeMax)
        if (currentValue != clamped) {
            currentValue = clamped
            valueChangedListener?.invoke(currentValue)
            invalidate()
        }
    }

    fun setColorTemperatureMode(enabled: Boolean) {
        colorTemperatureMode = enabled
        thumbPaint.color = if (enabled) Color.WHITE else accentColor
        
        // The gradient is built here only if layout has already happened; otherwise onSizeChanged
        // builds it.
        trackGradient = if (enabled && trackRect.width() > 0) {
            LinearGradient(trackRect.left, trackRect.centerY(), trackRect.right, trackRect.centerY(), gradientColors, null, Shader.TileMode.CLAMP)
        } else null
        invalidate()
    }

    fun setOnValueChangedListener(listener: (Float) -> Unit) {
        this.valueChangedListener = listener
    }

    fun setRange(min: Float, max: Float) {
        rangeMin = min
        rangeMax = max
        // The current value is clamped to the new range without calling the listener.
        currentValue = currentValue.coerceIn(min, max)
        invalidate()
    }

    var value: Float
        get() = currentValue
        set(v) {
            setValueInternal(v)
        }

    /**
     * These fields sit below init but are still set during construction, before any measure or
     * draw reads them. They cannot be read from the init block above.
     */
    private val bubbleWidth = 50 * density
    private val bubbleHeight = trackHeight
    private val bubbleRadius = thumbRadius
    private val shortTickLength = 6 * density
    private val longTickLength = 10 * density
    private val labelTextSize = bubbleRadius
    private val bubblePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = accentColor
    }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = labelTextSize
        textAlign = Paint.Align.CENTER
        typeface = android.graphics.Typeface.DEFAULT_BOLD
    }
    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = "#C3C3C3".toColorInt()
        strokeWidth = 1.5f * density
        strokeCap = Paint.Cap.ROUND
    }
    private val thumbIndicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = 2 * density
    }
    /**
     * The default formats the value as Float.toString, such as -3.5. A null formatter makes onDraw
     * fall back to the same string.
     */
    var valueFormatter: ((Float) -> String)? = { it.toString() }
}
