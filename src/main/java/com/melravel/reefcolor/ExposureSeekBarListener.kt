/*
 * Turns user drags of a 0–100 exposure slider into exposure-compensation steps, with 50 as zero,
 * and keeps the focus controls' auto-hide timer from firing while the slider is in use. Progress
 * is scaled into the camera's compensation range and applied through the parameter controller; the
 * touch callbacks cancel the timer at drag start and restart it at drag end, unless focus is
 * locked.
 */
package com.melravel.reefcolor

import android.widget.SeekBar
import app.logging.RenderRegistry

/**
 * Exposure slider linear mapping.
 */
internal class ExposureSeekBarListener(
    private val activity: MainActivity,
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Progress set from code returns here, so it never reaches the camera.
        if (!fromUser) return
        if (activity.isExposureBlocked) return

        RenderRegistry.logger.log("exposureSeekbar $progress")

        activity.refreshExposureUi()

        val range = activity.parameterController.cameraApi.getExposureCompensationRange()
        val minExposure = range.first
        val maxExposure = range.second

        // Each half of the slider scales linearly to its end of the range, and any off-center
        // position gives at least one step; e.g. range -12..12: progress 25 gives ratio 0.5 and
        // -6, progress 49 gives 0.24, truncated to 0 and forced to -1, progress 100 gives 12.
        val exposureValue = when {
            progress == 50 -> 0
            progress < 50 -> {
                val ratio = (50 - progress).toFloat() / 50
                (-(ratio * -minExposure).toInt()).coerceAtLeast(minExposure).coerceAtMost(-1)
            }
            else -> {
                val ratio = (progress - 50).toFloat() / 50
                (ratio * maxExposure).toInt().coerceAtLeast(1).coerceAtMost(maxExposure)
            }
        }

        activity.parameterController.setExposureCompensation(exposureValue)
        activity.recordUserAction("exposureSeekbar")

        RenderRegistry.logger.log(
            "Exposure compensation changed to: $exposureValue (progress: $progress, range: $minExposure to $maxExposure)"
        )

        if (activity.isFocusLocked) {
            RenderRegistry.logger.log(
                "Focus: In lock mode, skipping auto hide timer restart after exposure adjustment"
            )
        } else {
            // The timer is only cancelled here; onStopTrackingTouch restarts it when the drag
            // ends.
            activity.autoHideTimer?.let { activity.handler.removeCallbacks(it) }
            RenderRegistry.logger.log("Focus: Cancelled auto hide timer during exposure adjustment")
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        if (!activity.isFocusLocked) {
            activity.autoHideTimer?.let { activity.handler.removeCallbacks(it) }
        } else {
            RenderRegistry.logger.log(
                "Focus: In lock mode, no auto hide timer to cancel"
            )
        }
    }

    /**
     * forceHide is passed so that the controls hide once the timer fires after the drag.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (!activity.isFocusLocked) {
            activity.restartAutoHideTimer(forceHide = true)
        } else {
            RenderRegistry.logger.log(
                "Focus: In lock mode, skipping auto hide timer restart after touch end"
            )
        }
    }
}
