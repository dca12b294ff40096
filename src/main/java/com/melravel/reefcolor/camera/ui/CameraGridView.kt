/*
 * Overlays composition guide lines in translucent white across the whole view: thirds,
 * golden-ratio lines or a 4×4 grid, chosen by gridType. Setting gridVisible also switches the view
 * between VISIBLE and GONE. Changing either property triggers a redraw, and onDraw draws nothing
 * while the grid is hidden.
 */
package com.melravel.reefcolor.camera.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * 相机网格线视图
 */
class CameraGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val gridPaint = Paint().apply {
        color = Color.WHITE
        alpha = 102 // 0.4 alpha
        strokeWidth = 2f
        isAntiAlias = true
    }

    /**
     * Any value other than 0, 1 or 2 draws no lines.
     */
    var gridType = 0 // 0: 三分线, 1: 黄金比例, 2: 方格
        set(value) {
            field = value
            invalidate()
        }

    var gridVisible = false
        set(value) {
            field = value
            // GONE takes the view out of layout as well as out of drawing.
            visibility = if (value) VISIBLE else GONE
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        if (!gridVisible) return
        
        val width = width.toFloat()
        val height = height.toFloat()
        
        when (gridType) {
            0 -> drawRuleOfThirds(canvas, width, height)
            1 -> drawGoldenRatio(canvas, width, height)
            2 -> drawSquareGrid(canvas, width, height)
        }
    }
    
    private fun drawRuleOfThirds(canvas: Canvas, width: Float, height: Float) {
        // 垂直线
        canvas.drawLine(width / 3, 0f, width / 3, height, gridPaint)
        canvas.drawLine(2 * width / 3, 0f, 2 * width / 3, height, gridPaint)
        
        // 水平线
        canvas.drawLine(0f, height / 3, width, height / 3, gridPaint)
        canvas.drawLine(0f, 2 * height / 3, width, 2 * height / 3, gridPaint)
    }
    
    private fun drawGoldenRatio(canvas: Canvas, width: Float, height: Float) {
        val goldenRatio = 1.618f
        
        // 垂直线
        canvas.drawLine(width / goldenRatio, 0f, width / goldenRatio, height, gridPaint)
        canvas.drawLine(width - width / goldenRatio, 0f, width - width / goldenRatio, height, gridPaint)
        
        // 水平线
        canvas.drawLine(0f, height / goldenRatio, width, height / goldenRatio, gridPaint)
        canvas.drawLine(0f, height - height / goldenRatio, width, height - height / goldenRatio, gridPaint)
    }
    
    private fun drawSquareGrid(canvas: Canvas, width: Float, height: Float) {
        val cols = 4
        val rows = 4
        
        // 垂直线
        for (i in 1 until cols) {
            // Example: width 800 gives lines at 200, 400 and 600. The loop skips 0 and cols, so no
            // line falls on the edges.
            val x = i * width / cols
            canvas.drawLine(x, 0f, x, height, gridPaint)
        }
        
        // 水平线
        for (i in 1 until rows) {
            val y = i * height / rows
            canvas.drawLine(0f, y, width, y, gridPaint)
        }
    }
}
