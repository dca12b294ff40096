/*
 * On each animation frame, reads the animator's current value as an Int alpha and sets a white
 * color filter of that alpha on the image view.
 */
package com.melravel.reefcolor

import android.animation.ValueAnimator
import android.graphics.Color
import com.google.android.material.imageview.ShapeableImageView

// Tints the image with white at the animated alpha
class ColorFilterAnimator(
    val imageView: ShapeableImageView
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val alpha = animation.animatedValue as Int
        val overlayColor = Color.argb(alpha, 255, 255, 255)
        imageView.setColorFilter(overlayColor)
    }
}
