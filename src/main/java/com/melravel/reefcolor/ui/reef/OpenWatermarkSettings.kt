/*
 * Toggles the watermark settings dialog: while it is shown, a click only sets the dialog flag to
 * false; otherwise a coroutine runs FilterPreviewScreenOpenWatermarkSettings with the view model,
 * the settings manager and all the state holders, and that routine also receives the dialog flag.
 */
package com.melravel.reefcolor.ui.reef

import androidx.compose.runtime.MutableState
import app.ui.callbacks.EditorWatermarkDraft
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import com.melravel.reefcolor.ui.watermark.WatermarkSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Watermark settings dialog open/close toggle dispatcher.
 */
class OpenWatermarkSettings(
    val showWatermarkDialog: Boolean,
    val scope: CoroutineScope,
    val watermarkDialogState: MutableState<Any?>,
    val viewModel: FilterPreviewViewModel,
    val labelState: MutableState<Any?>,
    val settingsState: MutableState<Any?>,
    val parameterState: MutableState<Any?>,
    val watermarkSettingsManager: WatermarkSettingsManager,
    val pathState: MutableState<Any?>,
    val stateA: MutableState<Any?>,
    val stateB: MutableState<Any?>,
    val stateC: MutableState<Any?>,
    val stateD: MutableState<Any?>,
) : () -> Unit {
    override fun invoke() {
        // The branch uses the Boolean captured when this object was built, not the current value
        // of watermarkDialogState, so a new instance is needed after the flag changes.
        if (showWatermarkDialog) {
            @Suppress("UNCHECKED_CAST")
            setBooleanState(watermarkDialogState as MutableState<Boolean>, false)
        } else {
            scope.launch {
                // These casts are unchecked because of type erasure: a holder with the wrong value
                // type is not caught here but only where its value is used.
                @Suppress("UNCHECKED_CAST")
                FilterPreviewScreenOpenWatermarkSettings(
                    viewModel,
                    labelState as MutableState<Boolean>,
                    settingsState as MutableState<app.watermark.WatermarkSettings?>,
                    parameterState as MutableState<Pair<WatermarkParameter?, WatermarkSource?>?>,
                    watermarkSettingsManager,
                    pathState as MutableState<EditorWatermarkDraft?>,
                    stateA as MutableState<Boolean>,
                    stateB as MutableState<Boolean>,
                    stateC as MutableState<Boolean>,
                    stateD as MutableState<BaseFilterGLSurfaceView?>,
                    watermarkDialogState as MutableState<Boolean>,
                ).run()
            }
        }
    }
}
