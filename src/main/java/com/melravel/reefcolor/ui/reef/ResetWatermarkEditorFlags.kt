/*
 * Resets the stored watermark state through both reset calls, then hides the watermark editor and
 * the preview.
 */
package com.melravel.reefcolor.ui.reef

import androidx.compose.runtime.MutableState
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager

internal suspend fun resetWatermarkEditorFlags(
    watermarkConfig: WatermarkSettingsManager,
    showWatermarkEditor: MutableState<Boolean>,
    showWatermarkPreview: MutableState<Boolean>
) {
    // Turns the stored watermark off for photos, then for videos.
    resetEditorWatermarkEnabledState(watermarkConfig, true)
    // Unlike refreshGlViewAfterReset, this never checks whether the media is a video and always
    // runs both resets.
    resetEditorWatermarkEnabledState(watermarkConfig, false)
    showWatermarkEditor.value = false
    showWatermarkPreview.value = false
}
