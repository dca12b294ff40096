/*
 * Draws a pill-shaped track with evenly spaced tick marks, a thumb at the current value and, only
 * while a finger is down, a bubble with a pointer that shows the value as text. A press anywhere
 * on the track, or horizontally near the thumb, starts a drag. Each move maps the finger's X to a
 * value, truncates it to a multiple of step and passes it to setValue, which clamps it and
 * notifies the listener only on change. Sizes are in dp scaled by screen density, and
 * onSizeChanged must lay out trackRect before drawing or touch positions mean anything.
 */
package com.melravel.reefcolor.camera.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * 气泡式滑动条
 * 显示一个带有数值的气泡指示器
 */
class BubbleSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 数值范围
    private var minValue = 0f
    private var maxValue = 100f
    private var value = 50f
    /**
     * Touch input snaps to whole multiples of this; zero or a negative step turns snapping off.
     * setValue itself does not snap.
     */
    private var step = 1f
    
    // 绘制相关
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bubblePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    
    // 尺寸常量
    private val density = resources.displayMetrics.density
    /**
     * Every size here is multiplied by density; for example, trackHeight is 80 pixels on a
     * density-2 screen.
     */
    private val trackHeight = 40f * density
    private val thumbRadius = 18f * density
    private val bubbleWidth = 60f * density
    private val bubbleHeight = 32f * density
    private val bubblePointerHeight = 8f * density
    /**
     * The bubble's corners use the same radius as the pointer height.
     */
    private val bubbleCornerRadius = bubblePointerHeight
    private val tickHeight = 12f * density
    private val tickSpacing = 20f * density
    
    // 状态
    private var dragging = false
    
    // 回调
    var onValueChangedListener: ((Float) -> Unit)? = null
    /**
     * When this is null, the bubble shows the value truncated to an integer.
     */
    var valueFormatter: ((Float) -> String)? = null
    
    // 矩形
    private val trackRect = RectF()
    
    init {
        // 初始化画笔
        trackPaint.apply {
            color = Color.parseColor("#2D2D2D")
            style = Paint.Style.FILL
        }
        
        thumbPaint.apply {
            color = Color.parseColor("#0090FF")
            style = Paint.Style.FILL
        }
        
        bubblePaint.apply {
            color = Color.parseColor("#0090FF")
            style = Paint.Style.FILL
        }
        
        textPaint.apply {
            color = Color.WHITE
            textSize = 14f * density
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
        }
        
        tickPaint.apply {
            color = Color.parseColor("#4D4D4D")
            style = Paint.Style.FILL
            strokeWidth = 2f * density
        }
    }
    
    fun setRange(min: Float, max: Float, step: Float = 1f) {
        this.minValue = min
        this.maxValue = max
        this.step = step
        // Re-clamps the value without notifying the listener and without snapping it to the new
        // step.
        this.value = value.coerceIn(min, max)
        invalidate()
    }
    
    fun setValue(newValue: Float) {
        val clampedValue = newValue.coerceIn(minValue, maxValue)
        
        // The listener and the redraw run only when the clamped value differs, so dragging within
        // one step does not fire repeatedly.
        if (value != clampedValue) {
            value = clampedValue
            onValueChangedListener?.invoke(value)
            invalidate()
        }
    }
    
    fun getValue(): Float = value
    
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        // 绘制轨道
        canvas.drawRoundRect(trackRect, trackHeight / 2, trackHeight / 2, trackPaint)
        
        // 绘制刻度
        val tickCount = (trackRect.width() / tickSpacing).toInt()
        for (i in 0..tickCount) {
            val x = trackRect.left + i * tickSpacing
            if (x <= trackRect.right) {
                canvas.drawLine(
                    x,
                    trackRect.centerY() - tickHeight / 2,
                    x,
                    trackRect.centerY() + tickHeight / 2,
                    tickPaint
                )
            }
        }
        
        // 计算滑块位置
        val progress = (value - minValue) / (maxValue - minValue)
        val thumbX = trackRect.left + trackRect.width() * progress
        val thumbY = trackRect.centerY()
        
        // 绘制滑块
        canvas.drawCircle(thumbX, thumbY, thumbRadius, thumbPaint)
        
        // 如果正在拖动，绘制气泡
        if (dragging) {
            val bubbleX = thumbX - bubbleWidth / 2
            // Stacks upward from the thumb centre by the thumb radius, the pointer, the bubble
            // body and an 8dp gap, which gives the bubble's top edge.
            val bubbleY = thumbY - thumbRadius - bubblePointerHeight - bubbleHeight - 8f * density
            
            // 绘制气泡背景
            val bubbleRect = RectF(
                bubbleX,
                bubbleY,
                bubbleX + bubbleWidth,
                bubbleY + bubbleHeight
            )
            canvas.drawRoundRect(bubbleRect, bubbleCornerRadius, bubbleCornerRadius, bubblePaint)
            
            // 绘制气泡尖端
            val pointerPath = Path().apply {
                // Builds a triangle twice as wide as the pointer height, hanging from the bubble's
                // bottom edge with its tip at thumbX.
                moveTo(thumbX - bubblePointerHeight, bubbleY + bubbleHeight)
                lineTo(thumbX, bubbleY + bubbleHeight + bubblePointerHeight)
                lineTo(thumbX + bubblePointerHeight, bubbleY + bubbleHeight)
                close()
            }
            canvas.drawPath(pointerPath, bubblePaint)
            
            // 绘制数值
            val text = valueFormatter?.invoke(value) ?: value.toInt().toString()
            // The baseline sits half a text size below the bubble centre, less 2dp, so the digits
            // are roughly centred vertically.
            canvas.drawText(
                text,
                thumbX,
                bubbleY + bubbleHeight / 2 + textPaint.textSize / 2 - 2f * density,
                textPaint
            )
        }
    }
    
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height leaves room for the track, the bubble and its pointer plus 50dp. The width is
        // always whatever size the parent offers, whatever the spec mode.
        val desiredHeight = (trackHeight + bubbleHeight + bubblePointerHeight + 50f * density).toInt()
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = resolveSize(desiredHeight, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }
    
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        
        // 计算轨道位置
        val trackTop = h.toFloat() - trackHeight - paddingBottom
        // Insets the track by the thumb radius on both sides so the thumb circle stays inside the
        // view at min and max.
        val trackLeft = paddingLeft.toFloat() + thumbRadius
        val trackRight = w.toFloat() - paddingRight - thumbRadius
        
        trackRect.set(
            trackLeft,
            trackTop,
            trackRight,
            trackTop + trackHeight
        )
    }
    
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 检查是否按在滑块或轨道上
                val progress = (value - minValue) / (maxValue - minValue)
                val thumbX = trackRect.left + trackRect.width() * progress
                
                // A drag starts when the press is within two thumb radii of the thumb
                // horizontally, at any height, or anywhere inside the track rectangle. A press on
                // the track jumps the value straight to that point.
                dragging = abs(event.x - thumbX) <= thumbRadius * 2 || 
                    (event.x >= trackRect.left && event.x <= trackRect.right &&
                     event.y >= trackRect.top && event.y <= trackRect.bottom)
                if (dragging) {
                    setValueFromTouch(event.x)
                    // Redraws even if setValue found no change, so the bubble appears as soon as
                    // the finger goes down.
                    invalidate()
                    return true
                }
            }
            
            MotionEvent.ACTION_MOVE -> {
                if (dragging) {
                    setValueFromTouch(event.x)
                    invalidate()
                    return true
                }
            }
            
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    dragging = false
                    // Redraws so that the bubble disappears.
                    invalidate()
                    return true
                }
            }
        }
        return super.onTouchEvent(event)
    }
    
    private fun setValueFromTouch(touchX: Float) {
        val clampedX = touchX.coerceIn(trackRect.left, trackRect.right)
        val progress = (clampedX - trackRect.left) / trackRect.width()
        // Step alignment truncates toward zero, with multiples counted from zero rather than from
        // minValue; for example, 37.6 with step 5 becomes 7 × 5 = 35.
        val newValue = minValue + (maxValue - minValue) * progress
        // 按步长对齐
        val steppedValue = if (step > 0) {
            (newValue / step).toInt() * step
        } else {
            newValue
        }
        // Goes through setValue, so the listener fires only when the stepped value actually
        // changes.
        setValue(steppedValue)
    }
}
