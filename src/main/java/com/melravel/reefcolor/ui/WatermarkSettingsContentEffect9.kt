/*
 * Loads the watermark list metadata, publishes the main tab and the sub tabs into Compose state,
 * and marks the list as loaded. The tab list is cleared first, so it stays empty when the data is
 * missing. When the remote load reports success but brings no data, no main tab or no sub tabs, it
 * calls disablePhotoWatermark with the mode, loading, settings, source and tab states.
 */
package com.melravel.reefcolor.ui

import com.melravel.reefcolor.model.watermark.WatermarkCategory
import com.melravel.reefcolor.model.watermark.WatermarkTabStyle
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import com.melravel.reefcolor.ui.watermark.WatermarkSource
import com.melravel.reefcolor.ui.watermark.loadWatermarkListMeta
import app.watermark.WatermarkSettings

suspend fun watermarkSettingsContentEffect9(
    tabListState: androidx.compose.runtime.snapshots.SnapshotStateList<WatermarkCategory>,
    processor: WatermarkSettingsManager,
    mainTabState: androidx.compose.runtime.MutableState<WatermarkTabStyle?>,
    loadedState: androidx.compose.runtime.MutableState<Boolean>,
    isPhotoModeState: androidx.compose.runtime.MutableState<Boolean>,
    isLoadingState: androidx.compose.runtime.MutableState<Boolean>,
    localConfigState: androidx.compose.runtime.MutableState<WatermarkSettings>,
    selectedSourceState: androidx.compose.runtime.MutableState<WatermarkSource>,
    selectedTabState: androidx.compose.runtime.MutableState<Int>,
    tabSelectionState: androidx.compose.runtime.MutableState<Int>,
) {
    tabListState.clear()
    val result = processor.loadWatermarkListMeta()
    val data = result.data
    val mainTab = data?.mainTab
    mainTabState.value = mainTab
    // Null data or null subTabs becomes an empty list, so addAll adds nothing.
    val subTabs = (data?.subTabs ?: emptyList<WatermarkCategory>())
    tabListState.addAll(subTabs as Collection<WatermarkCategory>)
    // loadedState turns true even when nothing was added.
    loadedState.value = true
    // A successful remote load without a main tab or sub tabs turns the photo watermark off
    if (result.remoteSuccess && (mainTab == null || data == null || subTabs.isNullOrEmpty())) {
        // A load that is not a remote success leaves the settings alone even with empty data. For
        // example, remoteSuccess false with mainTab null skips this call.
        disablePhotoWatermark(
            isPhotoModeState = isPhotoModeState,
            isLoadingState = isLoadingState,
            localConfigurationProcessor = processor,
            localConfigState = localConfigState,
            selectedSourceState = selectedSourceState,
            selectedTabState = selectedTabState,
            tabSelectionState = tabSelectionState,
        )
    }
}
