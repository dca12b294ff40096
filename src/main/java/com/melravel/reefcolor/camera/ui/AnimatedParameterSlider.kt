/*
 * Draws a horizontal slider whose thumb, filled part and integer label follow displayValue, while
 * value holds the committed number reported to the listener. setValue animates displayValue toward
 * the clamped target over 250 ms, whereas setValueWithoutAnimation and finger drags jump straight
 * there. Both paths update value at once and fire the listener only when it actually changes.
 * onSizeChanged has to run before drawing or touch handling, because every position is computed
 * from trackRect. A drag starts only when the press lands within twice the thumb radius of the
 * thumb centre.
 */
package com.melravel.reefcolor.camera.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

/**
 * 带动画效果的参数滑动条
 * 支持平滑的值过渡
 */
class AnimatedParameterSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 滑动条参数
    private var min = 0f
    private var max = 100f
    /**
     * Committed value, which every setter clamps to min..max; getValue returns it and the listener
     * receives it.
     */
    private var value = 50f
    /**
     * Value actually drawn; it lags behind value while an animation runs and equals it otherwise.
     */
    private var displayValue = 50f
    
    // 动画
    private var animator: ValueAnimator? = null
    private val animationDuration = 250L
    
    // 绘制相关
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Empty until onSizeChanged fills it, so any drawing before that places everything at the
     * origin.
     */
    private val trackRect = RectF()
    /**
     * Raw pixels, not scaled by density; onSizeChanged also insets the track by this amount so the
     * thumb fits at both ends.
     */
    private val thumbRadius = 16f
    /**
     * Also serves as the track height in onSizeChanged; onDraw rounds the track corners with half
     * of it.
     */
    private val cornerRadius = 8f
    
    // 触摸相关
    private var isDragging = false
    /**
     * Holds a single listener; a later call to setOnValueChangedListener replaces the earlier one.
     */
    private var onValueChanged: ((Float) -> Unit)? = null
    
    // 数值显示
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    
    init {
        // 初始化画笔
        trackPaint.apply {
            color = Color.parseColor("#4DFFFFFF")
            style = Paint.Style.FILL
        }
        
        fillPaint.apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        
        thumbPaint.apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        
        textPaint.apply {
            color = Color.WHITE
            textSize = 14f
            textAlign = Paint.Align.CENTER
        }
    }
    
    fun setOnValueChangedListener(listener: (Float) -> Unit) {
        onValueChanged = listener
    }
    
    fun setRange(minValue: Float, maxValue: Float) {
        min = minValue
        max = maxValue
        // Snaps displayValue to the re-clamped value without animating and without notifying the
        // listener, even when clamping changed the value.
        value = value.coerceIn(minValue, maxValue)
        displayValue = value
        invalidate()
    }
    
    fun setValue(newValue: Float) {
        val clampedValue = newValue.coerceIn(min, max)
        animator?.cancel()
        
        // Starting from displayValue rather than value lets a new call interrupt a running
        // animation without the thumb jumping back first.
        animator = ValueAnimator.ofFloat(displayValue, clampedValue).apply {
            duration = animationDuration
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animation ->
                displayValue = animation.animatedValue as Float
                invalidate()
            }
            start()
        }
        
        // value changes immediately, before the animation finishes, so getValue and the listener
        // already see the target while the thumb is still moving.
        if (value != clampedValue) {
            value = clampedValue
            onValueChanged?.invoke(value)
        }
    }
    
    fun setValueWithoutAnimation(newValue: Float) {
        val clampedValue = newValue.coerceIn(min, max)
        // Cancelling first stops a running animation's update listener from overwriting
        // displayValue afterwards.
        animator?.cancel()
        displayValue = clampedValue
        
        if (value != clampedValue) {
            value = clampedValue
            onValueChanged?.invoke(value)
        }
        
        invalidate()
    }
    
    fun getValue(): Float = value
    
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        // 计算滑块位置
        val progress = (displayValue - min) / (max - min)
        // Example: min 0, max 200 and displayValue 50 give progress 0.25, so the thumb sits a
        // quarter of the way along the track.
        val thumbX = trackRect.left + trackRect.width() * progress
        
        // 绘制轨道背景
        canvas.drawRoundRect(trackRect, cornerRadius / 2, cornerRadius / 2, trackPaint)
        
        // 绘制填充部分
        val fillRect = RectF(trackRect).apply {
            // Copies the track and cuts it off at the thumb, so the fill covers only the part from
            // the left end up to the thumb.
            right = thumbX
        }
        canvas.drawRoundRect(fillRect, cornerRadius / 2, cornerRadius / 2, fillPaint)
        
        // 绘制滑块
        canvas.drawCircle(thumbX, trackRect.centerY(), thumbRadius, thumbPaint)
        
        // 绘制数值
        val text = displayValue.toInt().toString()
        // toInt truncates, so 49.9 shows as 49; during an animation the label counts through the
        // intermediate numbers.
        val textX = thumbX
        // Puts the baseline half a text height above the thumb's top edge, so the label floats
        // over the thumb.
        val textY = trackRect.centerY() - thumbRadius - textPaint.textSize / 2
        canvas.drawText(text, textX, textY, textPaint)
    }
    
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        
        // 计算轨道位置
        val trackHeight = cornerRadius
        // Centres the 8-pixel track vertically; for example, h 48 gives top 20 and bottom 28.
        val trackTop = (h - trackHeight) / 2
        val trackLeft = paddingLeft + thumbRadius
        val trackRight = w - paddingRight - thumbRadius
        
        trackRect.set(
            trackLeft.toFloat(),
            trackTop.toFloat(),
            trackRight.toFloat(),
            (trackTop + trackHeight).toFloat()
        )
    }
    
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 检查是否按在滑块上
                val progress = (value - min) / (max - min)
                val thumbX = trackRect.left + trackRect.width() * progress
                val thumbY = trackRect.centerY()
                
                val distance = Math.sqrt(
                    ((event.x - thumbX) * (event.x - thumbX) + 
                     (event.y - thumbY) * (event.y - thumbY)).toDouble()
                )
                
                // Accepts presses within 32 pixels of the thumb centre; any other press falls
                // through to View's default handling.
                isDragging = distance <= thumbRadius * 2
                if (isDragging) {
                    // Stops any animation so that it does not fight the drag.
                    animator?.cancel()
                    setValueFromTouch(event.x)
                    return true
                }
            }
            
            MotionEvent.ACTION_MOVE -> {
                if (isDragging) {
                    setValueFromTouch(event.x)
                    return true
                }
            }
            
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                if (isDragging) {
                    // Ends the drag; the value committed by the last move stays as it is.
                    isDragging = false
                    return true
                }
            }
        }
        return super.onTouchEvent(event)
    }
    
    private fun setValueFromTouch(touchX: Float) {
        val clampedX = touchX.coerceIn(trackRect.left, trackRect.right)
        // Because X is clamped first, progress stays within 0..1. For example, track 16..216,
        // touch 66, min 0 and max 100 give progress 0.25 and value 25.
        val progress = (clampedX - trackRect.left) / trackRect.width()
        val newValue = min + (max - min) * progress
        // Drags bypass the animation so the thumb follows the finger exactly; the listener fires
        // on each move that changes the value.
        setValueWithoutAnimation(newValue)
    }
}
