package com.melravel.reefcolor.ui.reef

import androidx.compose.runtime.MutableState
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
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
    /**
     * showWatermarkDialog is fixed at construction, so this instance must be rebuilt when the flag
     * changes or every call takes the same branch.
     */
    override fun invoke() {
        // Closing just clears the flag right away; opening is launched in scope, so the dialog
        // state changes after invoke returns.
        if (showWatermarkDialog) {
            setBooleanState(watermarkDialogState, false)
        } else {
            scope.launch {
                openWatermarkSettingsDialog(
                    viewModel = viewModel,
                    labelState = labelState,
                    settingsState = settingsState,
                    parameterState = parameterState,
                    watermarkSettingsManager = watermarkSettingsManager,
                    pathState = pathState,
                    stateA = stateA,
                    stateB = stateB,
                    stateC = stateC,
                    stateD = stateD,
                    watermarkDialogState = watermarkDialogState,
                )
            }
        }
    }
}
