/*
 * Exports the current video with the active filter as a coroutine body, reporting progress through
 * VideoProgressListener and the outcome through statusMessage. It reads videoPath, exports each
 * filter in a one-element list, counts successes and failures, and points the editor URI at the
 * last successful output. Any exception is logged and reported as a failure, and finishSave runs
 * on every exit path to reset the saving state and release the video processor.
 */
package com.melravel.reefcolor.ui.reef

import android.content.Context
import app.ui.callbacks.FilterRegistry
import app.ui.callbacks.VideoProgressListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import app.logging.RenderRegistry

internal class SaveVideoCoroutine(
    private val viewModel: FilterPreviewViewModel,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs from finally, so the saving flag, progress and elapsed time are reset and the processor
     * is released even after an early return, an exception or cancellation.
     */
    private fun finishSave() {
        viewModel.setSaving(false)
        viewModel.setProgress(0.0f)
        viewModel.resetSaveSourceSize()
        viewModel.setExportElapsed(0L)
        viewModel.videoProcessor?.release()
        viewModel.videoProcessor = null
    }
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val value = viewModel.videoPath.value
            if (value == null) {
                viewModel.setEditorUri(null)
                viewModel.statusMessage.value = context.getString(2131952089)
                return
            }
            // Only the current filter is exported, so size is 1; the clamp keeps the listener's
            // total at least 1.
            val list = listOf(viewModel.currentFilterName())
            var size = list.size
            if (size < 1) {
                size = 1
            }
            var successCount = 0
            var failureCount = 0
            list.forEachIndexed { index, filterName ->
                // Stop exporting once the coroutine has been cancelled.
                if (!scope.isActive) {
                    // Returns from invoke itself, skipping the final progress and status updates;
                    // finishSave still runs from finally.
                    return
                }
                // The active filter uses the intensity held in the view model; any other filter
                // would use the registry's value.
                val intensity = if (filterName == viewModel.currentFilterName()) viewModel.filterIntensity.value else FilterRegistry.getIntensity(filterName)
                val outputName = FilterPreviewViewModel.buildExportFileName(viewModel, filterName, "mp4", null)
                val width = viewModel.previewWidth.value
                val height = viewModel.previewHeight.value
                val rotation = viewModel.previewRotation.value
                val progressListener = VideoProgressListener(index, size, viewModel, filterName)
                val outputPath = viewModel.exportVideoWithFilter(context, value, filterName, intensity, width, height, rotation, outputName, progressListener)
                // An empty path from exportVideoWithFilter counts as a failure.
                if (outputPath.isNotEmpty()) {
                    successCount++
                    viewModel.setEditorUri(toMediaUri(outputPath))
                } else {
                    failureCount++
                }
            }
            // Set to 1.0 before the status message is shown; finishSave then resets it to 0.
            viewModel.setProgress(1.0f)
            if (successCount > 0) {
                viewModel.statusMessage.value = context.getString(2131952246)
                viewModel.finishAfterMessage = true
            } else {
                viewModel.setEditorUri(null)
                viewModel.statusMessage.value = context.getString(2131952245)
            }
            RenderRegistry.helper.info("Video export finished: success=$successCount, failed=$failureCount, exportAllFiltersForTest=false")
        } catch (e: Exception) {
            RenderRegistry.helper.error("Error saving video: ${e.message}")
            viewModel.setEditorUri(null)
            viewModel.statusMessage.value = context.getString(2131952245)
        } finally {
            finishSave()
        }
    }
}
