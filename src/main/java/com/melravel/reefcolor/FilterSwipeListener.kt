package com.melravel.reefcolor

import android.view.GestureDetector
import android.view.MotionEvent
import app.logging.RenderRegistry
import kotlin.math.abs

/**
 * Swipe left/right to switch filters; short swipes are left to the preview's focus lock.
 */
internal class FilterSwipeListener(
    private val activity: MainActivity,
) : GestureDetector.SimpleOnGestureListener() {

    /**
     * Raw pixels, not dp, so the physical swipe length these thresholds require changes with
     * screen density.
     */
    private val minDistance = 200  // pixels
    private val minVelocity = 200  // pixels/second
    /**
     * The intent check multiplies this by 1.2, so a fling must travel more than 216 px
     * horizontally and exceed 240 px/s before a filter switches.
     */
    private val shortSwipeDistance = 180  // Distance threshold for "swipe intent recognition"

    /**
     * Returning true from onDown is what makes GestureDetector keep tracking the gesture and later
     * call onFling.
     */
    override fun onDown(e: MotionEvent): Boolean {
        RenderRegistry.logger.log("FilterSwipe: onDown at (%.1f, %.1f)", e.x, e.y)
        return true
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float,
    ): Boolean {
        RenderRegistry.logger.log(
            "FilterSwipe: onFling velocityX=%.1f velocityY=%.1f", velocityX, velocityY
        )

        // Only handle flings that start and end inside the preview area
        if (!MainActivity.isInPreviewArea(activity, e1) ||
            !MainActivity.isInPreviewArea(activity, e2)
        ) {
            RenderRegistry.logger.log("FilterSwipe: fling outside preview area")
            // Returning false reports the fling as not consumed.
            return false
        }

        // A null start event is measured from x = 0 and y = 0.
        val diffX = e2.x - (e1?.x ?: 0f)
        val diffY = e2.y - (e1?.y ?: 0f)

        RenderRegistry.logger.log("FilterSwipe: diffX=%.1f diffY=%.1f", diffX, diffY)

        // Horizontal swipe detection
        if (!(abs(diffX) > abs(diffY))) {
            // Equal horizontal and vertical travel, such as an exact diagonal, also counts as not
            // horizontal.
            RenderRegistry.logger.log("FilterSwipe: not horizontal swipe")
            return false
        }

        // Focus lock priority logic: when distance is small (<180px), completely ignore filter switching
        if (abs(diffX) < shortSwipeDistance) {
            RenderRegistry.logger.log(
                "FilterSwipe: Short swipe distance (%.1f), completely ignoring for filter switch - focus lock has priority",
                abs(diffX)
            )
            return false
        }

        // Check if exceeds threshold: distance>200px AND velocity>200px/s
        if (!(abs(diffX) > minDistance && abs(velocityX) > minVelocity)) {
            RenderRegistry.logger.log(
                "FilterSwipe: threshold not met - diffX=%d, velocityX=%d",
                abs(diffX).toInt(),
                abs(velocityX).toInt()
            )
            return false
        }

        // Require a clearer swipe intent (thresholds raised by 20%)
        if (!(abs(diffX) > shortSwipeDistance * 1.2f && abs(velocityX) > minVelocity * 1.2f)) {
            RenderRegistry.logger.log(
                "FilterSwipe: Swipe intent not clear enough (diffX=%.1f, velocityX=%.1f), ignoring for focus lock priority",
                abs(diffX),
                abs(velocityX)
            )
            return false
        }

        when {
            // Left swipe -> next filter (diffX < 0)
            diffX < 0 -> {
                RenderRegistry.logger.log("FilterSwipe: switch to next filter")
                // Left means the finger ended at a smaller x than it started.
                activity.switchToNextFilter()
                return true
            }

            // Right swipe -> previous filter (diffX > 0)
            diffX > 0 -> {
                RenderRegistry.logger.log("FilterSwipe: switch to previous filter")
                activity.switchToPreviousFilter()
                return true
            }
        }
        return false
    }
}
