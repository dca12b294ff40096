/*
 * Loads a URI into the preview. It decides whether the media is a video, clears the previous media
 * state, stops any export job and player, and waits for video path preparation. For images with
 * live photo on, it then extracts an embedded motion video on the IO dispatcher and stores the
 * video's path and timestamp, plus a playable URI when asked.
 */
package com.melravel.reefcolor.ui.reef

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import livephoto.MotionPhotoExtractor as MotionPhotoReader2
import app.logging.RenderRegistry
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

internal suspend fun loadMediaForPreview(
    mediaUri: Uri?,
    viewModel: FilterPreviewViewModel,
    context: Context,
    livePhotoEnabled: Boolean,
    videoExportJobState: MutableState<Job?>,
    showVideoPlayer: MutableState<Boolean>,
    showWatermarkOverlay: MutableState<Boolean>,
    videoEditorUri: MutableState<Uri?>,
    exoPlayerState: MutableState<ExoPlayer?>,
    motionPhotoReader: MotionPhotoReader2,
    forceKeepMotionFile: Boolean
) {
    // A null URI returns at once and leaves all state untouched.
    val uri = mediaUri ?: return
    viewModel.selectedUri.value = uri
    // Any exception during detection is logged, and the media is then treated as an image.
    val isVideo = try {
        val uriString = uri.toString()
        val mimeType = context.contentResolver.getType(uri)
        // A MIME type starting with "video" decides the result; the extension is checked only when
        // the type is missing or different.
        if (mimeType != null && mimeType.startsWith("video")) {
            RenderRegistry.helper.debug("Detected video by MIME type: $mimeType for URI: $uriString")
            true
        } else {
            var extension = ""
            try {
                val dotIndex = uriString.lastIndexOf('.')
                if (dotIndex != -1 && dotIndex < uriString.length - 1) {
                    extension = uriString.substring(dotIndex + 1)
                }
            } catch (e: Exception) {
                // no usable extension, treated as empty
            }
            val lowerExtension = extension.lowercase(Locale.ROOT)
            val videoByExtension = when (lowerExtension) {
                "3gp", "avi", "flv", "m4v", "mkv", "mp4", "mov", "wmv", "webm" -> true
                else -> false
            }
            if (videoByExtension) {
                RenderRegistry.helper.debug("Detected video by extension: $lowerExtension for URI: $uriString")
            } else {
                RenderRegistry.helper.debug("Detected image by extension: $lowerExtension for URI: $uriString")
            }
            videoByExtension
        }
    } catch (e: Exception) {
        RenderRegistry.helper.error("Error determining file type for URI: $uri, ${e.message}")
        false
    }
    viewModel.videoState.value = isVideo
    RenderRegistry.helper.tag("PhotoEditorActivity")
    val isVideoFile = viewModel.isVideo()
    RenderRegistry.helper.debug(
        "PhotoEditor load media uri=${uri} isVideo=${isVideoFile} livePhotoEnabled=${livePhotoEnabled}"
    )

    // Bitmaps and paths from the previous media are cleared before the new media is prepared.
    viewModel.previewBitmap.value = null
    viewModel.originalBitmap.value = null
    viewModel.thumbnailBitmap.value = null
    viewModel.imageSourcePath.value = null
    viewModel.previewImagePath.value = null
    viewModel.preparedExportImagePath.value = null
    viewModel.embeddedVideoPath.value = null
    viewModel.embeddedVideoSizeBytes.value = null

    // The old export job is cancelled and the player released before their references are dropped.
    videoExportJobState.value?.cancel()
    videoExportJobState.value = null
    showVideoPlayer.value = false
    showWatermarkOverlay.value = false
    videoEditorUri.value = null
    exoPlayerState.value?.release()
    exoPlayerState.value = null

    val prepareJob = viewModel.prepareVideoPath(context)
    // join suspends until preparation completes, so the checks below and the read of
    // exportSourcePath happen after it.
    prepareJob.join()

    // Videos, and images with live photo off, stop here; only the image case is logged.
    if (viewModel.isVideo() || !livePhotoEnabled) {
        if (!viewModel.isVideo()) {
            RenderRegistry.helper.tag("PhotoEditorActivity")
            RenderRegistry.helper.debug(
                "PhotoEditor live photo disabled by config for uri=${uri}"
            )
        }
        return
    }

    // A null or blank export source path falls back to the original URI.
    val sourcePathForExtract = viewModel.exportSourcePath?.takeIf { !it.isNullOrBlank() }
    val sourceUriForExtract = sourcePathForExtract?.let { toMediaUri(it) } ?: uri
    val extracted = withContext(Dispatchers.IO) {
        motionPhotoReader.extractVideoMetadata(sourceUriForExtract)
    }
    // A null result, or one with no video file, leaves these fields null.
    viewModel.embeddedVideoPath.value = extracted?.videoFile?.absolutePath
    viewModel.embeddedVideoSizeBytes.value = extracted?.presentationTimestampUs
    // The URI is kept only when forceKeepMotionFile is true; otherwise it is null even if a video
    // was extracted.
    videoEditorUri.value =
        extracted?.videoFile?.takeIf { forceKeepMotionFile }?.let(Uri::fromFile)
    RenderRegistry.helper.tag("PhotoEditorActivity")
    RenderRegistry.helper.debug(
        "PhotoEditor live photo extract result uri=${uri} sourceUri=${sourceUriForExtract} videoUri=${videoEditorUri.value} exportVideoPath=${viewModel.embeddedVideoPath.value} presentationUs=${viewModel.embeddedVideoSizeBytes.value}"
    )
}
