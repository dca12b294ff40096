/*
 * Paints a circular record button: a disc shaded top to bottom from a fixed colour to record_btn,
 * inside a dashed record_btn ring, both sized from the current bounds on every draw.
 */
package com.melravel.reefcolor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.melravel.reefcolor.R

class RecordButtonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
        color = ContextCompat.getColor(context, R.color.record_btn)
        // Stroke and dash lengths are raw pixels, 10 on and 10 off, and are not scaled by density.
        pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
    }

    init {
        // Configured here but never used for drawing
        val roundCapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        roundCapPaint.style = Paint.Style.STROKE
        roundCapPaint.strokeWidth = 6f
        roundCapPaint.color = ContextCompat.getColor(context, R.color.record_btn)
        roundCapPaint.strokeCap = Paint.Cap.ROUND
    }

    fun setOnCountdownFinishListener(listener: () -> Unit) {
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val w = width
        val h = height
        val size = minOf(w, h).toFloat()
        val cx = w / 2f
        val cy = h / 2f
        // The radius is 35% of the shorter side, so a 200 × 300 view gives r 70 and a dashed ring
        // of radius 82.
        val r = size * 0.35f

        // The gradient is rebuilt on each draw so it spans exactly the disc's top to bottom at the
        // current size; CLAMP holds the end colours beyond that span.
        val gradient = LinearGradient(
            cx, cy - r,
            cx, cy + r,
            Color.parseColor("#3DCBFF"),
            ContextCompat.getColor(context, R.color.record_btn),
            Shader.TileMode.CLAMP
        )
        fillPaint.shader = gradient
        canvas.drawCircle(cx, cy, r, fillPaint)


        val dashR = r + 12f
        val oval = RectF(cx - dashR, cy - dashR, cx + dashR, cy + dashR)
        canvas.drawArc(oval, 0f, 360f, false, strokePaint)
    }
}
