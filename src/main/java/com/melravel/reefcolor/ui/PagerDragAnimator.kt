/*
 * Each update turns the animator's absolute integer value into a change from the shared IntRef, so
 * the pager is dragged by increments rather than totals. For example, with a previous value of 40
 * and a new value of 55, diff is 15. With a dragScale of 1.5, that fakes a drag of 22.5 pixels.
 */
package com.melravel.reefcolor.ui

import android.animation.ValueAnimator
import androidx.viewpager2.widget.ViewPager2
import kotlin.jvm.internal.Ref.IntRef

/** Turns animated integer steps into scaled fake-drag offsets of the pager. */
class PagerDragAnimator(
    private val previousValue: IntRef,
    private val dragScale: Float,
    private val pager: ViewPager2
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        val value = animator.animatedValue as Int
        val diff = (value - previousValue.element).toFloat()
        // The reference is updated even when the pager is not fake-dragging, so a later drag does
        // not jump by the values it missed.
        previousValue.element = value
        if (pager.isFakeDragging()) {
            pager.fakeDragBy(diff * dragScale)
        }
    }
}
