package com.melravel.reefcolor.ui.reef

import app.watermark.WatermarkSettings
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.ui.watermark.WatermarkSource

/**
 * Loads the watermark settings, then the selected watermark, and returns both.
 */
internal suspend fun ImageRenderer.resolvePreviewDrawLayout1(): Pair<WatermarkSettings, Pair<WatermarkParameter?, WatermarkSource?>> {

    // Sequential: the selection is loaded only after the settings return.
    val s = watermarkController.loadSettings(true)
    val selected = watermarkController.loadSelectedParameter(true)
    return Pair(s, selected)
}
