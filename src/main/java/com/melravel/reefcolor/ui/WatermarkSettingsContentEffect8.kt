/*
 * Reloads the watermark icon list for the current mode.
 */
package com.melravel.reefcolor.ui

import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import com.melravel.reefcolor.ui.watermark.loadWatermarkIcons

suspend fun watermarkSettingsContentEffect8(
    isLoadingState: androidx.compose.runtime.MutableState<Boolean>,
    iconListState: androidx.compose.runtime.snapshots.SnapshotStateList<Any>,
    processor: WatermarkSettingsManager,
    isPhotoMode: androidx.compose.runtime.MutableState<Boolean>,
) {
    // The flag stays false while the list is cleared and refilled and turns true only after
    // addAll, so a true value means the list is complete.
    isLoadingState.value = false
    iconListState.clear()
    val iconList = processor.loadWatermarkIcons(isPhotoMode.value)
    iconListState.addAll(iconList)
    isLoadingState.value = true
}
