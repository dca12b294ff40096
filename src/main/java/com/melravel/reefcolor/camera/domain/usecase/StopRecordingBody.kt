/*
 * Finds the video file that was just recorded, reports its path to a callback, then post-processes
 * that file in the background. It first asks the use case's controller recorder for its current
 * output file. If that file is missing or too small, it falls back to the newest file matching
 * VideoFileFilter in the DCIM ReefColor folder. The callback runs on Main with the path or null.
 * Processing runs on IO only when a path was found, and the two launches have no ordering between
 * them.
 */
package com.melravel.reefcolor.camera.domain.usecase

import app.callbacks.SwitchCallback
import app.camera3.VideoFileFilter
import app.logging.RenderRegistry
import app.render.CameraRenderHolder
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Helper function containing the actual implementation of stopRecording
 */
internal fun kotlinx.coroutines.CoroutineScope.stopRecordingBody(
    useCase: RecordVideoWithMetadataUseCase,
    onComplete: SwitchCallback,
    renderHolder: CameraRenderHolder
) {
    val controllerFile = useCase.cameraController.videoRecorder?.currentOutputFile()

    // A file of 1024 bytes or less, such as a 512-byte file, counts as not found and sends control
    // to the directory scan.
    var currentVideoFile = if (controllerFile != null && controllerFile.exists() && controllerFile.length() > 1024) { // At least 1KB
        RenderRegistry.helper.info("Found current video file from CameraController: ${controllerFile.absolutePath}, size: ${controllerFile.length()}")
        controllerFile
    } else {
        // File not found or too small, try to find manually
        null
    }

    if (currentVideoFile == null) {
        try {
            val outputDir = android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DCIM
            )
            val appDir = File(outputDir, "ReefColor")

            if (!appDir.exists()) {
                RenderRegistry.helper.error("Output directory does not exist: ${appDir.absolutePath}")
                currentVideoFile = null
            } else {
                val videoFiles = appDir.listFiles(VideoFileFilter())

                // listFiles returns null when the directory cannot be listed, which also leaves
                // the result null; otherwise the file with the greatest lastModified wins.
                currentVideoFile = videoFiles?.maxByOrNull { it.lastModified() }

                if (currentVideoFile != null) {
                    RenderRegistry.helper.info("Found latest video file: ${currentVideoFile.absolutePath}, size: ${currentVideoFile.length()}")
                }
            }
        } catch (e: Exception) {
            RenderRegistry.helper.error("Error finding current video file: ${e.message}")
            currentVideoFile = null
        }
    }

    val videoPath = if (currentVideoFile != null) {
        currentVideoFile.absolutePath
    } else {
        null
    }

    // The callback receives null when both lookups fail, so callers must handle a missing path.
    launch(Dispatchers.Main) {
        onComplete(videoPath)
    }

    if (videoPath != null) {
        launch(Dispatchers.IO) {
            try {
                renderHolder.beginStage("start process recorded")
                // This wait falls between the two stage marks, so it is included in the logged
                // timings.
                kotlinx.coroutines.delay(200)
                useCase.processRecordedVideo(videoPath)
                renderHolder.beginStage("end process record")
                renderHolder.logStageTimings("TimeTracker")
            } catch (e: Exception) {
                RenderRegistry.helper.error("Error processing video metadata in background: ${e.message}")
            }
        }
    }
}
