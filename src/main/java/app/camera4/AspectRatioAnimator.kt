/*
 * Animates a view between two aspect ratios. On each frame it interpolates a width and height,
 * turns them into a ratio, fits that ratio inside the switcher's parent, and writes the fitted
 * size back as layout params.
 */
package app.camera4

import android.animation.ValueAnimator
import android.view.View
import app.device.MediaImageUtils
import com.melravel.reefcolor.camera.ui.AspectRatioSwitcher

public class AspectRatioAnimator(
    val startWidth: Int, val endWidth: Int,
    val startHeight: Int, val endHeight: Int,
    val switcher: AspectRatioSwitcher
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val v = animation.animatedValue as Float
        val w = startWidth + (endWidth - startWidth) * v
        val h = startHeight + (endHeight - startHeight) * v

        if (w > 0 && h > 0) {
            val targetRatio = w / h
            val parentW = (switcher.parent as? View)?.width ?: 0
            val parentH = (switcher.parent as? View)?.height ?: 0

            if (parentW > 0 && parentH > 0) {
                // Fit the target ratio inside the parent's bounds
                var width = parentW
                var height = parentH
                // This is the height the ratio needs at full parent width. For example, a
                // 1080x1920 parent with ratio 0.75 gives 1440, which fits, so width stays 1080 and
                // height becomes 1440. Otherwise width shrinks to parent height times ratio.
                val maxHeightByWidth = parentW / targetRatio
                if (maxHeightByWidth <= parentH.toFloat()) {
                    height = maxHeightByWidth.toInt()
                } else {
                    width = (parentH.toFloat() * targetRatio).toInt()
                }
                val params = switcher.layoutParams
                params.width = width
                params.height = height
                switcher.layoutParams = params
                MediaImageUtils.logDebug("AspectRatioSwitcher: Updated to $w:$h, actual $width x $height")
            }
        }
    }
}
