/*
 * Captures a live photo, meaning a still cover plus a short video, and saves it to the gallery.
 * execute rejects a call while one is running, when the flag check fails or when cache space is
 * low, then launches a coroutine that tries the pre-roll path first: the cover is taken and the
 * pre-roll controller stops and composes its clip. If that yields nothing, the post-roll path
 * records, takes the cover, waits out 1.5 s, stops and snapshots the file. Both paths build
 * MotionPhotoMetadata and pass it to buildAndSaveResult, which picks vendor, motion-photo or
 * file-group output from the device policy, saves to the gallery and deletes cache files. The
 * capturing flag is the only state kept across calls.
 */
package com.melravel.reefcolor.camera.domain.usecase

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.StatFs
import android.os.SystemClock
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.camera2.CameraConfig
import app.camera2.CameraController2
import app.capture.SaveCaptureResult as CameraPreviewResult
import app.capture.LivePhotoCaptureResult
import app.capture.LivePhotoRecordingOptions
import app.capture.MotionPhotoMetadata
import com.melravel.reefcolor.ExperimentFlagsKt as BC901Camera
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.MainActivityCallback
import com.melravel.reefcolor.camera.domain.livephoto.LivePhotoPreRollController
import com.melravel.reefcolor.camera.domain.livephoto.LivePhotoSaveFormat
import com.melravel.reefcolor.camera.domain.model.LivePhotoOutputType
import app.livephoto.CoverPhotoCallback
import app.ui.callbacks.FilterRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import logging.Logger
import app.camera3.KeyFrameInfo
import app.livephoto2.LivePhotoExporter as GenericVendorLivePhotoFormatter
import app.livephoto2.LivePhotoPreRollComposeResult
import livephoto.MotionPhotoExtractor
import livephoto.MotionPhotoWriter
import app.livephoto2.VivoLivePhotoFormatter
import app.livephoto2.AltVendorLivePhotoFormatter
import app.device.MediaImageUtils
import app.device.PhotoCapture
import app.util.AppUtils
import com.melravel.reefcolor.ui.LivePhotoCoverCheck
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * Live Photo 拍照/录像/结果保存编排
 */
class LivePhotoCaptureUseCase(
    val activity: MainActivity,
    val recorder: CameraController2,
    val filterState: CameraConfig,
    val livePhotoConfig: LivePhotoPreRollController,
) {
    /**
     * Holds the formatter that turns the capture start moment into the base name shared by the
     * cover, video and motion-photo cache files.
     */
    companion object {
        /**
         * Millisecond resolution keeps the base names of two captures started in different
         * milliseconds apart.
         */
        val timestampFormat = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US)
    }

    /**
     * Re-entry guard, read and set only in execute and cleared in the launched coroutine's finally
     * block, so at most one capture per instance runs at a time.
     */
    var capturing = false
    val motionPhotoWriter = MotionPhotoWriter
    /**
     * Used only by logMotionPhotoSelfCheck, to read a just-saved motion photo back from its
     * content URI.
     */
    val motionPhotoExtractor = MotionPhotoExtractor(activity)
    /**
     * Built once from the same activity, recorder and filter state, and reused for every cover
     * capture.
     */
    val photoCapture = PhotoCapture(activity, recorder, filterState)

    /**
     * Returns at once; the outcome arrives later through callback2 on success or onError on any
     * thrown error. The callback receives progress values: 0.5f after a pre-roll cover, values
     * from the recorder's progress callback on post-roll, and 1.0f once saving is done.
     */
    fun execute(
        lifecycleOwner: LifecycleOwner,
        largeImageWidth: Int,
        isFrontCamera: Boolean,
        callback: (Any?) -> Any?,
        callback2: MainActivityCallback,
        onError: MainActivityCallback,
    ) {
        // Checked before any other work so that a second tap during a capture reports an error
        // without touching the camera.
        if (capturing) {
            onError.invoke(IllegalStateException("Live Photo is capturing"))
            return
        }
        if (!BC901Camera.isEnabled()) {
            onError.invoke(IllegalStateException("Live Photo is disabled"))
            return
        }
        // If free space cannot be read, the capture is allowed to go on
        val hasEnoughStorage = runCatching { StatFs(activity.cacheDir.absolutePath).availableBytes > 50 * 1024 * 1024 }.getOrDefault(true)
        // The limit is 50 * 1024 * 1024 = 52,428,800 bytes; exactly that much free space still
        // fails, because the test is strictly greater.
        if (!hasEnoughStorage) {
            onError.invoke(IllegalStateException("No enough storage for Live Photo"))
            return
        }
        // Taken once so that every file and the metadata of this capture share one base name.
        val captureStartTime = timestampFormat.format(Date())
        val stageTimer = LivePhotoStageTimer(captureStartTime)
        // Set before the launch, not inside it, so that a call arriving before the coroutine
        // starts is already rejected.
        capturing = true
        lifecycleOwner.lifecycleScope.launch {
            try {
                // All three cache files live in one subfolder and differ only by suffix, and the
                // cleanup later deletes them by reference.
                val captureDir = File(activity.cacheDir, "live_photo_capture").apply { mkdirs() }
                val coverPhotoFile = File(captureDir, "LIVE_${captureStartTime}.jpg")
                val videoSnapshotFile = File(captureDir, "LIVE_${captureStartTime}.mp4")
                val motionPhotoFile = File(captureDir, "LIVE_${captureStartTime}_MP.jpg")
                // The uptime clock is used here because the pre-roll controller and the cover
                // check compare it against their own uptime timestamps.
                val preRollResult = tryCaptureWithPreRoll(largeImageWidth, lifecycleOwner, coverPhotoFile, isFrontCamera, callback, stageTimer, SystemClock.uptimeMillis())
                if (preRollResult != null) {
                    buildAndSaveFromPreRoll(captureStartTime, coverPhotoFile, motionPhotoFile, preRollResult, largeImageWidth, isFrontCamera, callback, callback2, stageTimer)
                } else {
                    captureWithPostRoll(largeImageWidth, lifecycleOwner, coverPhotoFile, videoSnapshotFile, motionPhotoFile, captureStartTime, isFrontCamera, callback, callback2, stageTimer)
                }
            } catch (error: Throwable) {
                onError.invoke(error)
            } finally {
                // Runs on success, on error and on cancellation, so a failed capture never leaves
                // the guard stuck at true.
                capturing = false
            }
        }
    }

    /**
     * Returns null to signal that the caller should fall back to post-roll. It throws only when
     * the cover itself fails, and such an error is not retried through post-roll.
     */
    private suspend fun tryCaptureWithPreRoll(
        rotation: Int, lifecycleOwner: LifecycleOwner, outputFile: File,
        isFrontCamera: Boolean, callback: (Any?) -> Any?, stageTimer: LivePhotoStageTimer, captureStartTime: Long
    ): LivePhotoPreRollComposeResult? {
        // Unless the pre-roll's encoded ring already covers the shutter, the capture goes to
        // post-roll before a cover is taken.
        if (LivePhotoCoverCheck(this, captureStartTime, 2).invoke() != true) return null
        // The cover is taken before the window is stopped, so the composed clip spans the shutter
        // moment.
        val cameraPreviewResult = stageTimer.measureSuspend("pre_roll_cover_capture") {
            captureCoverPhoto(rotation, lifecycleOwner, outputFile, isFrontCamera)
        }
        // Either a decoded bitmap or a cover file larger than 1024 bytes is enough;
        // buildAndSaveFromPreRoll decodes the file again anyway.
        if (cameraPreviewResult.bitmap == null && (!outputFile.exists() || outputFile.length() <= 1024L)) {
            throw IllegalStateException("Live Photo cover bitmap unavailable")
        }
        // Half-way progress, reported only on this path, once the cover exists and before
        // composing starts.
        callback.invoke(0.5f)
        val composeResult = stageTimer.measureSuspend("pre_roll_window_stop_compose") {
            livePhotoConfig.stopAndCompose(captureStartTime, rotation)
        }
        // A null compose result after a good cover still falls back, and the post-roll path takes
        // a fresh cover into the same file.
        if (composeResult == null) {
            Logger.setTag("LivePhotoCapture")
            Logger.info("Live Photo pre-roll capture returned null, falling back to post-roll")
            return null
        }
        Logger.setTag("LivePhotoCapture")
        Logger.debug("Live Photo pre-roll captured: file=${composeResult.outputFile.absolutePath} preRollMs=${composeResult.presentationTimestampUs / 1000} postRollMs=${composeResult.actualEndUptimeMs - composeResult.actualStartUptimeMs}")
        return composeResult
    }

    /**
     * Every exit after a successful start, normal or thrown, ends with the recorder stopped,
     * through the recordingActive check in the finally block.
     */
    private suspend fun captureWithPostRoll(
        rotation: Int, lifecycleOwner: LifecycleOwner, coverPhotoFile: File,
        videoSnapshotFile: File, motionPhotoFile: File, captureStartTime: String,
        isFrontCamera: Boolean, callback: (Any?) -> Any?, callback2: MainActivityCallback, stageTimer: LivePhotoStageTimer
    ) {
        // Read before recording starts, so that waiting for the finalized file can ignore the
        // recorder's output from an earlier session.
        var previousVideoPath: String? = null
        // True while the post-roll recording runs and still has to be stopped
        var recordingActive = false
        try {
            val captureStartTimeMs = System.currentTimeMillis()
            previousVideoPath = recorder.videoRecorder?.currentOutputFile()?.absolutePath
            Logger.setTag("LivePhotoCapture")
            val videoReady = recorder.videoRecorder?.isVideoReady() == true
            Logger.debug("Live Photo start video recording (post-roll): videoReady=$videoReady")
            val cacheDir = File(activity.cacheDir, "live_photo_capture")
            cacheDir.mkdirs()
            // The recorder may map the requested rotation to its own value; without a video
            // recorder the raw value is used.
            val recordingOptions = LivePhotoRecordingOptions(cacheDir, "LIVE_${captureStartTime}_postroll", encodedSampleListener = null, rotationDegrees = recorder.videoRecorder?.resolveRotation(rotation) ?: rotation)
            val startRecordingAt = SystemClock.elapsedRealtime()
            val started = try {
                val progressCallback: (Float) -> Unit = { progress -> callback.invoke(progress) }
                // A false start is retried exactly once after a reset; a thrown exception is not
                // retried and propagates.
                recorder.startRecording(recordingOptions, progressCallback) || run {
                    Logger.setTag("LivePhotoCapture")
                    Logger.info("Live Photo post-roll start failed, reset recorder and retry once")
                    recorder.reset("post-roll start retry")
                    recorder.startRecording(recordingOptions, progressCallback)
                }
            } finally {
                // Recorded in finally so the stage time is logged even when starting throws.
                stageTimer.record(startRecordingAt, "post_roll_start_recording")
            }
            if (!started) {
                recorder.reset("post-roll start returned false")
                throw IllegalStateException("Start Live Photo video recording failed")
            }
            recordingActive = true
            // The gap between this moment and captureStartTimeMs becomes the cover's offset into
            // the video.
            val interactionStartTime = System.currentTimeMillis()
            val coverResult = stageTimer.measureSuspend("post_roll_cover_capture") {
                captureCoverPhoto(rotation, lifecycleOwner, coverPhotoFile, isFrontCamera)
            }
            // If the capture gave no bitmap, the saved cover file is decoded on the IO dispatcher;
            // if that also fails, the capture aborts while recording is still active.
            val bitmap = coverResult.bitmap
                ?: stageTimer.measureSuspend("post_roll_thumbnail_decode") { withContext(Dispatchers.IO) { BitmapFactory.decodeFile(coverPhotoFile.absolutePath) } }
                ?: throw IllegalStateException("Live Photo cover bitmap unavailable")
            // Pads the clip to about 1500 ms after captureStartTimeMs: if starting the recording
            // and taking the cover took 600 ms, it waits 900 ms; at 1700 ms it clamps to 0 and
            // does not wait.
            val delay2 = (1500L - (System.currentTimeMillis() - captureStartTimeMs)).coerceAtLeast(0L)
            stageTimer.measureSuspend("post_roll_wait_remaining") { delay(delay2) }
            val videoFile = stageTimer.measureSuspend("post_roll_video_finalize") { stopLivePhotoRecordingAndWait(previousVideoPath) }
            // Cleared only after the stop succeeded; if the stop threw, the finally block tries
            // once more.
            recordingActive = false
            // Copies the finalized file once its size stops changing, so later steps read a file
            // the recorder no longer writes.
            val stableVideoFile = stageTimer.measureSuspend("stable_video_snapshot") { withContext(Dispatchers.IO) { snapshotStableVideoFile(videoFile, videoSnapshotFile) } }
            // The offset is converted from milliseconds to microseconds and clamped at zero; an
            // interaction 120 ms after recording start gives 120,000 µs.
            val metadata = MotionPhotoMetadata(captureStartTime, (interactionStartTime - captureStartTimeMs).coerceAtLeast(0L) * 1000L, stableVideoFile.length(), filterState.currentFilter, recorder.videoSettings.currentQuality(), rotation, isFrontCamera, 0L, 1500L, System.currentTimeMillis())
            val buildAndSaveResult = stageTimer.measureSuspend("build_and_save_total") {
                withContext(Dispatchers.IO) { buildAndSaveResult(captureStartTime, coverPhotoFile, stableVideoFile, motionPhotoFile, metadata, bitmap, videoFile, stageTimer) }
            }
            callback.invoke(1.0f)
            stageTimer.logSummary("success", buildAndSaveResult.outputType)
            callback2.invoke(buildAndSaveResult)
        } finally {
            // Only for exits between a successful start and a finished stop. The failure is logged
            // and swallowed so the original exception reaches execute's onError.
            if (recordingActive) {
                runCatching { stopLivePhotoRecordingAndWait(previousVideoPath) }.onFailure { error ->
                    Logger.setTag("LivePhotoCapture")
                    Logger.warn(error, "Live Photo post-roll failed to wait video stop after error")
                }
            }
        }
    }

    /**
     * Turns the composed pre-roll clip and the cover file into the same save pipeline as the
     * post-roll path, reporting 1.0f progress and the result through callback2.
     */
    private suspend fun buildAndSaveFromPreRoll(
        baseFileName: String, coverPhotoFile: File, motionPhotoFile: File,
        preRollResult: LivePhotoPreRollComposeResult, rotation: Int,
        isFrontCamera: Boolean, callback: (Any?) -> Any?, callback2: MainActivityCallback, stageTimer: LivePhotoStageTimer
    ) {
        val bitmap = stageTimer.measureSuspend("pre_roll_thumbnail_decode") { withContext(Dispatchers.IO) { BitmapFactory.decodeFile(coverPhotoFile.absolutePath) } } ?: throw IllegalStateException("Live Photo cover bitmap unavailable")
        // The composed file is copied beside the cover, so the copy is handed over as the saved
        // video and the composed original is deleted as the source during cleanup.
        val copyStableVideo = stageTimer.measureSuspend("pre_roll_stable_video_copy") {
            withContext(Dispatchers.IO) { File(coverPhotoFile.parentFile, "LIVE_${baseFileName}_stable.mp4").also { preRollResult.outputFile.copyTo(it, overwrite = true) } }
        }
        // The pre-roll length is the presentation timestamp in milliseconds, such as 800,000 µs
        // giving 800 ms. The post-roll length is the measured uptime span, clamped at zero if the
        // end precedes the start.
        val metadata = MotionPhotoMetadata(baseFileName, preRollResult.presentationTimestampUs, copyStableVideo.length(), filterState.currentFilter, recorder.videoSettings.currentQuality(), rotation, isFrontCamera, preRollResult.presentationTimestampUs / 1000L, (preRollResult.actualEndUptimeMs - preRollResult.actualStartUptimeMs).coerceAtLeast(0L), System.currentTimeMillis())
        val buildAndSaveResult = stageTimer.measureSuspend("build_and_save_total") {
            withContext(Dispatchers.IO) { buildAndSaveResult(baseFileName, coverPhotoFile, copyStableVideo, motionPhotoFile, metadata, bitmap, preRollResult.outputFile, stageTimer) }
        }
        callback.invoke(1.0f)
        stageTimer.logSummary("success", buildAndSaveResult.outputType)
        callback2.invoke(buildAndSaveResult)
    }

    /**
     * A candidate counts only if it is a different path from the excluded one and holds more than
     * 1024 bytes.
     */
    internal fun isUsableVideoFile(file: File, excludedPath: String?): Boolean {
        return file.absolutePath != excludedPath && file.exists() && file.length() > 1024L
    }

    /**
     * Throws TimeoutCancellationException if the size has not settled within 2000 ms, and fails
     * the require check if the copy holds 1024 bytes or less.
     */
    private suspend fun snapshotStableVideoFile(sourceFile: File, snapshotFile: File): File {
        var lastSize = -1L
        var stableCount = 0
        // Wait until the finalized video stops growing
        withTimeout(2000L) {
            // Polls every 100 ms until two reads in a row give the same non-zero size; reads of 0,
            // 40,000 and 40,000 bytes end the loop on the third read after two waits.
            while (stableCount == 0) {
                val currentSize = sourceFile.length()
                if (currentSize > 0L && currentSize == lastSize) stableCount++
                lastSize = currentSize
                if (stableCount == 0) delay(100L)
            }
        }
        snapshotFile.parentFile?.mkdirs()
        sourceFile.copyTo(snapshotFile, overwrite = true)
        Logger.setTag("LivePhotoCapture")
        Logger.debug("Live Photo stable video snapshot: source=${sourceFile.absolutePath} sourceSize=${sourceFile.length()} snapshot=${snapshotFile.absolutePath} snapshotSize=${snapshotFile.length()}")
        require(snapshotFile.length() > 1024L) { "Stable Live Photo video is empty: ${snapshotFile.absolutePath}" }
        return snapshotFile
    }

    /**
     * Stops the recorder, then polls every 100 ms for a usable output file other than
     * previousVideoPath, giving up after 8000 ms with an IllegalStateException.
     */
    private suspend fun stopLivePhotoRecordingAndWait(previousVideoPath: String?): File {
        // The timeout covers the stop call itself as well as the polling.
        val videoFile = withTimeoutOrNull(8000L) {
            recorder.stopRecording()
            var finalizedFile: File? = null
            while (finalizedFile == null) {
                finalizedFile = recorder.videoRecorder?.currentOutputFile()?.takeIf { isUsableVideoFile(it, previousVideoPath) }
                if (finalizedFile == null) delay(100L)
            }
            finalizedFile
        }
        return videoFile ?: throw IllegalStateException("Live Photo video finalize timeout")
    }

    /**
     * Runs on the IO dispatcher. A vendor formatter takes precedence; otherwise the FILE_GROUP
     * policy saves cover and video separately; otherwise a motion photo is written, and a failed
     * write or a blank gallery URI falls back to the file group.
     */
    private fun buildAndSaveResult(baseFileName: String, coverPhotoFile: File, videoFile: File, motionPhotoFile: File, metadata: MotionPhotoMetadata, bitmap: Bitmap, sourceVideoFile: File?, stageTimer: LivePhotoStageTimer): LivePhotoCaptureResult {
        val motionPhotoName = "LIVE_${baseFileName}_MP.jpg"
        val devicePolicy = AppUtils.detectDeviceInfo()
        // Duration and key-frame figures are only logged and do not affect what is saved.
        stageTimer.measure("capture_media_stats") {
            if (sourceVideoFile != null) {
                val durationMs = getVideoDuration(sourceVideoFile)
                val keyFrameInfo = findKeyFrameInfo(sourceVideoFile, metadata.presentationTimestampUs)
                Logger.setTag("LivePhotoCapture")
                Logger.debug("Live Photo capture media stats: durationMs=$durationMs keyFrame=$keyFrameInfo")
            }
        }
        Logger.setTag("LivePhotoCapture")
        Logger.debug("Live Photo save policy brand=${devicePolicy.deviceBrand} format=${devicePolicy.saveFormat} reason=${devicePolicy.reason}")
        // Selection is by enum position, not by constant name: positions 1 and 2 each have their
        // own formatter, 3 and 4 share one, and any other position uses the non-vendor paths
        // below.
        val vendorFormatter = when (devicePolicy.saveFormat.ordinal) {
            1 -> VivoLivePhotoFormatter
            2 -> AltVendorLivePhotoFormatter
            3, 4 -> GenericVendorLivePhotoFormatter
            else -> null
        }
        // This same sum is what buildFileGroupResult reports.
        val durationMs = metadata.postRollMs + metadata.preRollMs
        val createdAt = metadata.createdAt
        if (vendorFormatter != null) {
            val vendorBaseName = "LIVE_$baseFileName"
            val brandedOutput = stageTimer.measure("vendor_format_prepare") {
                vendorFormatter.format(coverPhotoFile, videoFile, coverPhotoFile.parentFile ?: activity.cacheDir, vendorBaseName, metadata, devicePolicy)
            }
            val imageSaveStart = SystemClock.elapsedRealtime()
            val imageUri = try {
                MediaImageUtils.saveFileToGallery(activity, brandedOutput.imageFileName, brandedOutput.imageFile, brandedOutput.imageMimeType)
            } finally {
                stageTimer.record(imageSaveStart, "vendor_image_save_gallery")
            }
            val preparedVideo = brandedOutput.videoFile
            val videoUri = if (preparedVideo != null) {
                val videoSaveStart = SystemClock.elapsedRealtime()
                try {
                    MediaImageUtils.saveVideoToGallery(activity, preparedVideo.absolutePath, brandedOutput.videoFileName ?: "$vendorBaseName.mp4")
                } finally {
                    stageTimer.record(videoSaveStart, "vendor_video_save_gallery")
                }
            } else {
                null
            }
            // The read-back check runs only for a single-file motion photo that produced a gallery
            // URI.
            if (brandedOutput.outputType == LivePhotoOutputType.MOTION_PHOTO && imageUri.isNotBlank()) {
                val selfCheckStart = SystemClock.elapsedRealtime()
                try {
                    logMotionPhotoSelfCheck(videoFile.length(), imageUri)
                } finally {
                    stageTimer.record(selfCheckStart, "vendor_motion_photo_self_check")
                }
            }
            Logger.setTag("LivePhotoCapture")
            Logger.debug("Live Photo vendor-private saved brand=${devicePolicy.deviceBrand} format=${devicePolicy.saveFormat} imageUri=$imageUri videoUri=$videoUri baseName=$vendorBaseName imageSize=${brandedOutput.imageFile.length()} videoSize=${brandedOutput.videoFile?.length() ?: videoFile.length()} sourceVideoSize=${sourceVideoFile?.length()}")
            val cleanupStart = SystemClock.elapsedRealtime()
            try {
                // Deletes both the inputs and the formatter's prepared files; a null prepared
                // video is skipped by deleteFiles.
                deleteFiles(coverPhotoFile, videoFile, motionPhotoFile, sourceVideoFile, brandedOutput.imageFile, brandedOutput.videoFile)
            } finally {
                stageTimer.record(cleanupStart, "cleanup_temp_files")
            }
            // The one URI goes into the motion slot for MOTION_PHOTO, or into the cover slot for
            // FILE_GROUP with videoUri beside it; any other output type leaves all three slots
            // null.
            return LivePhotoCaptureResult(
                baseFileName,
                brandedOutput.outputType,
                imageUri.takeIf { brandedOutput.outputType == LivePhotoOutputType.MOTION_PHOTO },
                imageUri.takeIf { brandedOutput.outputType == LivePhotoOutputType.FILE_GROUP },
                videoUri.takeIf { brandedOutput.outputType == LivePhotoOutputType.FILE_GROUP },
                bitmap,
                durationMs,
                createdAt
            )
        }
        // Reached only when no vendor formatter matched; this branch skips writing the combined
        // JPEG.
        if (devicePolicy.saveFormat == LivePhotoSaveFormat.FILE_GROUP) {
            return buildFileGroupResult(baseFileName, coverPhotoFile, videoFile, motionPhotoFile, sourceVideoFile, bitmap, metadata, stageTimer)
        }
        val writeStart = SystemClock.elapsedRealtime()
        val isWriteSuccess = try {
            motionPhotoWriter.writeMotionPhoto(coverPhotoFile, videoFile, motionPhotoFile, metadata, AppUtils.detectDeviceInfo())
        } finally {
            stageTimer.record(writeStart, "motion_photo_write")
        }
        // When the write fails, nothing is saved here and the file-group path below saves the
        // cover and video instead.
        if (isWriteSuccess) {
            val saveStart = SystemClock.elapsedRealtime()
            val motionPhotoUri = try {
                MediaImageUtils.saveFileToGallery(activity, motionPhotoName, motionPhotoFile, "image/jpeg")
            } finally {
                stageTimer.record(saveStart, "motion_photo_save_gallery")
            }
            // A blank URI is treated as a failed save and also falls through to the file-group
            // path, which then saves the cover and video separately.
            if (motionPhotoUri.isNotBlank()) {
                val selfCheckStart = SystemClock.elapsedRealtime()
                try {
                    logMotionPhotoSelfCheck(videoFile.length(), motionPhotoUri)
                } finally {
                    stageTimer.record(selfCheckStart, "motion_photo_self_check")
                }
                Logger.setTag("LivePhotoCapture")
                Logger.debug("Live Photo MotionPhoto saved: uri=$motionPhotoUri coverSize=${coverPhotoFile.length()} videoSize=${videoFile.length()} sourceVideoSize=${sourceVideoFile?.length()} motionPhotoSize=${motionPhotoFile.length()} fileName=$motionPhotoName")
                val cleanupStart = SystemClock.elapsedRealtime()
                try {
                    deleteFiles(coverPhotoFile, videoFile, motionPhotoFile, sourceVideoFile)
                } finally {
                    stageTimer.record(cleanupStart, "cleanup_temp_files")
                }
                return LivePhotoCaptureResult(baseFileName, LivePhotoOutputType.MOTION_PHOTO, motionPhotoUri, null, null, bitmap, durationMs, createdAt)
            }
        }
        // Common fallback for a failed write or a blank motion-photo URI.
        return buildFileGroupResult(baseFileName, coverPhotoFile, videoFile, motionPhotoFile, sourceVideoFile, bitmap, metadata, stageTimer)
    }

    /**
     * Saves the cover and video as two gallery items with the same base name, then deletes every
     * cache file. A blank URI from either save is passed into the result unchanged.
     */
    private fun buildFileGroupResult(baseFileName: String, coverPhotoFile: File, videoSnapshotFile: File, motionPhotoFile: File, sourceVideoFile: File?, bitmap: Bitmap, metadata: MotionPhotoMetadata, stageTimer: LivePhotoStageTimer): LivePhotoCaptureResult {
        val coverSaveStart = SystemClock.elapsedRealtime()
        val coverImageUri = try {
            MediaImageUtils.saveFileToGallery(activity, "LIVE_$baseFileName.jpg", coverPhotoFile, "image/jpeg")
        } finally {
            stageTimer.record(coverSaveStart, "file_group_cover_save_gallery")
        }
        val videoSaveStart = SystemClock.elapsedRealtime()
        val videoUri = try {
            MediaImageUtils.saveVideoToGallery(activity, videoSnapshotFile.absolutePath, "LIVE_$baseFileName.mp4")
        } finally {
            stageTimer.record(videoSaveStart, "file_group_video_save_gallery")
        }
        Logger.setTag("LivePhotoCapture")
        Logger.debug("Live Photo file group saved coverUri=$coverImageUri videoUri=$videoUri coverSize=${coverPhotoFile.length()} videoSize=${videoSnapshotFile.length()} sourceVideoSize=${sourceVideoFile?.length()} fileName=LIVE_$baseFileName")
        val cleanupStart = SystemClock.elapsedRealtime()
        try {
            // The motion-photo file is deleted here too, since a failed write may have left a
            // partial file behind.
            deleteFiles(coverPhotoFile, videoSnapshotFile, motionPhotoFile, sourceVideoFile)
        } finally {
            stageTimer.record(cleanupStart, "cleanup_temp_files")
        }
        return LivePhotoCaptureResult(baseFileName, LivePhotoOutputType.FILE_GROUP, null, coverImageUri, videoUri, bitmap, metadata.postRollMs + metadata.preRollMs, metadata.createdAt)
    }

    /**
     * Extracts the embedded video from the saved URI only to log whether it was found and its size
     * next to the expected size; any error is logged and never reaches the caller.
     */
    private fun logMotionPhotoSelfCheck(expectedVideoSize: Long, motionPhotoUri: String) {
        runCatching {
            val extractedVideoFile = motionPhotoExtractor.extractVideoMetadata(Uri.parse(motionPhotoUri))?.videoFile
            Logger.setTag("LivePhotoCapture")
            Logger.debug("Live Photo MotionPhoto self-check: uri=$motionPhotoUri expectedVideoSize=$expectedVideoSize extracted=${extractedVideoFile != null} extractedSize=${extractedVideoFile?.length()}")
        }.onFailure { error ->
            Logger.setTag("LivePhotoCapture")
            Logger.error(error, "Live Photo MotionPhoto self-check failed: uri=$motionPhotoUri")
        }
    }

    /**
     * Suspends until CoverPhotoCallback resumes the continuation with the capture result for
     * outputFile, or until the coroutine is cancelled.
     */
    private suspend fun captureCoverPhoto(rotation: Int, lifecycleOwner: LifecycleOwner, outputFile: File, isFrontCamera: Boolean): CameraPreviewResult = suspendCancellableCoroutine { continuation ->
        val capturePipeline = photoCapture
        val filterType = (capturePipeline.third as CameraConfig).currentFilter
        val sdkType = FilterRegistry.getSdkType(filterType)
        val absolutePath = outputFile.absolutePath
        Logger.debug("Photo capture to file with filter: $filterType, SDK: $sdkType, output=$absolutePath")
        capturePipeline.startCapture(rotation, lifecycleOwner, isFrontCamera, CoverPhotoCallback(continuation as kotlinx.coroutines.CancellableContinuation<Any?>, outputFile), outputFile, false, false, true)
    }

    /**
     * Accepts nulls and repeated files; each delete failure is swallowed so that one bad path does
     * not stop the rest.
     */
    private fun deleteFiles(vararg files: File?) {
        files.forEach { file ->
            runCatching {
                file?.delete()
            }
        }
    }

    /**
     * Scans only the first track whose MIME type starts with video/. Failures, files without a
     * video track and tracks without sync samples all return the empty KeyFrameInfo(null, null,
     * null, 0).
     */
    internal fun findKeyFrameInfo(videoFile: File, targetTimeUs: Long): KeyFrameInfo {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(videoFile.absolutePath)
            var videoTrackIndex = -1
            for (trackIndex in 0 until extractor.trackCount) {
                val mime = extractor.getTrackFormat(trackIndex).getString("mime")
                if (mime != null && mime.startsWith("video/")) {
                    videoTrackIndex = trackIndex
                    break
                }
            }
            if (videoTrackIndex < 0) {
                return KeyFrameInfo(null, null, null, 0)
            }
            extractor.selectTrack(videoTrackIndex)
            val keyFrameTimesUs = ArrayList<Long>()
            // Walks every sample in decode order, keeping the time of each sync sample; the loop
            // ends at a negative sample size or when advance reports no more samples.
            while (extractor.sampleSize >= 0L) {
                if ((extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                    keyFrameTimesUs.add(extractor.sampleTime)
                }
                if (!extractor.advance()) {
                    break
                }
            }
            if (keyFrameTimesUs.isEmpty()) {
                return KeyFrameInfo(null, null, null, 0)
            }
            // Picks the key frame closest to the target in either direction: with key frames at 0,
            // 1,000,000 and 2,000,000 µs and a target of 1,400,000 µs, it picks 1,000,000; on a
            // tie, the earlier one in the list wins.
            val nearestKeyFrameUs = keyFrameTimesUs.minByOrNull { abs(it - targetTimeUs) }
            return KeyFrameInfo(nearestKeyFrameUs, keyFrameTimesUs.first(), keyFrameTimesUs.last(), keyFrameTimesUs.size)
        } catch (e: Exception) {
            Logger.setTag("LivePhotoCapture")
            Logger.warn(e, "Failed to find key frame info")
            return KeyFrameInfo(null, null, null, 0)
        } finally {
            // Runs on every return path, including the early empty results and the exception path.
            extractor.release()
        }
    }

    /**
     * Returns the container's duration in milliseconds, or 0 when it is missing, not numeric or
     * the file cannot be opened; the retriever is released in every case.
     */
    internal fun getVideoDuration(videoFile: File): Long {
        val retriever = MediaMetadataRetriever()
        try {
            var durationMs = 0L
            try {
                retriever.setDataSource(videoFile.absolutePath)
                // The duration value is a string; toLongOrNull leaves durationMs at 0 when it does
                // not parse.
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()?.let { durationMs = it }
            } catch (e: Exception) {
                Logger.setTag("LivePhotoCapture")
                Logger.warn(e, "Failed to get video duration")
                return 0L
            }
            return durationMs
        } finally {
            retriever.release()
        }
    }

}
