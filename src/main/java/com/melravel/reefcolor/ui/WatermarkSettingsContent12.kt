/*
 * Chooses and saves a default watermark for the photo or video screen the first time each is
 * shown. It writes the choice into the caller's Compose states at once, saves it through the
 * manager in a coroutine on the given scope, and passes the loading counter to bumpLoading. Each
 * mode has its own MMKV key from the manager, and that key is set true only when a selection was
 * actually made.
 */
package com.melravel.reefcolor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.melravel.reefcolor.model.watermark.WatermarkCategory
import com.melravel.reefcolor.model.watermark.WatermarkIcon
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.ui.watermark.PatternType
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import com.melravel.reefcolor.ui.watermark.WatermarkSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.device.MmkvHolder
import app.watermark.WatermarkLayoutBuilder
import app.watermark.WatermarkSettings

// Picks a default watermark the first time photo or video mode is opened; a flag in MMKV keeps it to once per mode.
internal suspend fun applyFirstOpenSelectionIfNeeded(
    isPhoto: MutableState<Boolean>,
    enabled: MutableState<Boolean>,
    photoReady: MutableState<Boolean>,
    manager: WatermarkSettingsManager,
    categories: SnapshotStateList<WatermarkCategory>,
    showLimitTab: Boolean,
    settingsState: MutableState<WatermarkSettings>,
    sourceState: MutableState<WatermarkSource?>,
    tabIndexState: MutableState<Int>,
    sampleImageUrlState: MutableState<String?>,
    parameterState: MutableState<WatermarkParameter?>,
    scope: CoroutineScope,
    localEnabledState: MutableState<Boolean>,
    videoIndexState: MutableState<Int>,
    photoIndexState: MutableState<Int>,
    opacityState: MutableState<Float>,
    customIconsState: SnapshotStateList<WatermarkIcon>,
    loadingCountState: MutableState<Int>
) {
    if (isPhoto.value) {
        if (enabled.value && photoReady.value) {
            val firstOpenPhotoKey = manager.firstOpenPhotoKey
            // The flag defaults to false; once it is true, later calls skip photo selection
            // entirely.
            if (!MmkvHolder.mmkv.getBoolean(firstOpenPhotoKey, false)) {
                val firstCategory = categories.firstOrNull()
                val firstFrameStyle = firstCategory?.watermarkList?.firstOrNull()
                // Frame presets win over icons: the first style of the first category is used when
                // the limit tab shows, and an empty category list or an empty first category falls
                // through to the icon branch.
                if (showLimitTab && firstFrameStyle != null) {
                    val updated = settingsState.value.copy(
                        enabled = true,
                        framePresetCategoryIndex = 0,
                        framePresetIndex = 0,
                        framePresetThumbnailUrl = firstFrameStyle.thumbnailUrl
                    )
                    settingsState.value = updated
                    sourceState.value = WatermarkSource.LIMIT
                    tabIndexState.value = 0
                    sampleImageUrlState.value = firstFrameStyle.sampleImageUrl
                    parameterState.value = firstFrameStyle.parameter
                    // The first argument true is the photo-mode flag, since
                    // saveFrameStyleSelection passes isPhoto.value in the same position.
                    scope.launch {
                        manager.saveSettings(true, updated)
                        manager.saveSelectedParameter(
                            true,
                            firstFrameStyle.parameter,
                            WatermarkSource.LIMIT
                        )
                        bumpLoading(loadingCountState)
                    }
                    // The flag is written right after launching, not after the save completes, so
                    // it stays set even if the save does not finish.
                    MmkvHolder.mmkv.encode(firstOpenPhotoKey, true)
                    return
                }
                // Tab 1 and photo index 0 pick the first local-icon entry; if this check also
                // fails, no flag is written and a later call tries again.
                if (localEnabledState.value && hasCustomIcons(customIconsState)) {
                    val updated = buildSettingsFromIcons(customIconsState).copy(enabled = true)
                    settingsState.value = updated
                    sourceState.value = WatermarkSource.LOCAL
                    tabIndexState.value = 1
                    photoIndexState.value = 0
                    sampleImageUrlState.value = null
                    parameterState.value =
                        WatermarkLayoutBuilder.buildParameter(updated)
                    scope.launch {
                        manager.saveSettings(true, updated)
                        // parameterState.value is read when the coroutine runs, so it saves
                        // whatever the state holds at that moment.
                        manager.saveSelectedParameter(
                            true,
                            parameterState.value,
                            WatermarkSource.LOCAL
                        )
                        bumpLoading(loadingCountState)
                    }
                    MmkvHolder.mmkv.encode(firstOpenPhotoKey, true)
                    return
                }
            }
        }
    } else if (enabled.value && localEnabledState.value && hasCustomIcons(customIconsState)) {
        val firstOpenVideoKey = manager.firstSwitchVideoKey
        if (!MmkvHolder.mmkv.getBoolean(firstOpenVideoKey, false)) {
            // Takes the first non-blank URL: for "", "a.png", "b.png" it yields "a.png" and
            // CUSTOM_IMAGE; if every URL is blank it is null, giving NONE and a null
            // patternIconUrl.
            val iconUrl =
                customIconsState.firstNotNullOfOrNull { icon -> icon.iconUrl.takeUnless { it.isBlank() } }
            val updated = settingsState.value.copy(
                enabled = true,
                patternType = if (iconUrl != null && !iconUrl.isBlank()) PatternType.CUSTOM_IMAGE else PatternType.NONE,
                patternIconUrl = iconUrl
            )
            settingsState.value = updated
            sourceState.value = WatermarkSource.LOCAL
            sampleImageUrlState.value = null
            parameterState.value =
                WatermarkLayoutBuilder.buildParameter(updated)
            scope.launch {
                // false selects video-mode storage, mirroring the true used in the photo branches.
                manager.saveSettings(false, updated)
                manager.saveSelectedParameter(
                    false,
                    parameterState.value,
                    WatermarkSource.LOCAL
                )
                bumpLoading(loadingCountState)
            }
            tabIndexState.value = 2
            videoIndexState.value = 0
            MmkvHolder.mmkv.encode(firstOpenVideoKey, true)
        }
    }
}
