/*
 * Handles the save/done button: one click either cancels a save in progress or, when the preview
 * is ready, starts a save in a coroutine on the given scope. The state holders are only forwarded
 * to filterPreviewDoneSave, which writes them; this class reads none of them.
 */
package com.melravel.reefcolor.ui.reef

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Click handler dispatcher for save/done flow.
 */
class FilterPreviewDoneClick(
    val viewModel: FilterPreviewViewModel,
    val isFilterPreviewReady: Boolean,
    val onDone: () -> Unit,
    val scope: CoroutineScope,
    val context: Context,
    val onComplete: () -> Unit,
    val imageState: MutableState<Any?>,
    val videoState: MutableState<Any?>,
    val watermarkSettingsManager: WatermarkSettingsManager,
    val progressState: MutableState<Any?>,
    val exportState: MutableState<Any?>,
    val savedState: MutableState<Any?>,
    val pathState: MutableState<Any?>,
    val errorState: MutableState<Any?>,
    val resultState: MutableState<Any?>,
) : () -> Unit {
    override fun invoke() {
        // Trace: not saving and not ready does nothing; saving cancels whatever the readiness flag
        // says; not saving and ready launches a save.
        if (!viewModel.isSaving() && !isFilterPreviewReady) return
        if (viewModel.isSaving()) {
            // The cancel path returns at once, so a click during a save never launches a second
            // save.
            viewModel.cancelSave(onDone)
            return
        }
        scope.launch {
            filterPreviewDoneSave(
                viewModel = viewModel,
                context = context,
                onComplete = onComplete,
                imageState = imageState,
                videoState = videoState,
                watermarkSettingsManager = watermarkSettingsManager,
                progressState = progressState,
                exportState = exportState,
                savedState = savedState,
                pathState = pathState,
                errorState = errorState,
                resultState = resultState,
            )
        }
    }
}
