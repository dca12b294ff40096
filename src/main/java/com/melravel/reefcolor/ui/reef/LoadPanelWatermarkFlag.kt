/*
 * Loads the primary camera's watermark settings and passes their enabled flag to
 * setPhotoWatermarkEnabled for the given state.
 */
package com.melravel.reefcolor.ui.reef

import androidx.compose.runtime.MutableState
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager

internal suspend fun loadPanelWatermarkFlag(
    watermarkRepository: WatermarkSettingsManager,
    resultState: MutableState<Boolean>
) {
    val loadedSettings = watermarkRepository.loadSettings(isPrimaryCamera = true)
    setPhotoWatermarkEnabled(resultState, loadedSettings.enabled)
}
