/*
 * For images only, clears the preset watermark and the pending reset flag, hides the editor,
 * resets the stored watermark state and redraws the GL view.
 */
package com.melravel.reefcolor.ui.reef

import androidx.compose.runtime.MutableState
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager

internal suspend fun refreshGlViewAfterReset(
    isVideo: Boolean,
    presetWatermarkConfig: MutableState<Any?>,
    pendingWatermarkReset: MutableState<Boolean>,
    showWatermarkEditor: MutableState<Boolean>,
    watermarkConfig: WatermarkSettingsManager,
    filterGLSurfaceView: MutableState<BaseFilterGLSurfaceView?>,
) {
    // Videos return with no state changed.
    if (isVideo) return
    presetWatermarkConfig.value = null
    pendingWatermarkReset.value = false
    showWatermarkEditor.value = false
    resetEditorWatermarkEnabledState(watermarkConfig, true)

    // The redraw runs only when the view is an ImageFilterGLSurfaceView; any other view, or null,
    // skips it.
    val view = filterGLSurfaceView.value as? ImageFilterGLSurfaceView
    view?.refresh()
}
