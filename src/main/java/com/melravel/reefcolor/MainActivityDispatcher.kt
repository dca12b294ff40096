/*
 * Turns two-argument callbacks into MainActivity calls, with kind choosing the handler: a camera
 * and microphone permission result, a filter intensity change, or a filter fitting change.
 * Arguments arrive as Any? and are cast to the types each kind expects, so a mismatched or null
 * argument makes the cast throw.
 */
package com.melravel.reefcolor

import app.logging.RenderRegistry
import app.device.MmkvHolder as MmkvStore

// Two-argument callbacks of MainActivity, chosen by kind
class MainActivityDispatcher (
    val activity: MainActivity,
    val kind: Int
) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            0 -> {
                val cameraGranted = (p1 as Boolean)
                val audioGranted = (p2 as Boolean)
                // Recording starts only when both permissions are granted; a refused camera or
                // microphone only logs.
                if (!cameraGranted) {
                    RenderRegistry.logger.log("Camera and microphone permissions required for video recording")
                } else {
                    if (!audioGranted) {
                        RenderRegistry.logger.log("Camera permission was requested, wait for user to tap record again")
                    } else {
                        // isPermissionPending is copied before startRecordingAfterPermission runs,
                        // so the flag is already set during that call.
                        activity.isRecordingAfterPermission = activity.isPermissionPending
                        activity.startRecordingAfterPermission()
                    }
                }
            }
            // Kinds 1 and 2 both pass a String and a Float unchanged to applyFilterIntensity.
            1 -> {
                val progressValue = p1 as String
                val currentAdjusted = p2 as Float
                activity.applyFilterIntensity(progressValue, currentAdjusted)
            }
            2 -> {
                val progressValue = p1 as String
                val currentAdjusted = p2 as Float
                activity.applyFilterIntensity(progressValue, currentAdjusted)
            }
            else -> {
                // Every other kind is a fitting change; for filter A and fitting B, the value B is
                // stored under filter_fitting_A.
                val filterName = p1 as String
                val fittingName = p2 as String
                RenderRegistry.logger.log("MainActivity: Fitting changed for filter=$filterName, fitting=$fittingName")
                MmkvStore.mmkv.encode("filter_fitting_$filterName", fittingName)
                val currentFilterName = activity.currentFilterName
                RenderRegistry.logger.log("MainActivity: refreshCurrentFilterForFittingChange called for filter=$currentFilterName")
                // The GL render reloads the current filter only when a filter is selected, a
                // render exists and cameraApi does not report dynamic fitting; a null cameraApi
                // counts as not dynamic.
                if (activity.currentFilterName.isNotEmpty() && activity.glRender != null) {
                    if (activity.cameraApi?.usesDynamicFitting() == true) {
                        RenderRegistry.logger.log("MainActivity: skip local fitting refresh because CameraEffect preview reads fitting dynamically")
                    } else {
                        activity.glRender?.setFilterDir(activity.currentFilterName)
                        RenderRegistry.logger.log("MainActivity: Triggered effect update for fitting change via GLCameraRender")
                    }
                }
            }
        }
    }
}
