/*
 * Handles the editor's done action. When the watermark is on, it first commits the open watermark
 * edit. It then resets the view model's save status and launches a background save for either
 * video or image. The two branches share the same reset steps. The video branch also pauses
 * playback and clears the earlier export progress and elapsed time before it starts. The job runs
 * on the view model's own scope and is stored in videoJob, so it can outlive the screen and be
 * cancelled through the view model.
 */
package com.melravel.reefcolor.ui.reef

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FilterPreviewScreenDoneClick(
    private val viewModel: FilterPreviewViewModel,
    private val context: Context,
    private val onPauseVideo: () -> Unit,
    private val watermarkEnabledState: MutableState<Boolean>,
    private val watermarkSettingsState: MutableState<app.watermark.WatermarkSettings?>,
    private val watermarkSettingsManager: WatermarkSettingsManager,
    private val dialogState: MutableState<com.melravel.reefcolor.ui.editor.WatermarkEditorDialogSession?>,
    private val panelState: MutableState<com.melravel.reefcolor.ui.editor.WatermarkEditorPanelSession?>,
    private val overlayState: MutableState<com.melravel.reefcolor.ui.reef.WatermarkEditorOverlaySession?>,
    private val closeState: MutableState<Boolean>,
    private val saveState: MutableState<Boolean>,
    private val exportState: MutableState<String?>
) {
    /**
     * The function suspends only while the watermark commit runs. Saving happens in the launched
     * job, so run returns once that job has started, not when the save finishes.
     */
    suspend fun run() {
        // The commit finishes before any save state is touched, so the watermark editor sessions
        // are closed before saving begins.
        if (watermarkEnabledState.value) {
            commitEditorWatermarkSettingsAndClose(
                viewModel = viewModel,
                watermarkSettingsState = watermarkSettingsState,
                watermarkSettingsManager = watermarkSettingsManager,
                dialogState = dialogState,
                panelState = panelState,
                overlayState = overlayState,
                closeState = closeState,
                saveState = saveState,
                exportState = exportState,
                watermarkEnabledState = watermarkEnabledState
            )
        }
        // statusMessage is a mutable state that is cleared to an empty string in both branches
        // before the job launches.
        val isVideo = viewModel.isVideo()
        val displayName = viewModel.statusMessage

        if (isVideo) {
            // The application context is captured rather than the screen's context because the job
            // lives on the view model's scope and may outlive the screen.
            val appContext = context.applicationContext
            FilterPreviewViewModel.UNSAFE_FILENAME_CHARS
            onPauseVideo()
            viewModel.setSaving(true)
            viewModel.setProgress(0f)
            viewModel.resetVideoExport()
            viewModel.setExportElapsed(0L)
            displayName.value = ""
            // Clearing cancelRequested before launching keeps a cancel request from an earlier
            // save from carrying into this one.
            viewModel.cancelRequested = false
            viewModel.setEditorUri(null)
            // Dispatchers.IO keeps the export off the main thread. The coroutine's own scope is
            // handed to SaveVideoCoroutine so the save work runs inside this job.
            viewModel.videoJob = viewModel.viewModelScope.launch(Dispatchers.IO) {
                SaveVideoCoroutine(viewModel, appContext)(this)
            }
        } else {
            val appContext = context.applicationContext
            FilterPreviewViewModel.UNSAFE_FILENAME_CHARS
            viewModel.setSaving(true)
            viewModel.setProgress(0f)
            displayName.value = ""
            viewModel.cancelRequested = false
            viewModel.setEditorUri(null)
            // The image save is stored in the same videoJob field, so a single cancel through the
            // view model reaches whichever save is running.
            viewModel.videoJob = viewModel.viewModelScope.launch(Dispatchers.IO) {
                SaveImageCoroutine(viewModel, appContext)(this)
            }
        }
    }
}
