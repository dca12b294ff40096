/*
 * A circular-arc slider drawn straight onto a Canvas. The arc starts at startAngle and runs
 * sweepAngle degrees, and progress 0..100 maps linearly along it. onDraw paints its layers in a
 * fixed order: the control band, the optional tapered track, the white progress arc and then the
 * thumb. All of them sit on one circle whose radius is half the smaller view side less
 * thumbRadius. onTouchEvent turns the touch angle back into progress, snapping touches outside the
 * arc to the nearer end, and reports the result through onProgressChanged. Most property setters
 * call invalidate, so a change shows on the next frame.
 */
package com.melravel.reefcolor.ui.components

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * 圆弧拖动条：从 startAngle 起扫过 sweepAngle（负值为逆时针），进度 0..100
 */
class ArcSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var startAngle = 135f
        set(value) { field = value; invalidate() }
    var sweepAngle = 270f
        set(value) { field = value; invalidate() }
    var controlBackgroundColor = Color.DKGRAY
        set(value) { field = value; invalidate() }
    var showTrackBackground = false
        set(value) { field = value; invalidate() }
    /**
     * The two track widths have no invalidating setter, so set them before a draw or call
     * invalidate afterwards.
     */
    var startTrackBackgroundWidth = dpToPx(6f)
    var endTrackBackgroundWidth = dpToPx(6f)
    var showProgress = true
        set(value) { field = value; invalidate() }
    var thumbRadius = dpToPx(12f)
        set(value) { field = value; invalidate() }
    var thumbBitmap: Bitmap? = null
        set(value) { field = value; invalidate() }
    /**
     * Values are clamped, so 130 becomes 100 and -5 becomes 0. This setter does not call
     * onProgressChanged; only touch handling does.
     */
    var progress = 0f
        set(value) { field = value.coerceIn(0f, 100f); invalidate() }
    /** 拖动时回调 (progress, fromUser) */
    var onProgressChanged: ((Float, Boolean) -> Unit)? = null

    private var controlGradientColors: IntArray? = null
    private var trackGradientColors: IntArray? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val arcRect = RectF()

    fun setControlBackgroundGradientColors(colors: IntArray?) {
        controlGradientColors = colors
        invalidate()
    }

    fun setTrackBackgroundGradientColors(colors: IntArray?) {
        trackGradientColors = colors
        invalidate()
    }

    /** dp 转 px */
    fun dpToPx(dp: Float): Float = dp * resources.displayMetrics.density

    /**
     * Keeps the whole thumb inside the view. A 200×300 px view with a 12 px thumbRadius gives a
     * radius of 100 - 12 = 88.
     */
    private fun radius(): Float = min(width, height) / 2f - thumbRadius

    /**
     * Canvas angles grow clockwise from 3 o'clock. With startAngle 135, sweepAngle 270 and value
     * 50, this gives 270, which is straight up.
     */
    private fun angleOf(value: Float): Float = startAngle + sweepAngle * value / 100f

    private fun gradient(colors: IntArray): SweepGradient {
        // The gradient runs along the sweep, so its colour stops are rotated to start at startAngle.
        val from = if (sweepAngle >= 0) startAngle else startAngle + sweepAngle
        // The fraction of a full circle that the sweep covers. The stops spread evenly up to it,
        // so 3 colours over 270° get stops 0, 0.375 and 0.75.
        val span = Math.abs(sweepAngle) / 360f
        val stops = FloatArray(colors.size) { it * span / (colors.size - 1).coerceAtLeast(1) }
        // A negative sweep makes the gradient begin at the far end, so the colours are reversed to
        // keep the first colour at startAngle.
        val ordered = if (sweepAngle >= 0) colors else colors.reversedArray()
        return SweepGradient(width / 2f, height / 2f, ordered, stops).apply {
            // A SweepGradient starts at 0° (3 o'clock); rotating its local matrix by from moves
            // stop 0 to the start of the drawn arc.
            setLocalMatrix(android.graphics.Matrix().apply { setRotate(from, width / 2f, height / 2f) })
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val r = radius()
        arcRect.set(cx - r, cy - r, cx + r, cy + r)
        // 控制背景
        paint.strokeWidth = thumbRadius * 2
        paint.shader = controlGradientColors?.let { gradient(it) }
        // The plain colour shows when no gradient colours are set, because the shader is then
        // null.
        paint.color = controlBackgroundColor
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint)
        // 轨道背景：宽度从起点到终点渐变
        if (showTrackBackground) {
            fillPaint.shader = trackGradientColors?.let { gradient(it) }
            // Draws 49 overlapping dots (i runs 0..48) whose widths are interpolated linearly, so
            // together they form a tapering band. Halfway along, with widths 6 and 12 px, a dot is
            // 9 px across.
            val steps = 48
            for (i in 0..steps) {
                val t = i / steps.toFloat()
                val a = Math.toRadians((startAngle + sweepAngle * t).toDouble())
                val w = startTrackBackgroundWidth + (endTrackBackgroundWidth - startTrackBackgroundWidth) * t
                canvas.drawCircle(cx + r * cos(a).toFloat(), cy + r * sin(a).toFloat(), w / 2f, fillPaint)
            }
        }
        // 进度
        if (showProgress) {
            paint.shader = null
            paint.color = Color.WHITE
            // The progress arc takes its stroke width from startTrackBackgroundWidth.
            paint.strokeWidth = startTrackBackgroundWidth
            canvas.drawArc(arcRect, startAngle, sweepAngle * progress / 100f, false, paint)
        }
        // 滑块
        val a = Math.toRadians(angleOf(progress).toDouble())
        val tx = cx + r * cos(a).toFloat()
        val ty = cy + r * sin(a).toFloat()
        val bitmap = thumbBitmap
        if (bitmap != null) {
            // arcRect is reused here as the thumb's destination square; onDraw sets it again to
            // the arc bounds at its start.
            arcRect.set(tx - thumbRadius, ty - thumbRadius, tx + thumbRadius, ty + thumbRadius)
            // A null source rect draws the whole bitmap, scaled into the thumb's square.
            canvas.drawBitmap(bitmap, null, arcRect, null)
        } else {
            fillPaint.shader = null
            fillPaint.color = Color.WHITE
            canvas.drawCircle(tx, ty, thumbRadius, fillPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled slider returns false, so the touch is not consumed here.
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Keeps parent scroll containers from taking over the drag mid-gesture; ACTION_UP
                // and ACTION_CANCEL release this again.
                parent?.requestDisallowInterceptTouchEvent(true)
                // atan2 with Canvas y pointing down gives -180..180 in the same clockwise
                // convention as drawArc.
                val touch = Math.toDegrees(atan2((event.y - height / 2f).toDouble(), (event.x - width / 2f).toDouble())).toFloat()
                // Angle from startAngle along the sweep direction, in 0..360.
                var delta = (touch - startAngle) * Math.signum(sweepAngle)
                // The double modulo folds negative values into 0..360. A touch at the top (-90)
                // with startAngle 135 and sweep 270 gives -225, then 135, which is progress 50.
                delta = ((delta % 360f) + 360f) % 360f
                // A touch past the end snaps to the nearer end. With delta 300 and span 270, the
                // touch is 30 past the end and 60 before the start, so progress becomes 100.
                val span = Math.abs(sweepAngle)
                // Outside the arc, snap to the nearer end.
                val value = if (delta <= span) delta / span * 100f
                else if (delta - span < 360f - delta) 100f else 0f
                progress = value
                // The only call of the callback is this one, and it passes fromUser = true.
                onProgressChanged?.invoke(progress, true)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                return true
            }
        }
        // Actions other than down, move, up and cancel get the default View handling.
        return super.onTouchEvent(event)
    }
}
