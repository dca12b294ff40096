/*
 * Starts the filter preview editor by launching launchFilterPreviewEditor on the given scope each
 * time it is invoked, with no guard against repeated calls. The constructor's generic state
 * holders are passed through by position, so their roles are set by the parameters they land in,
 * not by their own names.
 */
package com.melravel.reefcolor.ui.reef

import androidx.compose.runtime.MutableState
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Action that launches the filter preview editor coroutine.
 */
class FilterPreviewLaunchEditor(
    val scope: CoroutineScope,
    val viewModel: FilterPreviewViewModel,
    val sourceState: MutableState<Any?>,
    val watermarkSettingsManager: WatermarkSettingsManager,
    val editState: MutableState<Any?>,
    val modeState: MutableState<Any?>,
    val panelState: MutableState<Any?>,
    val overlayState: MutableState<Any?>,
    val resultState: MutableState<Any?>,
    val pathState: MutableState<Any?>,
    val errorState: MutableState<Any?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Mapping: sourceState becomes injectedWatermarkBitmap, editState the position,
            // modeState the width, panelState and overlayState the X and Y ratios, and resultState
            // the scale.
            launchFilterPreviewEditor(
                viewModel = viewModel,
                injectedWatermarkBitmap = sourceState,
                watermarkSettingsManager = watermarkSettingsManager,
                injectedWatermarkPosition = editState,
                injectedWatermarkWidth = modeState,
                injectedWatermarkXRatio = panelState,
                injectedWatermarkYRatio = overlayState,
                injectedWatermarkScale = resultState,
                watermarkPath = pathState,
                updateError = errorState,
            )
        }
    }
}
