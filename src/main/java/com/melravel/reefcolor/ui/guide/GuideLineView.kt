/*
 * Draws a white 2 dp line between two points given in screen coordinates, turning them into
 * view-local coordinates on each draw. setLine stores both points and the style, then redraws. If
 * either point is null, nothing is drawn. POLYLINE bends at the vertical midpoint, going vertical,
 * then horizontal, then vertical.
 */
package com.melravel.reefcolor.ui.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View

/**
 * 引导连接线 View，连接引导卡片与目标视图（屏幕坐标）
 */
class GuideLineView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    enum class LineStyle {
        STRAIGHT,
        POLYLINE
    }

    var startPoint: PointF? = null
    var endPoint: PointF? = null
    /**
     * Stays POLYLINE until setLine sets a style.
     */
    private var lineStyle = LineStyle.POLYLINE

    private val paint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2f * resources.displayMetrics.density
        isAntiAlias = true
    }
    private val path = Path()

    fun setLine(start: PointF, end: PointF, style: LineStyle) {
        startPoint = start
        endPoint = end
        lineStyle = style
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val start = startPoint ?: return
        val end = endPoint ?: return
        val location = IntArray(2)
        // The screen location is read on every draw, so the line keeps meeting its targets even
        // after this view moves.
        getLocationOnScreen(location)
        val sx = start.x - location[0]
        val sy = start.y - location[1]
        val ex = end.x - location[0]
        val ey = end.y - location[1]
        path.reset()
        path.moveTo(sx, sy)
        if (lineStyle == LineStyle.POLYLINE) {
            // With local start (100,200) and end (300,600), the path runs (100,200) → (100,400) →
            // (300,400) → (300,600).
            val midY = (sy + ey) / 2f
            path.lineTo(sx, midY)
            path.lineTo(ex, midY)
        }
        path.lineTo(ex, ey)
        canvas.drawPath(path, paint)
    }
}
