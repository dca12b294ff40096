/*
 * Draws a battery badge: a dark 20dp-radius disc, a green rounded bar whose width follows
 * `progress`, and the battery icon bitmap centred over both. Setting `progress` clamps the value
 * and calls invalidate, so `onDraw` rebuilds the whole picture from the current size and progress.
 */
package com.melravel.reefcolor.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.melravel.reefcolor.R

class BatteryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#3D3E3C")
        style = Paint.Style.FILL
    }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#31C859")
        style = Paint.Style.FILL
    }

    /**
     * Decoded lazily on the first draw and then reused; its pixel size, not a dp value, decides
     * where the icon sits.
     */
    private val batteryBitmap: Bitmap by lazy {
        BitmapFactory.decodeResource(resources, R.drawable.ic_battery)
    }

    private val fillRect = RectF()

    private val cornerRadius = dpToPx(2f)

    var progress: Int = 0
        set(value) {
            // Out-of-range values are clamped, so 150 becomes 100 and -5 becomes 0.
            field = value.coerceIn(0, 100)
            invalidate()
        }

    fun dpToPx(dp: Float): Float {
        return dp * context.resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val centerX = width / 2f
        val centerY = height / 2f

        val radius = dpToPx(20f)
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint)

        val fillWidth = dpToPx(17.5f)
        val fillHeight = dpToPx(10f)

        // The bar's width is a share of the full 17.5dp slot, so progress 50 gives 8.75dp and
        // progress 0 gives a zero-width rect.
        val progressWidth = fillWidth * (progress / 100f)

        // The left edge is set from the full slot width rather than the current bar width, so the
        // bar grows rightward from a fixed start.
        val left = centerX - fillWidth / 2f
        val top = centerY - fillHeight / 2f

        fillRect.set(left, top, left + progressWidth, top + fillHeight)

        canvas.drawRoundRect(
            fillRect,
            cornerRadius,
            cornerRadius,
            fillPaint
        )

        // The bitmap is drawn last so the icon outline covers the fill bar and the disc.
        val batteryLeft = centerX - batteryBitmap.width / 2f
        val batteryTop = centerY - batteryBitmap.height / 2f
        canvas.drawBitmap(batteryBitmap, batteryLeft, batteryTop, null)
    }
}
