/*
 * Saves the given watermark parameter as the selected one under the LIMIT source, for the primary
 * camera when isPhotoSelection is true.
 */
package com.melravel.reefcolor.ui

import androidx.compose.runtime.MutableState
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import com.melravel.reefcolor.ui.watermark.WatermarkSource

/**
 * Apply limit watermark parameter.
 *
 * 功能：应用 Limit 参数水印。
 * 核心参数：isPhotoSelection, parameter。
 */
internal suspend fun watermarkLimitAction(
    settingsManager: WatermarkSettingsManager,
    isPhotoSelection: MutableState<Boolean>,
    parameter: WatermarkParameter,
) {
    // isPhotoSelection is read at call time, so the saved target follows the current photo or
    // video mode.
    settingsManager.saveSelectedParameter(
        isPrimaryCamera = isPhotoSelection.value,
        parameter = parameter,
        source = WatermarkSource.LIMIT,
    )
}
