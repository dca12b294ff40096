/*
 * Waits one second after a recording, then builds a thumbnail from the video file on the IO
 * dispatcher. It caches the thumbnail and shows the video-ready snackbar.
 */
package com.melravel.reefcolor

import androidx.lifecycle.lifecycleScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.logging.Logger2

/**
 * 录像完成后等待一秒再创建缩略图
 */
suspend fun MainActivity.createThumbnailAfterRecording(videoPath: String) {
    // The delay runs in the caller's coroutine, so the caller stays suspended for the full second
    // before any work is launched.
    delay(1000L)
    Logger2.helper.debug("Starting video thumbnail creation for: $videoPath")

    // Launched in the activity's lifecycle scope, so this function returns at once and the work is
    // cancelled along with that lifecycle.
    lifecycleScope.launch(Dispatchers.IO) {
        try {
            val videoFile = File(videoPath)
            if (!videoFile.exists()) {
                Logger2.helper.error("Video file does not exist: $videoPath")
                // A missing file returns without the snackbar, unlike a failed thumbnail or an
                // exception, which both still show it.
                return@launch
            }

            Logger2.helper.debug("Video file exists, size: ${videoFile.length()} bytes")

            val thumbnail = getVideoThumbnail(videoPath)
            if (thumbnail != null) {
                Logger2.helper.debug(
                    "Video thumbnail created successfully, size: ${thumbnail.width}x${thumbnail.height}"
                )
                saveThumbnailToCache(thumbnail)
                Logger2.helper.debug("Video thumbnail saved to cache")
            } else {
                Logger2.helper.error("Failed to create video thumbnail from: $videoPath")
            }

            showVideoProcessingReadySnackBar()
        } catch (e: Exception) {
            Logger2.helper.error("Error creating video thumbnail: ${e.message}", e)
            showVideoProcessingReadySnackBar()
        }
    }
}
