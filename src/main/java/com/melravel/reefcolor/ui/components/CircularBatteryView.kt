/*
 * Draws a ring gauge: a full dim track oval, then an arc that starts at the bottom and sweeps
 * clockwise in proportion to `progress`. The arc is stroked with a white-to-green sweep gradient.
 * That gradient depends on the view's centre, so it is rebuilt in `onSizeChanged` and whenever
 * progress changes.
 */
package com.melravel.reefcolor.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

class CircularBatteryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val strokeWidthPx = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        2f,
        context.resources.displayMetrics
    )

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = strokeWidthPx
        strokeCap = Paint.Cap.BUTT
    }


    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = strokeWidthPx
        color = Color.parseColor("#2C4A36")
    }

    private val arcRect = RectF()

    var progress: Int = 0
        set(value) {
            field = value.coerceIn(0, 100)
            updateShader()
            invalidate()
        }

    private fun updateShader() {
        // Before the first layout the size is zero and there is no centre to build on;
        // `onSizeChanged` builds the shader once the size is known.
        if (width == 0 || height == 0) return

        val startColor = Color.WHITE
        val endColor = Color.parseColor("#31C859")

        val shader = SweepGradient(
            width / 2f,
            height / 2f,
            intArrayOf(startColor, endColor),
            null
        )

        val matrix = Matrix()
        // A SweepGradient starts at 3 o'clock, while the arc starts at 90°, which is 6 o'clock in
        // Android's clockwise angles. Rotating the gradient by 90° makes it begin white at the
        // arc's start.
        matrix.postRotate(90f, width / 2f, height / 2f)
        shader.setLocalMatrix(matrix)

        progressPaint.shader = shader
    }

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int
    ) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The stroke is centred on the oval's edge, so insetting by half its width keeps the whole
        // ring inside the view bounds.
        val half = strokeWidthPx / 2f
        arcRect.set(
            half,
            half,
            w - half,
            h - half
        )

        updateShader()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawOval(arcRect, trackPaint)

        // The track is still drawn at zero progress; only the arc is skipped.
        if (progress <= 0) return

        // For example, progress 25 sweeps 90°, which is a quarter ring from the bottom to the left
        // side.
        val sweepAngle = progress / 100f * 360f

        canvas.drawArc(
            arcRect,
            90f,
            sweepAngle,
            false,
            progressPaint
        )
    }
}
