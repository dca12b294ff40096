/*
 * Auto-selects a default photo watermark when the feature is on but no source has been picked yet.
 * No flag is persisted here; a non-null sourceState is what stops a repeat selection, so the
 * function can be called on every relevant state change and acts only once data has arrived. It
 * prefers the first frame preset and falls back to local custom icons. It updates the Compose
 * states immediately and saves in a coroutine on the given scope.
 */
package com.melravel.reefcolor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.melravel.reefcolor.model.watermark.WatermarkCategory
import com.melravel.reefcolor.model.watermark.WatermarkIcon
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import com.melravel.reefcolor.ui.watermark.WatermarkSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.logging.RenderRegistry
import app.watermark.WatermarkLayoutBuilder
import app.watermark.WatermarkSettings

internal suspend fun applyDefaultPhotoSelectionIfNeeded(
    isPhoto: MutableState<Boolean>,
    enabled: MutableState<Boolean>,
    settingsState: MutableState<WatermarkSettings>,
    sourceState: MutableState<WatermarkSource?>,
    tabIndexState: MutableState<Int>,
    sampleImageUrlState: MutableState<String?>,
    watermarkEntitiesLoadedState: MutableState<Boolean>,
    customIconsLoadedState: MutableState<Boolean>,
    categories: SnapshotStateList<WatermarkCategory>,
    showLimitTab: Boolean,
    parameterState: MutableState<WatermarkParameter?>,
    scope: CoroutineScope,
    photoIndexState: MutableState<Int>,
    opacityState: MutableState<Float>,
    manager: WatermarkSettingsManager,
    loadingCountState: MutableState<Int>,
    customIconsState: SnapshotStateList<WatermarkIcon>,
) {
    if (!isPhoto.value || !enabled.value || !settingsState.value.enabled) return
    if (sourceState.value != null) return
    // Selection goes ahead when either the watermark entities or the custom icons have loaded;
    // with neither, nothing is chosen and the source stays null for a later call.
    if (!watermarkEntitiesLoadedState.value && !customIconsLoadedState.value) return
    // Logs the trigger state and a description of the current settings to the RenderRegistry
    // helper before any selection is made.
    val logger = RenderRegistry.helper
    logger.trace("WM_STYLE_TRACE")
    logger.log(
        "auto-select-default trigger isPhoto=%s enabled=%s source=%s showLimitTab=%s watermarkLoaded=%s iconsLoaded=%s settings={%s}",
        enabled.value,
        settingsState.value.enabled,
        sourceState.value,
        showLimitTab,
        watermarkEntitiesLoadedState.value,
        customIconsLoadedState.value,
        describeSettings(settingsState.value)
    )
    if (!enabled.value || !settingsState.value.enabled || sourceState.value != null) return
    val firstCategory = categories.firstOrNull()
    val firstFrameStyle = firstCategory?.watermarkList?.firstOrNull()
    if (showLimitTab && firstFrameStyle != null) {
        // Settings are already enabled per the guard above, so only the frame preset fields change
        // here.
        val updated = settingsState.value.copy(
            framePresetCategoryIndex = 0,
            framePresetIndex = 0,
            framePresetThumbnailUrl = firstFrameStyle.thumbnailUrl
        )
        settingsState.value = updated
        sourceState.value = WatermarkSource.LIMIT
        tabIndexState.value = 0
        sampleImageUrlState.value = firstFrameStyle.sampleImageUrl
        parameterState.value = firstFrameStyle.parameter
        scope.launch {
            manager.saveSettings(true, updated)
            manager.saveSelectedParameter(
                true,
                firstFrameStyle.parameter,
                WatermarkSource.LIMIT
            )
            bumpLoading(loadingCountState)
        }
        return
    }
    // The icon fallback needs the icons themselves loaded: if only watermark entities have arrived
    // and no preset applies, this returns with the source still null, so a later call can pick the
    // icons.
    if (!customIconsLoadedState.value) return
    if (!hasCustomIcons(customIconsState)) return
    val updated = buildSettingsFromIcons(customIconsState)
    settingsState.value = updated
    sourceState.value = WatermarkSource.LOCAL
    tabIndexState.value = 1
    photoIndexState.value = 0
    sampleImageUrlState.value = null
    parameterState.value = WatermarkLayoutBuilder.buildParameter(updated)
    scope.launch {
        manager.saveSettings(true, updated)
        manager.saveSelectedParameter(
            true,
            parameterState.value,
            WatermarkSource.LOCAL
        )
        bumpLoading(loadingCountState)
    }
}
