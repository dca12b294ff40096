/*
 * Saves the given settings and the frame style's parameter for photo mode, recording the
 * parameter's source as WatermarkSource.LIMIT. It passes the loading state to bumpLoading only
 * after both saves have been issued.
 */
package com.melravel.reefcolor.ui

import androidx.compose.runtime.MutableState
import com.melravel.reefcolor.model.watermark.WatermarkFrameStyle
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import com.melravel.reefcolor.ui.watermark.WatermarkSource
import app.watermark.WatermarkSettings

suspend fun applyDefaultPhotoSelectionEffect(
    processor: WatermarkSettingsManager,
    localConfig: WatermarkSettings,
    frameStyle: WatermarkFrameStyle,
    loadingState: MutableState<Int>,
): Unit {
    processor.saveSettings(true, localConfig)
    processor.saveSelectedParameter(
        true,
        frameStyle.parameter,
        WatermarkSource.LIMIT,
    )
    bumpLoading(loadingState)
}
