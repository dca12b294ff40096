/*
 * Sizes a FrameLayout to the largest box of a set width-to-height ratio that fits in the space the
 * parent offers, and gives it rounded corners for most ratios. setAspectRatio stores the ratio, or
 * animates toward it, and requests layout. onMeasure reads the stored ratio to shrink one side.
 * updateClipForRatio switches the rounded outline on or off according to the target ratio.
 */
package com.melravel.reefcolor.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

class AspectRatioFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Width divided by height. 0 means no ratio is set, so onMeasure keeps the parent's sizes.
     */
    private var aspectRatio = 0f
    private val cornerRadius = 16 * resources.displayMetrics.density
    private var ratioAnimator: ValueAnimator? = null
    private val animationDuration = 250L

    constructor(context: Context) : this(context, null)

    private fun updateClipForRatio(ratio: Float) {
        // 比例约为 9:21 (0.42857143) 时不使用圆角裁剪
        if (Math.abs(ratio - 0.42857143f) < 0.01f) {
            clipToOutline = false
            outlineProvider = null
        } else {
            clipToOutline = true
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
                }
            }
            (layoutParams as? FrameLayout.LayoutParams)?.let {
                it.gravity = android.view.Gravity.CENTER
                layoutParams = it
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = MeasureSpec.getSize(widthMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)

        // Example at 1080x1920: ratio 1 gives desiredHeight 1080, so the box is 1080x1080. Ratio
        // 9/21 gives desiredHeight 2520, which is more than 1920, so width becomes 1920 * 0.4286 =
        // 822.
        if (aspectRatio > 0f) {
            val desiredHeight = (width / aspectRatio).toInt()
            if (desiredHeight <= height) {
                height = desiredHeight
            } else {
                width = (height * aspectRatio).toInt()
            }
        }
        // Both sides are passed as EXACTLY, so children are measured against the fitted box
        // whatever mode the parent used.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }

    fun setAspectRatio(w: Int, h: Int, animate: Boolean = false) {
        // A width or height of zero or less is ignored and the current ratio is kept.
        if (w > 0 && h > 0) {
            val targetRatio = w.toFloat() / h.toFloat()
            // Animating needs an existing ratio to start from. Each frame writes aspectRatio and
            // requests layout, while the clip switches to the target ratio at once.
            if (animate && aspectRatio > 0) {
                ratioAnimator?.cancel()
                ratioAnimator = ValueAnimator.ofFloat(aspectRatio, targetRatio).apply {
                    duration = animationDuration
                    addUpdateListener { animator ->
                        val animatedValue = animator.animatedValue as Float
                        aspectRatio = animatedValue
                        requestLayout()
                    }
                    start()
                }
                updateClipForRatio(targetRatio)
            } else {
                ratioAnimator?.cancel()
                aspectRatio = targetRatio
                requestLayout()
                updateClipForRatio(aspectRatio)
            }
        }
    }
}
