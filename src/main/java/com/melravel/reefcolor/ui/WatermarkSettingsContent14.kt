/*
 * Persists a chosen frame style's parameter as a LIMIT-source selection for the current mode, then
 * passes the loading counter to bumpLoading.
 */
package com.melravel.reefcolor.ui

import androidx.compose.runtime.MutableState
import com.melravel.reefcolor.model.watermark.WatermarkFrameStyle
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import com.melravel.reefcolor.ui.watermark.WatermarkSource

internal suspend fun saveFrameStyleSelection(
    manager: WatermarkSettingsManager,
    isPhoto: MutableState<Boolean>,
    frameStyle: WatermarkFrameStyle,
    loadingCountState: MutableState<Int>,
) {
    // Only the parameter is saved here; settings are not.
    manager.saveSelectedParameter(
        isPhoto.value,
        frameStyle.parameter,
        WatermarkSource.LIMIT
    )
    bumpLoading(loadingCountState)
}
