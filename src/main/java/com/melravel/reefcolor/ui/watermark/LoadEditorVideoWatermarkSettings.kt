/*
 * Loads the editor watermark settings with isPrimaryCamera = false, unlike the photo path, which
 * uses true.
 */
package com.melravel.reefcolor.ui.watermark

import app.watermark.WatermarkSettings

internal suspend fun loadEditorVideoWatermarkSettings(
    watermarkSettingsManager: WatermarkSettingsManager,
): WatermarkSettings {
    return watermarkSettingsManager.loadSettings(isPrimaryCamera = false)
}
