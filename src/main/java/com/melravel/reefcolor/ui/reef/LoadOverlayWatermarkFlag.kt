/*
 * Loads the non-primary camera's watermark settings and passes their enabled flag to
 * setVideoWatermarkEnabled for the given state.
 */
package com.melravel.reefcolor.ui.reef

import androidx.compose.runtime.MutableState
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager

internal suspend fun loadOverlayWatermarkFlag(
    watermarkRepository: WatermarkSettingsManager,
    resultState: MutableState<Boolean>
) {
    val loadedSettings = watermarkRepository.loadSettings(isPrimaryCamera = false)
    setVideoWatermarkEnabled(resultState, loadedSettings.enabled)
}
