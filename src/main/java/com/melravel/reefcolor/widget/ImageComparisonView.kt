/*
 * Stacks two ImageViews into a before/after comparison. The after view, added second and so drawn
 * on top, is clipped to the area left of a vertical divider, so the before view shows on the
 * right. A horizontal drag moves splitPosition. updateAfterImageClip turns splitPosition into
 * pixel clip bounds, and dispatchDraw draws the divider line and two arrows at that point.
 * setComparisonEnabled switches the mode through beforeImageView's visibility, which every touch,
 * size and draw path checks first.
 */
package com.melravel.reefcolor.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import com.melravel.reefcolor.R

/**
 * [ImageComparisonView] 是一个图片前后对比视图，包含“前/后”视图和可拖动的分隔线。
 */
class ImageComparisonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Kept as Lazy objects so the public properties below can delegate to them. Both image views
     * are created when init adds them.
     */
    private val beforeImageLazy = lazy { ImageView(context) }
    private val afterImageLazy = lazy { ImageView(context) }
    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val leftArrowLazy = lazy {
        androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_arrow_left_bold)
    }

    private val rightArrowLazy = lazy {
        androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_arrow_right_bold)
    }
    /**
     * Divider position as a fraction of the width, from 0 to 1.
     */
    private var splitPosition = 0.5f
    private var downX = 0f
    private var downY = 0f
    private var isHorizontalDrag = false
    private var isDragging = false
    // 系统触摸阈值，用于判断拖动方向
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    val beforeImageView by beforeImageLazy
    val afterImageView by afterImageLazy
    private val leftArrowDrawable by leftArrowLazy
    private val rightArrowDrawable by rightArrowLazy

    init {
        dividerPaint.color = Color.WHITE
        dividerPaint.strokeWidth = 3f * resources.displayMetrics.density
        dividerPaint.style = Paint.Style.STROKE
        // 添加轻微阴影效果
        dividerPaint.setShadowLayer(4f * resources.displayMetrics.density, 0f, 0f, Color.parseColor("#80000000"))

        setWillNotDraw(false)
        // Renders the view with a software layer, which the shadow layer on dividerPaint is drawn
        // with.
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        // Order matters: the after view, added last, draws over the before view.
        addView(beforeImageView)
        addView(afterImageView)
    }

    private fun updateAfterImageClip() {
        if (width == 0 || height == 0 || beforeImageView.visibility != View.VISIBLE) return
        // Example: width 1000 and split 0.25 clip the after view to x 0..250, so the before view
        // shows from 250 to the right edge.
        val clipWidth = (width * splitPosition).toInt()
        afterImageView.clipBounds = Rect(0, 0, clipWidth, height)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Drawn after the children, so the divider and arrows sit on top of both images.
        if (beforeImageView.visibility == View.VISIBLE && width > 0 && height > 0) {
            val x = width * splitPosition
            val y = height / 2f
            canvas.drawLine(x, 0f, x, height.toFloat(), dividerPaint)

            val density = resources.displayMetrics.density
            val size = (24 * density).toInt()
            val gap = 16 * density // 留出一些间隔

            // Each arrow is a 24dp square placed 16dp from the divider and centred vertically. A
            // drawable that fails to load is skipped.
            leftArrowDrawable?.let {
                val right = x - gap
                val left = right - size
                val top = (y - size / 2).toInt()
                it.setBounds(
                    left.toInt(),
                    top,
                    right.toInt(),
                    (y + size / 2).toInt()
                )
                it.draw(canvas)
            }

            rightArrowDrawable?.let {
                val left = x + gap
                val right = left + size
                val top = (y - size / 2).toInt()
                it.setBounds(
                    left.toInt(),
                    top,
                    right.toInt(),
                    (y + size / 2).toInt()
                )
                it.draw(canvas)
            }
        }
    }

    /**
     * Watches moves aimed at children. Once a drag passes touchSlop mostly sideways, this returns
     * true so the rest of the gesture goes to onTouchEvent. A mostly vertical drag is left to the
     * children and the parent. For example, with touchSlop 8, dx 20 and dy 5 count as horizontal.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (beforeImageView.visibility != View.VISIBLE) return false

        when(ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                isDragging = false
                isHorizontalDrag = false
                // Clears the parent flag at each new gesture, so an earlier horizontal drag does
                // not keep blocking the parent.
                parent?.requestDisallowInterceptTouchEvent(false)
            }

            MotionEvent.ACTION_MOVE -> {
                if (!isDragging) {
                    val dx = Math.abs(ev.x - downX)
                    val dy = Math.abs(ev.y - downY)
                    if (dx > touchSlop || dy > touchSlop) {
                        isDragging = true
                        isHorizontalDrag = dx > dy
                        if (isHorizontalDrag) {
                            parent?.requestDisallowInterceptTouchEvent(true)
                        }
                    }
                }
                return isDragging && isHorizontalDrag
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return false
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Clip bounds are in pixels, so a new size needs them recomputed from splitPosition.
        if (beforeImageView.visibility == View.VISIBLE) updateAfterImageClip()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (beforeImageView.visibility != View.VISIBLE) return false
        when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                isDragging = false
                isHorizontalDrag = false
                // Claiming the down event keeps move events coming when no child took the touch.
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                if (!isDragging) {
                    val dx = Math.abs(event.x - downX)
                    val dy = Math.abs(event.y - downY)
                    if (dx > touchSlop || dy > touchSlop) {
                        isDragging = true
                        isHorizontalDrag = dx > dy
                        if (isHorizontalDrag) {
                            parent?.requestDisallowInterceptTouchEvent(true)
                        }
                    }
                }

                // Example: width 1000 and x 250 give split 0.25. An x beyond either edge clamps to
                // 0 or 1.
                if (isDragging && isHorizontalDrag) {
                    splitPosition = (event.x / width).coerceIn(0f, 1f)
                    updateAfterImageClip()
                    invalidate()
                    return true
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                isDragging = false
                isHorizontalDrag = false
            }
        }
        return false
    }

    fun setComparisonEnabled(enabled: Boolean) {
        // Enabling always recentres the divider at 0.5. Disabling removes the clip so the after
        // view shows in full.
        beforeImageView.visibility = if (enabled) View.VISIBLE else View.GONE
        if (enabled) {
            splitPosition = 0.5f
            updateAfterImageClip()
        } else {
            afterImageView.clipBounds = null
        }
        invalidate()
    }
}
