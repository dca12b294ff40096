/*
 * Loads the primary-camera overlay settings, then the selected parameter with true, and returns
 * both as a Pair in that order.
 */
package com.melravel.reefcolor.utils

import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager

internal suspend fun drawEditorPhotoOverlayAction(overlay: WatermarkSettingsManager) = run {

    val itemOverlays = overlay.loadSettings(isPrimaryCamera = true)
    val displaySwitchs = overlay.loadSelectedParameter(true)
    itemOverlays to displaySwitchs
}
