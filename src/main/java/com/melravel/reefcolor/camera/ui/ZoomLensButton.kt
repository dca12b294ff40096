/*
 * Draws a square, round zoom button whose label is the lens ratio, with an x suffix only when
 * selected. Selected buttons draw a solid white disc with black text and grow to 1.2x scale;
 * unselected ones draw a translucent black disc with white text at normal scale. setSelected moves
 * between these looks, optionally animated, while setZoomRatio sets the ratio and selection
 * together without touching scale. Taps are passed to onZoomButtonClicked.
 */
package com.melravel.reefcolor.camera.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import app.device.dpToPx
import app.logging.RenderRegistry

/**
 * Round zoom button for a single camera lens
 */
class ZoomLensButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    // MARK: - Properties
    
    private var zoomRatio = 0f
    
    /**
     * Own selection flag, read by onDraw and by setSelected's early return.
     */
    private var isSelected = false
    private var labelText = "1.0x"
    
    // Drawing
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.BLACK
        alpha = 100
    }
    
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT_BOLD
        textSize = dpToPx(11).toFloat()
    }
    
    // Animation
    private var animator: ValueAnimator? = null
    /**
     * Disc alpha used only while unselected, from 0 to 255; setSelected sets it or animates it
     * between 100 and 255.
     */
    var fillAlpha = 100
    
    var onZoomButtonClicked: ((ZoomLensButton) -> Unit)? = null
    
    // MARK: - Label Formatting
    
    companion object {
        @JvmStatic
        fun formatZoomLabel(ratio: Float, selected: Boolean): String {
            // Whole numbers drop the decimal: 2.0 gives 2. Ratios below 1 lose the leading zero:
            // 0.6 gives .6. Other ratios keep one decimal: 2.5 stays 2.5. A selected label adds x,
            // e.g. 2x.
            val text = when {
                ratio == ratio.toInt().toFloat() -> "${ratio.toInt()}"
                ratio < 1f -> String.format("%.1f", ratio).removePrefix("0")
                else -> String.format("%.1f", ratio)
            }
            return if (selected) "${text}x" else text
        }
    }
    
    // MARK: - Initialization
    
    init {
        setOnClickListener { 
            onZoomButtonClicked?.invoke(this)
        }
        
        // Set default zoom ratio
        this.zoomRatio = 1.0f
    }
    
    // MARK: - Drawing
    
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        val centerX = width / 2f
        val centerY = height / 2f
        // The radius leaves a 4 dp margin inside the smaller side, so the 32 dp default size gives
        // a 12 dp radius.
        val radius = minOf(width, height) / 2f - dpToPx(4)
        
        // Draw background circle
        // Set fill color based on selection state
        if (isSelected) {
            // Selected: white background with black text
            fillPaint.color = Color.WHITE
          fillPaint.alpha = 255
        } else {
            // Unselected: translucent black background with white text
            fillPaint.color = Color.BLACK
            fillPaint.alpha = fillAlpha
        }
        
      canvas.drawCircle(centerX, centerY, radius, fillPaint)
        
        // Draw text
      val baselineY = centerY + (textPaint.textSize / 2) - textPaint.descent()
        textPaint.color = if (isSelected) Color.BLACK else Color.WHITE
      canvas.drawText(labelText, centerX, baselineY, textPaint)
    }
    
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = dpToPx(32)
      // Both sides take the resolved width so the button stays square; the height spec is not
      // consulted.
      val width = resolveSize(size, widthMeasureSpec)
      setMeasuredDimension(width, width) // Keep square
    }
    
    // MARK: - Public Methods
    
    fun setSelected(selected: Boolean, animated: Boolean = true) {
        RenderRegistry.helper.debug("setSelected: %s, animate: %s %s", selected, animated, Throwable().stackTrace.joinToString("\n"))
        // Repeated calls with the current state do nothing, so no animation restarts.
        if (isSelected == selected) return
        
        isSelected = selected
        // Reformatted so the x suffix follows the new state.
        labelText = formatZoomLabel(zoomRatio, isSelected)
        
        if (animated) {
            // Cancels any running animation so two animators never write scale and alpha at once.
            animator?.cancel()
            val startAlpha = if (isSelected) 100 else 255
            val endAlpha = if (isSelected) 255 else 100
            val startScale = if (isSelected) 1.0f else 1.2f
            val endScale = if (isSelected) 1.2f else 1.0f
            
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 200
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { animation ->
                    // Interpolate fill alpha and scale between start and end values
                    val fraction = animation.animatedFraction
                    // Linear blend by the eased fraction, e.g. selecting at fraction 0.5 gives
                    // alpha 177 and scale 1.1.
                    fillAlpha = (startAlpha + (endAlpha - startAlpha) * fraction).toInt()
                    val scale = startScale + (endScale - startScale) * fraction
                    scaleX = scale
                    scaleY = scale
                    invalidate()
                }
                start()
            }
        } else {
            animator?.cancel()
            // Without animation, the end values apply at once.
            fillAlpha = if (isSelected) 255 else 100
            scaleX = if (isSelected) 1.2f else 1.0f
            scaleY = if (isSelected) 1.2f else 1.0f
            invalidate()
        }
    }
    
    fun setZoomRatio(ratio: Float, selected: Boolean = false) {
        this.zoomRatio = ratio
        labelText = formatZoomLabel(ratio, selected)
        // Scale is left as it is, so it changes only through setSelected.
        this.isSelected = selected
        invalidate()
    }

    
    fun setText(newText: String) {
        labelText = newText
        invalidate()
    }
}
