package com.melravel.reefcolor.ui.filter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat

import com.melravel.reefcolor.R

/**
 * Custom view for the filter intensity SeekBar:
 * - Draws a filled rounded rectangle as the progress indicator.
 * - Displays the current progress value (0-100) in white text at its center.
 * - The 'progress' property is used to update the displayed value.
 * - invalidate() can be called to redraw the view when progress changes.
 * - The text is vertically centered inside the rectangle.
 */
class ThumbProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * The colour is read once, when the view is constructed.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.brand_800)
        style = Paint.Style.FILL
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, android.R.color.white)
        textSize = 10f.dpToPx()
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
    }
    /**
     * This is public so the popup can centre the label over the thumb and clamp its left edge.
     */
    val thumbWidth = 23f.dpToPx()
    private val thumbHeight = 16f.dpToPx()
    private val cornerRadius = 2f.dpToPx()
    /**
     * Setting this does not redraw the view; the caller calls invalidate().
     */
    var progress: Int = 0

    // Extension function: Convert dp to px
    private fun Float.dpToPx(): Float {
        // At density 2, 23dp gives 46px.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint)
        val text = progress.toString()
        // The baseline is offset so the glyphs are vertically centred. With height 48, ascent -28
        // and descent 8, textY = 24 + 10 = 34.
        val textY = height / 2f - ((textPaint.descent() + textPaint.ascent()) / 2f)
        canvas.drawText(text, width / 2f, textY, textPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The measure specs are ignored, and the size is always 23x16dp, truncated to whole
        // pixels.
        setMeasuredDimension(thumbWidth.toInt(), thumbHeight.toInt())
    }
}
