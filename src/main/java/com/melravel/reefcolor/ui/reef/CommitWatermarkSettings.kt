/*
 * Hands every editor state holder, unchanged and in the same order, to
 * commitEditorWatermarkSettingsAndClose and adds no logic of its own.
 */
package com.melravel.reefcolor.ui.reef

import androidx.compose.runtime.MutableState
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager

/**
 * Unlike the other holders, showWatermarkPreview is a read-only State that holds a
 * BaseFilterGLSurfaceView or null, not a Boolean.
 */
internal suspend fun commitWatermarkSettings(
    viewModel: FilterPreviewViewModel,
    pendingWatermarkReset: MutableState<app.ui.callbacks.EditorWatermarkDraft?>,
    watermarkConfig: WatermarkSettingsManager,
    watermarkEditorEnabled: MutableState<Boolean>,
    watermarkEditorConfig: MutableState<app.watermark.WatermarkSettings?>,
    watermarkEditorExpanded: MutableState<Pair<com.melravel.reefcolor.model.watermark.WatermarkParameter?, com.melravel.reefcolor.ui.watermark.WatermarkSource?>?>,
    showWatermarkEditor: MutableState<Boolean>,
    showWatermarkPreview: androidx.compose.runtime.State<BaseFilterGLSurfaceView?>,
    showWatermarkSettings: MutableState<Boolean>,
    watermarkSettingsDirty: MutableState<Boolean>,
) {
    // Arguments are passed by position, and four of them share the type MutableState<Boolean>, so
    // swapping any two of those would still compile.
    commitEditorWatermarkSettingsAndClose(
        viewModel,
        pendingWatermarkReset,
        watermarkConfig,
        watermarkEditorEnabled,
        watermarkEditorConfig,
        watermarkEditorExpanded,
        showWatermarkEditor,
        showWatermarkPreview,
        showWatermarkSettings,
        watermarkSettingsDirty
    )
}
