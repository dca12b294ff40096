/*
 * Draws a translucent dark overlay across the whole view and cuts a rounded transparent hole over
 * a target area. The caller passes that area in screen coordinates through setHighlightRect, which
 * triggers a redraw. onDraw converts the area to view-local coordinates by subtracting the view's
 * own screen position. It then erases the area inside an offscreen layer, so the erase removes
 * only the overlay and not what lies beneath the view.
 */
package com.melravel.reefcolor.ui.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 高亮遮罩 View
 * 按目标区域的屏幕坐标在遮罩上挖出圆角透明洞
 */
class HighlightMaskView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val maskPaint = Paint().apply {
        color = Color.parseColor("#99000000")
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    /**
     * CLEAR mode sets every pixel it touches to fully transparent, whatever the paint color. It
     * therefore makes a hole only when drawn into the layer that onDraw opens.
     */
    private val clearPaint = Paint().apply {
        color = Color.TRANSPARENT
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        isAntiAlias = true
    }

    /**
     * Target area in screen coordinates; null means the overlay is drawn with no hole.
     */
    private var highlightRect: RectF? = null
    /**
     * Corner radius in pixels: 8dp, for example 24px at density 3.
     */
    private val cornerRadius = 8f * resources.displayMetrics.density

    fun setHighlightRect(rect: RectF?) {
        highlightRect = rect
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)

        // 画半透明黑色遮罩
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), maskPaint)

        // 挖透明洞
        highlightRect?.let { rect ->
            val location = IntArray(2)
            getLocationOnScreen(location)
            // Example: view at screen (0, 72), target top 200, so the local top is 128.
            val localRect = RectF(
                rect.left - location[0],
                rect.top - location[1],
                rect.right - location[0],
                rect.bottom - location[1]
            )
            canvas.drawRoundRect(localRect, cornerRadius, cornerRadius, clearPaint)
        }
        // Compositing the layer back onto the window makes the cleared pixels show the content
        // underneath.
        canvas.restoreToCount(saveCount)
    }
}
