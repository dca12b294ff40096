package com.melravel.reefcolor.utils

import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager

/**
 * Loads settings with isPrimaryCamera false, unlike the editor overlay load.
 */
internal suspend fun watermarkSettingsAction(loadWatermark: WatermarkSettingsManager)
= loadWatermark.loadSettings(isPrimaryCamera = false)
