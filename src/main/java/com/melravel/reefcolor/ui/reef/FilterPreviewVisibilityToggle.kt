/*
 * Refreshes the watermark preview for the image view when given true and for the video view when
 * given false: it launches a load of the matching watermark flag into its Boolean state, then
 * redraws the current filter view only if it has the expected type.
 */
package com.melravel.reefcolor.ui.reef

import androidx.compose.runtime.MutableState
import app.ui.callbacks.ViewRunnable
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Updates the watermark preview of the image or video filter view.
 */
class FilterPreviewVisibilityToggle(
    val scope: CoroutineScope,
    val watermarkSettingsManager: WatermarkSettingsManager,
    val imageViewState: MutableState<Boolean>,
    val filterViewState: MutableState<Any?>,
    val videoViewState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        if (value) {
            // The load is launched, not awaited, so the redraw below does not wait for it.
            scope.launch { loadPanelWatermarkFlag(watermarkSettingsManager, imageViewState) }
            (filterViewState.value as? ImageFilterGLSurfaceView)?.refresh()
        } else {
            scope.launch { loadOverlayWatermarkFlag(watermarkSettingsManager, videoViewState) }
            (filterViewState.value as? VideoFilterGLSurfaceView)?.let { view ->
                view.queueEvent(ViewRunnable(view, 2))
                view.requestRender()
            }
        }
    }
}
