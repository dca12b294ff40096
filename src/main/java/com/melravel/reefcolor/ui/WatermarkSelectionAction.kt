/*
 * Makes sure a valid watermark style is selected once both photo and video selection are enabled.
 * It finds the first category that has watermarks and disables the photo watermark when there is
 * none. It then resolves the stored category and style against the current list and applies an
 * update only if the stored indices or thumbnail URL differ. For the LIMIT source it also copies
 * the chosen sample's image URL and parameter into state and starts selectLimitWatermark in the
 * given scope without waiting for it.
 */
package com.melravel.reefcolor.ui

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.watermark.WatermarkSettings
import com.melravel.reefcolor.model.watermark.WatermarkCategory
import com.melravel.reefcolor.model.watermark.WatermarkIcon
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import com.melravel.reefcolor.ui.watermark.WatermarkSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Auto-apply first watermark selection.
 *
 * 功能：自动选择第一个水印。
 */
internal suspend fun watermarkSelectionAction(
    photoSelectionEnabled: MutableState<Boolean>,
    videoSelectionEnabled: MutableState<Boolean>,
    watermarks: SnapshotStateList<WatermarkCategory>,
    selectedSettings: MutableState<WatermarkSettings>,
    source: MutableState<WatermarkSource>,
    selectedSampleImageUrl: MutableState<String?>,
    selectedParameter: MutableState<WatermarkParameter?>,
    scope: CoroutineScope,
    previewBitmap: MutableState<Bitmap?>,
    manager: WatermarkSettingsManager,
    isLoading: MutableState<Boolean>,
    selectedTopTab: MutableState<Int>,
    selectedStyleCategoryTab: MutableState<Int>,
    selectedStyleId: MutableState<String>,
    localItemState: SnapshotStateList<WatermarkIcon>,
) {
    // Both flags must be true; otherwise nothing changes.
    if (!photoSelectionEnabled.value || !videoSelectionEnabled.value) return

    // A copy, so the indexing below works on a fixed list even if watermarks changes meanwhile.
    val categories = watermarks.toList()
    val targetIndex = categories.indexOfFirst { it.watermarkList.isNotEmpty() }
    // No category has any watermark, which includes an empty category list; the selection is
    // cleared and nothing else runs.
    if (targetIndex < 0) {
        disablePhotoWatermark(
            previewBitmap = previewBitmap,
            source = source,
            settingsManager = manager,
            selectedSettings = selectedSettings,
            selectedSampleImageUrl = selectedSampleImageUrl,
            selectedParameter = selectedParameter,
            isLoading = isLoading,
        )
        return
    }

    // Clamped to a valid index: a stored 5 with three categories becomes 2, and -1 becomes 0. The
    // list is non-empty here because targetIndex was found.
    val desiredCategoryIndex = selectedSettings.value.framePresetCategoryIndex
        .coerceIn(0, categories.size - 1)
    // A stored category that is now empty is replaced by the first non-empty one.
    val resolvedCategoryIndex = if (categories[desiredCategoryIndex].watermarkList.isNotEmpty()) {
        desiredCategoryIndex
    } else {
        targetIndex
    }
    val categoryWatermarks = categories[resolvedCategoryIndex].watermarkList
    // The style is matched by thumbnail URL, not by the stored framePresetIndex; a null URL or no
    // match selects the first style.
    val desiredStyleIndex = selectedSettings.value.framePresetThumbnailUrl
        ?.let { url -> categoryWatermarks.indexOfFirst { it.thumbnailUrl == url } }
        ?.takeIf { it >= 0 }
        ?: 0

    val styleId = categoryWatermarks[desiredStyleIndex].thumbnailUrl
    // Any mismatch among style index, category index and thumbnail URL triggers an update, for
    // example when an empty stored category was replaced.
    val needsApply =
        selectedSettings.value.framePresetIndex != desiredStyleIndex ||
            selectedSettings.value.framePresetCategoryIndex != resolvedCategoryIndex ||
            selectedSettings.value.framePresetThumbnailUrl != styleId
    if (needsApply) {
        // The resolved category index, style index and thumbnail URL are handed over as
        // overrideSettings in key1, key2 and armCode.
        applySettingsUpdate(
            selectedTopTab = selectedTopTab,
            selectedStyleCategoryTab = selectedStyleCategoryTab,
            selectedSettings = selectedSettings,
            previewBitmap = previewBitmap,
            source = source,
            scope = scope,
            selectedStyleId = selectedStyleId,
            selectedSampleImageUrl = selectedSampleImageUrl,
            selectedParameter = selectedParameter,
            localItemState = localItemState,
            settingsManager = manager,
            isLoading = isLoading,
            overrideSettings = ItemCopyAction(
                key1 = resolvedCategoryIndex,
                key2 = desiredStyleIndex, mode = 0,
                armCode = styleId,
            ),
        )
    }

    // Uses the resolved style even when no update was applied. The state fields are set
    // synchronously, before the launched selectLimitWatermark runs, and this function returns
    // without waiting for it.
    if (source.value == WatermarkSource.LIMIT) {
        val sample = categoryWatermarks[desiredStyleIndex]
        selectedSampleImageUrl.value = sample.sampleImageUrl
        selectedParameter.value = sample.parameter
        scope.launch {
            selectLimitWatermark(
                manager = manager,
                previewBitmap = previewBitmap,
                parameter = sample,
                isLoading = isLoading,
            )
        }
    }
}
