package com.melravel.reefcolor.ui.reef

import androidx.compose.runtime.MutableState
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager

internal suspend fun resetWatermarkEditorFlags(
    watermarkConfig: WatermarkSettingsManager,
    showWatermarkEditor: MutableState<Boolean>,
    showWatermarkPreview: MutableState<Boolean>
) {
    // Enables and then disables, so it always ends with the watermark disabled.
    applyWatermarkEnabled(watermarkConfig, true)
    applyWatermarkEnabled(watermarkConfig, false)
    showWatermarkEditor.value = false
    showWatermarkPreview.value = false
}
