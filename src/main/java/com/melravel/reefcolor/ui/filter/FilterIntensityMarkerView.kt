package com.melravel.reefcolor.ui.filter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.melravel.reefcolor.R
import app.ui.callbacks.FilterRegistry
import app.logging.RenderRegistry as LogHelper

/**
 * A custom View that draws the filter intensity track, its progress and a marker.
 * The progress value is set externally, and the marker position is
 * loaded from the currently selected filter.
 *
 *
 * The filter name is used to look up its metadata in the registry
 * to obtain the default intensity for marker positioning.
 */
@StabilityInferred(parameters = 0)
class FilterIntensityMarkerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, android.R.color.white)
        style = Paint.Style.FILL
    }

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.c_plus)
        style = Paint.Style.FILL
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    private val markerRadius = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 6f, getContext().resources.displayMetrics
    )

    private val trackHeight = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 15f, getContext().resources.displayMetrics
    )

    /**
     * Percent of the track, expected 0–100 but not clamped; values outside draw the progress past
     * the track ends.
     */
    private var progress = 50
    /**
     * Fraction of the track width, 0–1; 0.8 is also the fallback when a filter has no metadata.
     */
    private var markerPosition = 0.8f // default marker pos

    /**
     * When set to `true`, the gradient background is shown instead of the default track.
     * Setting this triggers a repaint.
     */
    var useRedGradient = false
        set(value) {
            field = value
            if (value) {
                // The drawable fills the whole view bounds, not just the inset track, and stands
                // in for the default track skipped in onDraw.
                setBackgroundResource(R.drawable.seekbar_bg) // apply gradient
            } else {
                background = null // remove gradient if disabled
            }
            invalidate()
        }

    /**
     * Sets the progress percentage (0–100) of the progress bar.
     * Triggers a view repaint.
     *
     * @param value The progress to display
     */
    fun setProgress(value: Int) {
        progress = value
        invalidate()
    }

    /**
     * Sets the marker position based on the selected filter's default intensity.
     *
     * @param filterName Filter key used to fetch metadata
     */
    fun setFilterName(filterName: String) {
        val metadata = FilterRegistry.filtersByName[filterName]
        // Unknown names reset the marker to 0.8 rather than keeping the previous position.
        markerPosition = metadata?.defaultIntensity ?: 0.8f
        LogHelper.instance.log("markerPosition = $markerPosition")
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The track is inset by 16dp on each side of this view.
        val w = width.toFloat()
        val h = height.toFloat()
        // 32dp in total, halved per side; at density 2.0 on a 1080px-wide view this gives padding
        // 64px, startX 32 and endX 1048.
        val paddingDp = 32f
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, paddingDp, context.resources.displayMetrics
        )

        val startX = padding / 2
        val endX = w - padding / 2
        val centerY = h / 2
        val barHeight = trackHeight

        // Default track (skipped when the gradient background is active)
        if (!useRedGradient) {
            // Shader and colour are reset on every draw so nothing left on the Paint leaks into
            // the track.
            trackPaint.shader = null
            trackPaint.color = ContextCompat.getColor(context, R.color.c_plus)
            canvas.drawRoundRect(
                startX,
                centerY - barHeight / 2,
                endX,
                centerY + barHeight / 2,
                barHeight / 2,
                barHeight / 2,
                trackPaint
            )
        }


        // Draw progress
        val progressX = startX + (endX - startX) * (progress / 100f)
        // With startX 32 and endX 1048, progress 50 gives progressX 540.
        progressPaint.shader = null
        progressPaint.color = Color.TRANSPARENT
        canvas.drawRoundRect(
            startX,
            centerY - barHeight / 2,
            progressX,
            centerY + barHeight / 2,
            barHeight / 2,
            barHeight / 2,
            progressPaint
        )

        // Draw marker
        val markerX = startX + (endX - startX) * markerPosition
        // With the same track, markerPosition 0.8 gives markerX 32 + 1016 × 0.8 = 844.8.
        canvas.drawCircle(markerX, centerY, markerRadius, markerPaint)
    }
}
