/*
 * Logs a one-line debug snapshot of the watermark selection state when tracing is enabled,
 * covering source, tabs, visibility flags and a description of the current settings.
 */
package com.melravel.reefcolor.ui

import androidx.compose.runtime.MutableState
import app.watermark.WatermarkSettings
import com.melravel.reefcolor.ui.watermark.WatermarkSource
import timber.log.Timber

/**
 * Trace watermark selection state for debugging.
 *
 * 功能：记录水印选择调试日志。
 */
internal fun watermarkTraceAction(
    enableTrace: MutableState<Boolean>,
    isPhotoSelection: MutableState<Boolean>,
    selectedSource: MutableState<WatermarkSource>,
    selectedTopTab: MutableState<Int>,
    selectedStyleCategoryTab: MutableState<Int>,
    selectedContentTab: MutableState<Int>,
    showExternalParameter: Boolean,
    showLocalUpload: Boolean,
    selectedSettings: MutableState<WatermarkSettings>

) {
    // Returns before the log arguments are built, so describeSettings is not called when tracing
    // is off.
    if (!enableTrace.value) {
        return
    }
    // A Timber tag applies only to the next log call on the same thread, so this must come
    // directly before Timber.d.
    Timber.tag("WM_STYLE_TRACE")
    // showExternalParameter is printed under the label showLimit.
    Timber.d(
        "selection-state isPhoto=%s source=%s topTab=%s styleTab=%s contentTab=%s showLimit=%s showLocal=%s settings={%s}",
        isPhotoSelection.value,
        selectedSource.value,
        selectedTopTab.value,
        selectedStyleCategoryTab.value,
        selectedContentTab.value,
        showExternalParameter,
        showLocalUpload,
        describeSettings(selectedSettings.value),
    )
}
