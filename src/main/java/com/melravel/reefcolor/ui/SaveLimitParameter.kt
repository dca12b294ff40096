/*
 * Stores a limited watermark choice: the settings, then the frame style's parameter tagged LIMIT,
 * then passes selectedStamp to bumpLoading.
 */
package com.melravel.reefcolor.ui

import androidx.compose.runtime.MutableState
import app.watermark.WatermarkSettings
import com.melravel.reefcolor.model.watermark.WatermarkFrameStyle
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import com.melravel.reefcolor.ui.watermark.WatermarkSource

private suspend fun saveLimitParameter(
    watermarkSettingsManager: WatermarkSettingsManager,
    worth: WatermarkSettings,
    parameter: WatermarkFrameStyle,
    selectedStamp: MutableState<Int>
) {
    // Settings are saved before the parameter, and bumpLoading runs only after both suspending
    // saves return.
    watermarkSettingsManager.saveSettings(true, worth)
    watermarkSettingsManager.saveSelectedParameter(
        true, parameter.parameter, WatermarkSource.LIMIT
    )
    bumpLoading(selectedStamp)
}
