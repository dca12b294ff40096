/*
 * A horizontal tick ruler that the user drags or flings, with the value under the fixed center
 * read from its scroll position. The single source of truth is scrollOffset, a pixel distance
 * along the ruler where adjacent ticks sit tickSpacing apart. valueToPosition and positionToValue
 * convert between that offset and a value, either on a uniform min/max/step scale or by index into
 * a custom mark list. Touch handling and the Scroller animation both move scrollOffset, then
 * updateValueFromScroll derives the value, fires haptic ticks and reports changes. onDraw paints
 * the visible ticks relative to the center, and dispatchDraw then overlays the formatted value in
 * a rounded box.
 */
package com.melravel.reefcolor.camera.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import app.device.dpToPx
import kotlin.math.abs
import kotlin.math.round

class HorizontalWheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {
    
    /**
     * Uniform-scale bounds; setCustomMarks overwrites them with the first and last mark, so the
     * clamping in touch handling also applies to mark lists.
     */
    private var minValue = 0f
    private var maxValue = 100f
    private var value = 0f
    private var step = 1f
    
    /**
     * When null, dispatchDraw falls back to truncated integer text.
     */
    var valueFormatter: ((Float) -> String)? = null
    /**
     * In this class it is invoked only from updateValueFromScroll, always with true as the second
     * argument; setValue and setRange do not call it.
     */
    var onValueChanged: ((Float, Boolean) -> Unit)? = null
    
    /**
     * When non-null, mark i sits at i * tickSpacing whatever the numeric gap between marks, so
     * positions are index-based; setRange clears it.
     */
    private var customMarks: List<Float>? = null
    
    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = dpToPx(2).toFloat()
        alpha = 150
    }
    
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = dpToPx(11).toFloat()
        alpha = 200
    }
    
    private val highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#0090FF")
        strokeWidth = dpToPx(3).toFloat()
        alpha = 255
    }
    
    private val centerLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#0090FF")
        strokeWidth = dpToPx(3).toFloat()
        alpha = 255
    }
    
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, 2131099692)
        style = Paint.Style.FILL
    }
    
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = dpToPx(12).toFloat()
        typeface = Typeface.DEFAULT_BOLD
        alpha = 216
    }
    
    /**
     * If the drawable is missing, onDraw draws a plain center line instead.
     */
    private val thumbDrawable: Drawable? = ContextCompat.getDrawable(context, 2131755224)
    
    private val density = resources.displayMetrics.density
    
    private val tickSpacing = dpToPx(8).toFloat()
    private val majorTickLength = dpToPx(8).toFloat()
    private val minorTickLength = dpToPx(5).toFloat()
    
    /**
     * Drives both fling and snap animations; computeScroll polls it each frame.
     */
    private val scroller = android.widget.Scroller(context)
    /**
     * Offset 0 corresponds to minValue, or to the first custom mark.
     */
    private var scrollOffset = 0f
    private var velocityTracker: android.view.VelocityTracker? = null
    private var dragging = false
    private var lastTouchX = 0f
    /**
     * Stored rounded to one decimal so the equally rounded tick values in onDraw match despite
     * float error.
     */
    private val mainMarkValues = mutableSetOf<Float>()
    
    init {
        setWillNotDraw(false)
        setClipToOutline(false)
    }
    
    /**
     * The marks are expected ascending, since first and last become the bounds and valueToPosition
     * searches for the first mark at or above a value. An empty list leaves the bounds unchanged,
     * and scrollOffset is not recomputed here.
     */
    fun setCustomMarks(marks: List<Float>) {
        customMarks = marks
        if (marks.isNotEmpty()) {
            minValue = marks.first()
            maxValue = marks.last()
        }
        invalidate()
    }
    
    /**
     * Example: 2.96 becomes round(29.6) / 10 = 3.0.
     */
    fun setMainMarkValues(values: List<Float>) {
        mainMarkValues.clear()
        mainMarkValues.addAll(values.map { 
            val rounded = round(it * 10) / 10f
            rounded
        })
        invalidate()
    }
    
    /**
     * Example with marks [0, 0.5, 2] and value 1: the first mark at least 1 is index 2, giving 2 *
     * tickSpacing. A value above the last mark yields 0. Uniform example: min 0, step 0.5, value 3
     * gives 6 * tickSpacing.
     */
    private fun valueToPosition(value: Float): Float {
        val marks = customMarks
        if (marks != null) {
            // Index of the first mark not below the value, or -1 if none
            val index = marks.indexOfFirst { it >= value }
            return if (index >= 0) index * tickSpacing else 0f
        } else {
            return (value - minValue) / step * tickSpacing
        }
    }
    
    /**
     * The index truncates, so an offset of 1.9 ticks selects mark 1, and it is clamped to the
     * list. The uniform branch is not snapped to a step, only clamped to the range.
     */
    private fun positionToValue(position: Float): Float {
        val marks = customMarks
        if (marks != null && marks.isNotEmpty()) {
            val index = (position / tickSpacing).toInt().coerceIn(0, marks.size - 1)
            return marks[index]
        } else {
            val rawValue = position / tickSpacing * step + minValue
            return rawValue.coerceIn(minValue, maxValue)
        }
    }
    
    /**
     * The velocity tracker is obtained lazily here and released on up or cancel.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (velocityTracker == null) {
            velocityTracker = android.view.VelocityTracker.obtain()
        }
        velocityTracker?.addMovement(event)
        
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Stopping a running fling lets a new touch grab the ruler where it currently is.
                if (!scroller.isFinished) {
                    scroller.abortAnimation()
                }
                dragging = true
                lastTouchX = event.x
                val marks = customMarks
                val currentPosition = if (marks != null) {
                    scrollOffset / tickSpacing
                } else {
                    (value - minValue) / step
                }
                // Seeding the tick index means the next tick crossed during the drag triggers
                // haptic feedback.
                lastTickIndex = currentPosition.toInt()
                // Keeps a scrolling parent from taking over the horizontal drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragging) {
                    val dx = event.x - lastTouchX
                    // Moving the finger right (positive dx) lowers the offset, so the ruler
                    // content follows the finger toward lower values.
                    scrollOffset -= dx
                    val position = valueToPosition(minValue)
                    val maxPos = valueToPosition(maxValue)
                    scrollOffset = scrollOffset.coerceIn(position, maxPos)
                    
                    updateValueFromScroll()
                    lastTouchX = event.x
                    invalidate()
                    return true
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    // 1000 makes the velocity pixels per second.
                    velocityTracker?.computeCurrentVelocity(1000)
                    val xVelocity = velocityTracker?.xVelocity ?: 0f
                    
                    // Above 100 px/s the ruler flings; slower releases snap to the nearest tick
                    // instead.
                    if (abs(xVelocity) > 100) {
                        val startPos = valueToPosition(minValue)
                        val endPos = valueToPosition(maxValue)
                        scroller.fling(
                            scrollOffset.toInt(), 0,
                            (-xVelocity).toInt(), 0,
                            startPos.toInt(), endPos.toInt(),
                            0, 0
                        )
                        invalidate()
                    } else {
                        val marks = customMarks
                        val targetValue = if (marks != null) {
                            // Example, uniform scale with step 0.5 and value 2.7: round(5.4) = 5,
                            // so the target is 2.5.
                            marks.minByOrNull { abs(it - value) } ?: value
                        } else {
                            round(value / step) * step
                        }
                        val targetPos = valueToPosition(targetValue.coerceIn(minValue, maxValue))
                        val startPos = scrollOffset
                        val dx = targetPos - startPos
                        
                        // Positions are truncated to whole pixels; the snap lasts 200 ms.
                        scroller.startScroll(startPos.toInt(), 0, dx.toInt(), 0, 200)
                        invalidate()
                    }
                    dragging = false
                    parent?.requestDisallowInterceptTouchEvent(false)
                }
                velocityTracker?.recycle()
                velocityTracker = null
                return true
            }
        }
        return super.onTouchEvent(event)
    }
    
    /**
     * The framework calls this while drawing; each frame copies the scroller position, updates the
     * value and invalidates again until the animation finishes.
     */
    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.currX.toFloat()
            updateValueFromScroll()
            invalidate()
        }
    }
    
    /**
     * -1 means no previous tick, so the first update after construction does not vibrate.
     */
    private var lastTickIndex = -1
    
    /**
     * Example with min 0, step 1: moving from 3.4 to 4.1 changes the tick index from 3 to 4 and
     * fires one CLOCK_TICK. Changes of 0.01 or less are not reported.
     */
    private fun updateValueFromScroll() {
        val newValue = positionToValue(scrollOffset)
        val marks = customMarks
        val tickIndex = if (marks != null) {
            (scrollOffset / tickSpacing).toInt()
        } else {
            ((newValue - minValue) / step).toInt()
        }
        
        if (tickIndex != lastTickIndex && lastTickIndex != -1) {
            performHapticFeedback(android.view.HapticFeedbackConstants.CLOCK_TICK)
        }
        lastTickIndex = tickIndex
        
        if (abs(value - newValue) > 0.01f) {
            value = newValue
            onValueChanged?.invoke(newValue, true)
        }
    }
    
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        // Each tick is drawn at centerX - (scrollOffset - position), so the tick whose position
        // equals scrollOffset lands exactly at the center.
        val centerX = width / 2f
        
        val contentHeight = height - paddingTop - paddingBottom
        val baseY = paddingTop + contentHeight / 2f
        
        // 绘制刻度
        val marks = customMarks
        if (marks != null) {
            var index = 0
            for (mark in marks) {
                val position = index * tickSpacing
                val x = centerX - (scrollOffset - position)
                
                val horizontalPadding = dpToPx(10).toFloat()
                // Ticks within 10dp of either edge are skipped.
                if (x >= horizontalPadding && x <= width - horizontalPadding) {
                    val roundedMark = round(mark * 10) / 10f
                    val isMainTick = if (mainMarkValues.isNotEmpty()) {
                        mainMarkValues.contains(roundedMark)
                    } else {
                        // Without main-mark values, every fifth index is drawn long.
                        index % 5 == 0
                    }
                    val tickHeight = if (isMainTick) majorTickLength else minorTickLength
                    
                    // Only a tick within 2dp of the center gets the highlight color.
                    val paint = if (abs(x - centerX) < dpToPx(2)) highlightPaint else tickPaint
                    
                    canvas.drawLine(
                        x, baseY - tickHeight,
                        x, baseY + tickHeight,
                        paint
                    )
                }
                index++
            }
        } else {
            // 绘制连续刻度
            val startValue = positionToValue(scrollOffset - width / 2f)
            val endValue = positionToValue(scrollOffset + width / 2f)
            
            // Flooring starts on a whole tick; recomputing v from the index each pass avoids
            // accumulating float error from repeated addition.
            var tickIndex = kotlin.math.floor((startValue - minValue) / step).toInt()
            var v = tickIndex * step + minValue
            // Running one step past the end covers a tick only partly in view.
            while (v <= endValue + step) {
                if (v >= minValue && v <= maxValue) {
                    val x = centerX - (scrollOffset - valueToPosition(v))
                    
                    val horizontalPadding = dpToPx(10).toFloat()
                    if (x >= horizontalPadding && x <= width - horizontalPadding) {
                        val roundedV = round(v * 10) / 10f
                        val isMainTick = if (mainMarkValues.isNotEmpty()) {
                            mainMarkValues.contains(roundedV)
                        } else {
                            // abs keeps the every-fifth rule consistent for negative indices.
                            abs(tickIndex) % 5 == 0
                        }
                        val tickHeight = if (isMainTick) majorTickLength else minorTickLength
                        
                        val paint = if (abs(x - centerX) < dpToPx(2)) highlightPaint else tickPaint
                        
                        canvas.drawLine(
                            x, baseY - tickHeight,
                            x, baseY + tickHeight,
                            paint
                        )
                    }
                }
                tickIndex++
                v = minValue + tickIndex * step
            }
        }
        
        // 绘制中心点
        thumbDrawable?.let { drawable ->
            val thumbWidth = drawable.intrinsicWidth
            val thumbHeight = drawable.intrinsicHeight
            val left = (centerX - thumbWidth / 2f).toInt()
            // The thumb is centered on the full view height, while ticks use the padded content
            // area.
            val top = (height / 2f - thumbHeight / 2f).toInt()
            drawable.setBounds(left, top, left + thumbWidth, top + thumbHeight)
            drawable.draw(canvas)
        } ?: run {
            canvas.drawLine(
                centerX, paddingTop.toFloat(),
                centerX, (height - paddingBottom).toFloat(),
                centerLinePaint
            )
        }
    }
    
    /**
     * Runs after onDraw, so the value label is painted over the ticks and thumb.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        
        val saveCount = canvas.save()
        val centerX = width / 2f
        val centerY = height / 2f
        
        // Fallback examples: 3.7 with a negative minimum shows "+3"; -2.9 shows "-2", since toInt
        // truncates toward zero.
        val valueText = valueFormatter?.invoke(value) ?: run {
            when {
                value == 0f -> "0"
                value > 0f && minValue < 0f -> "+${value.toInt()}"
                else -> "${value.toInt()}"
            }
        }
        
        // 计算背景框大小
        val textBounds = android.graphics.Rect()
        textPaint.getTextBounds(valueText, 0, valueText.length, textBounds)
        
        val padding = dpToPx(4)
        val paddingVertical = dpToPx(4)
        val boxWidth = textBounds.width() + padding * 2
        val boxHeight = textBounds.height() + paddingVertical * 2
        val cornerRadius = dpToPx(4).toFloat()
        
        // The box is centered on the top edge of the view
        val boxRect = android.graphics.RectF(
            centerX - boxWidth / 2,
            -boxHeight / 2f,
            centerX - boxWidth / 2 + boxWidth,
            boxHeight / 2f
        )
        
        // 绘制背景框
        canvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, backgroundPaint)
        
        // 绘制数值文字（垂直居中）
        val textY = boxRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f
        canvas.drawText(valueText, boxRect.centerX(), textY, textPaint)
        
        canvas.restoreToCount(saveCount)
    }
    
    /**
     * Height is 24dp plus padding unless the parent's spec overrides it; width takes the spec size
     * as given.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredHeight = dpToPx(24) + paddingTop + paddingBottom
        val height = View.resolveSize(desiredHeight, heightMeasureSpec)
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height)
    }
    
    /**
     * Clears custom marks, clamps the current value into the new range and moves the ruler to it,
     * without calling onValueChanged.
     */
    fun setRange(min: Float, max: Float, step: Float = 1f, hourInterval: Float = 5f) {
        minValue = min
        maxValue = max
        this.step = step
        customMarks = null
        
        value = value.coerceIn(min, max)
        scrollOffset = valueToPosition(value)
        invalidate()
    }
    
    /**
     * Repositions the ruler directly, with no animation, haptic feedback or listener call.
     */
    fun setValue(newValue: Float) {
        value = newValue.coerceIn(minValue, maxValue)
        scrollOffset = valueToPosition(value)
        invalidate()
    }
    
    fun getValue(): Float = value
    
    /**
     * Delegates to setValue.
     */
    fun setValueSilently(newValue: Float) {
        setValue(newValue)
    }
}
