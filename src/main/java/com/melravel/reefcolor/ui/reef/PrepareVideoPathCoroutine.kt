/*
 * Resolves the currently selected URI into paths the editor can use, running as a coroutine body
 * against FilterPreviewViewModel. For an image it picks or copies a source file and publishes a
 * preview path in place. It then cancels any earlier export job and launches
 * PrepareVideoPathEditorImageCoroutine on the IO dispatcher to build the export image. For a video
 * it reads the duration with MediaMetadataRetriever, rejects clips over 480 seconds through the
 * status message, and otherwise stores a usable path in videoPath. A null selectedUri ends the
 * call after a warning and changes no state.
 */
package com.melravel.reefcolor.ui.reef

import android.content.Context
import android.media.MediaMetadataRetriever
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.logging.RenderRegistry

internal class PrepareVideoPathCoroutine(
    private val viewModel: FilterPreviewViewModel,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val value = viewModel.selectedUri.value ?: run {
            RenderRegistry.helper.warn("selectedUri is null in prepareVideoPath")
            return
        }
        RenderRegistry.helper.debug("Preparing path for URI: $value")
        RenderRegistry.helper.tag("EDITOR_IMAGE_TRACE")
        val isVideo = viewModel.isVideo()
        RenderRegistry.helper.debug("prepare-path start isVideo=$isVideo ${FilterPreviewViewModel.describeUri(context, value)}")
        if (!viewModel.isVideo()) {
            // Cancel an export-image job still running for an earlier selection so it cannot
            // overlap the new one; the field is cleared before a new job may be stored.
            var job = viewModel.exportImageJob
            if (job != null) job.cancel()
            viewModel.exportImageJob = null
            val uriString = value.toString()
            val sourcePath = if (uriString.startsWith("content://") || uriString.startsWith("file://")) viewModel.copyUriToTempFile(context, value) else if (FilterPreviewViewModel.canAccessFileDirectly(uriString)) uriString else viewModel.copyUriToTempFile(context, value)
            RenderRegistry.helper.tag("EDITOR_IMAGE_TRACE")
            val sourceSize = FilterPreviewViewModel.formatOptionalLong(FilterPreviewViewModel.getFileLength(sourcePath))
            RenderRegistry.helper.debug("prepare-path image-source uri=$value source=$sourcePath sourceSize=$sourceSize")
            viewModel.imageSourcePath.value = sourcePath
            // Cleared before the background job starts, so the check below launches it and the
            // job's own null check lets it publish its result.
            viewModel.preparedExportImagePath.value = null
            val previewPath = FilterPreviewViewModel.prepareEditorImage(context, sourcePath, 1080, "editor_preview")
            viewModel.previewImagePath.value = previewPath
            RenderRegistry.helper.tag("EDITOR_IMAGE_TRACE")
            RenderRegistry.helper.debug("preview-image ready source=$sourcePath preview=${viewModel.imagePath()}")
            if (viewModel.preparedExportImagePath.value == null) {
                val launchCoroutine = viewModel.viewModelScope.launch(Dispatchers.IO, block = PrepareVideoPathEditorImageCoroutine(viewModel, context, sourcePath))
                viewModel.exportImageJob = launchCoroutine
            }
            if (viewModel.imagePath() == null) RenderRegistry.helper.warn("Failed to prepare editor image path for: $uriString") else RenderRegistry.helper.debug("Prepared preview image path for editor: source=${viewModel.exportSourcePath} preview=${viewModel.imagePath()}")
            return
        }
        // Reset the preview video info to zeros before reading the new clip.
        viewModel.setPreviewVideoInfo(0, 0, 0)
        val retriever = MediaMetadataRetriever()
        // Any failure while reading metadata yields 0 ms, which passes the duration limit below.
        val durationMs = try {
            retriever.setDataSource(context, value)
            // Key 9 is METADATA_KEY_DURATION, in milliseconds.
            retriever.extractMetadata(9)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            RenderRegistry.helper.error("Error getting video duration: ${e.message}")
            0L
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
                RenderRegistry.helper.error("Error releasing MediaMetadataRetriever: ${e.message}")
            }
        }
        // Integer division truncates: 480999 ms gives 480 s and is accepted, while 481000 ms gives
        // 481 s and is rejected.
        val durationSeconds = durationMs / 1000
        val logger = RenderRegistry.helper
        logger.debug("Video duration: ${durationSeconds}s (limit: 480s)")
        if (durationSeconds > 480) {
            logger.warn("Video duration exceeds limit: ${durationSeconds}s > 480s")
            viewModel.durationLimitExceeded.value = true
            viewModel.statusMessage.value = context.getString(2131952351)
            viewModel.finishAfterMessage = true
            return
        }
        val uriString = value.toString()
        if (uriString.startsWith("content://") || uriString.startsWith("file://")) {
            viewModel.videoPath.value = uriString
            logger.debug("Using URI directly for video: $uriString")
        } else if (FilterPreviewViewModel.canAccessFileDirectly(uriString)) {
            viewModel.videoPath.value = uriString
            logger.debug("Using file path directly for video: $uriString")
        } else {
            val tempPath = viewModel.copyUriToTempFile(context, value)
            viewModel.videoPath.value = tempPath
            logger.debug("Copied video to temp path: $tempPath")
        }
    }
}
