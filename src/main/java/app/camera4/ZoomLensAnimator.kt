/*
 * Drives a zoom lens button animation. Each frame linearly interpolates the fill alpha, truncated
 * to Int, and one scale applied to both X and Y from the animated value. It then invalidates the
 * button so the new alpha is drawn.
 */
package app.camera4

import android.animation.ValueAnimator
import com.melravel.reefcolor.camera.ui.ZoomLensButton

public class ZoomLensAnimator(
    val lensButton: ZoomLensButton,
    val startAlpha: Int, val endAlpha: Int,
    val startScale: Float, val endScale: Float
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        lensButton.fillAlpha = (startAlpha + (endAlpha - startAlpha) * value).toInt()
        val s = startScale + (endScale - startScale) * value
        lensButton.scaleX = s
        lensButton.scaleY = s
        lensButton.invalidate()
    }
}
