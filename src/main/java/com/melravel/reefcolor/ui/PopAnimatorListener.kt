/*
 * Cleans up after the popup's carousel animation whether it ends or is cancelled: any fake drag
 * still open on the pager is ended and the popup's carouselAnimator reference is cleared.
 */
package com.melravel.reefcolor.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import androidx.viewpager2.widget.ViewPager2

internal class PopAnimatorListener(private val pop: DeviceFoundPop, private val pager: ViewPager2) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        if (pager.isFakeDragging) pager.endFakeDrag()
        pop.carouselAnimator = null
    }
    override fun onAnimationEnd(animation: Animator) {
        if (pager.isFakeDragging) pager.endFakeDrag()
        pop.carouselAnimator = null
    }
}
