/*
 * Reacts to a front/back camera switch. It clears any exposure and focus lock, moves the zoom
 * feature to the new lens, reapplies the current filter at the stored strength, and refreshes the
 * mode, flash and camera UI. The manual focus row is hidden for the front camera.
 */
package com.melravel.reefcolor

import app.camera.unlockExposureAndFocus
import app.logging.RenderRegistry
import app.recording.CameraSwitchedListener

class CameraSwitchListener(
    val activity: MainActivity
) : CameraSwitchedListener {
    override fun onCameraSwitched(isFront: Boolean) {
        val logger = RenderRegistry.logger
        logger.d("Camera switched to: ${if (isFront) "front" else "back"} camera")
        val mainActivity = this.activity
        // Locks are cleared only when a camera object exists. The focus lock UI and the focus area
        // are reset together with them.
        mainActivity.camera?.let { camera2 ->
            unlockExposureAndFocus(camera2)
            mainActivity.updateFocusLockUi(false)
            logger.d("Focus: Exposure and focus unlocked")
            mainActivity.resetFocusArea()
        }
        if (isFront) {
            // Precondition: zoomFeature must be set before any switch, because it is
            // force-unwrapped on both branches.
            mainActivity.cameraDomainFacade.zoomFeature!!.switchToFrontCamera()
        } else {
            mainActivity.cameraDomainFacade.zoomFeature!!.switchToBackCamera()
        }
        mainActivity.refreshZoomControls()
        // updateFilterForCamera runs first, then applyFilter reapplies currentFilterName at the
        // same filterStrength.
        mainActivity.updateFilterForCamera(isFront, mainActivity.filterStrength)
        mainActivity.applyFilter(mainActivity.currentFilterName, mainActivity.filterStrength, false)
        mainActivity.updateModeIndicators()
        mainActivity.updateFlashIcon()
        mainActivity.refreshCameraUi()
        // 8 is View.GONE and 0 is View.VISIBLE, so the front camera hides manual focus.
        // setupCamera applies the same rule.
        mainActivity.parameterUIHelper?.binding?.llManualFocus?.setVisibility(if (isFront) 8 else 0)
    }
}
