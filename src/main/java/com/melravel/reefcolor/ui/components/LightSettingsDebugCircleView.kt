/*
 * Draws two concentric 1dp red circle outlines, 280dp and 248dp across, centred in the view.
 */
package com.melravel.reefcolor.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class LightSettingsDebugCircleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val strokeWidthPx = 1f * resources.displayMetrics.density
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
        style = Paint.Style.STROKE
        strokeWidth = strokeWidthPx
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f

        val largeDiameter = 280f * resources.displayMetrics.density
        // Subtracting the stroke makes the stroke's outer edge land exactly on the diameter. At
        // density 2 the diameter is 560px and the stroke 2px, so the radius is 279px and the outer
        // edge sits at 280px.
        val largeRadius = (largeDiameter - strokeWidthPx) / 2f
        canvas.drawCircle(cx, cy, largeRadius, circlePaint)

        val smallDiameter = 248f * resources.displayMetrics.density
        val smallRadius = (smallDiameter - strokeWidthPx) / 2f
        canvas.drawCircle(cx, cy, smallRadius, circlePaint)
    }
}
