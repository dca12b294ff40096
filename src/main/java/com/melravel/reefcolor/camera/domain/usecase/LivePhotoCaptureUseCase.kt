package com.melravel.reefcolor.camera.domain.usecase

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.SystemClock
import androidx.lifecycle.LifecycleOwner
import app.capture.MotionPhotoMetadata
import com.melravel.reefcolor.camera.domain.livephoto.LivePhotoPreRollController
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import app.livephoto2.LivePhotoPreRollComposeResult
import saving.CaptureSaveOptions
import timber.log.Timber
import app.camera3.Stage

class LivePhotoCaptureUseCase(
    private val activity: Context,
    private val recorder: LivePhotoRecorder,
    private val filterState: FilterState,
    private val livePhotoConfig: LivePhotoPreRollController,
    private val motionPhotoWriter: MotionPhotoWriter
) {
    private var capturing = false

    suspend fun execute(
        owner: LifecycleOwner,
        rotation: Int,
        mirror: Boolean,
        onPhotoCaptured: (File) -> Unit,
        onSuccess: (MotionPhotoMetadata) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        capturing = true
        val id = timestampFormat.format(Date())
        val stageTimer = LivePhotoStageTimer(id)
        coroutineScope {
            try {
                val workingDir = File(activity.cacheDir, "live_photo_capture").apply { mkdirs() }
                val preRollFile = File(workingDir, "LIVE_${id}.jpg")
                val stableVideoFile = File(workingDir, "LIVE_${id}_video_stable.mp4")
                val motionVideoFile = File(workingDir, "LIVE_${id}_MP.jpg")

                try {
                    stageTimer.measure("cleanup_working_dir") {
                        // Clears every file left in the working directory. listFiles() returns
                        // null when the directory is missing, and orEmpty turns that into nothing
                        // to delete.
                        deleteFiles(*workingDir.listFiles().orEmpty())
                    }
                    // Taken before the readiness check and passed to compose, so the pre-roll clip
                    // is placed relative to the trigger, not to when the cover was taken.
                    val triggerUptimeMs = SystemClock.elapsedRealtime()
                    val preRollReady = stageTimer.measure("pre_roll_ready_check") {
                        livePhotoConfig.isReady(triggerUptimeMs)
                    }
                    val decisionDoneMs = SystemClock.elapsedRealtime()
                    // A zero-duration stage that records only the time from trigger to the
                    // pre-roll decision.
                    stageTimer.stages.add(
                        Stage("trigger_to_pre_roll_decision_done", 0L, decisionDoneMs - stageTimer.startTimeMs)
                    )
                    val preRollResult = if (preRollReady) {
                        tryCaptureWithPreRoll(
                            owner = owner,
                            rotation = rotation,
                            file = preRollFile,
                            mirror = mirror,
                            onPhotoCaptured = onPhotoCaptured,
                            timer = stageTimer,
                            triggerUptimeMs = triggerUptimeMs
                        )
                    } else {
                        null
                    }

                    if (preRollResult != null) {
                        buildAndSaveFromPreRoll(
                            id = id,
                            photoFile = preRollFile,
                            motionPhotoFile = motionVideoFile,
                            preRollResult = preRollResult,
                            rotation = rotation,
                            mirror = mirror,
                            onPhotoCaptured = onPhotoCaptured,
                            onSuccess = onSuccess,
                            timer = stageTimer
                        )
                    } else {
                        // The pre-roll controller is stopped before post-roll recording starts.
                        stageTimer.measureSuspend("pre_roll_stop_before_fallback") {
                            livePhotoConfig.stop()
                        }
                        recorder.controller?.markFallback("pre-roll fallback before post-roll")
                        captureWithPostRoll(
                            owner = owner,
                            rotation = rotation,
                            photoFile = preRollFile,
                            videoFile = stableVideoFile,
                            motionPhotoFile = motionVideoFile,
                            id = id,
                            mirror = mirror,
                            onPhotoCaptured = onPhotoCaptured,
                            onSuccess = onSuccess,
                            timer = stageTimer
                        )
                    }
                } catch (e: Exception) {
                    Timber.tag("LivePhotoCapture").e(e, "Live Photo capture failed")
                    stageTimer.finish("failed", error = e)
                    // A failing release is suppressed so onFailure still runs.
                    runCatching { livePhotoConfig.release() }
                    onFailure(e)
                }
            } finally {
                // Runs on success, failure, cancellation, or when a callback throws.
                capturing = false
            }
        }
    }

    suspend fun stopLivePhotoRecordingAndWait(filePrefix: String): File =
        withContext(Dispatchers.Main) {
            // Suspends until the recorder calls back; there is no timeout. If the wait is
            // cancelled first, the late callback is ignored.
            suspendCancellableCoroutine { continuation ->
                recorder.stopLivePhotoRecording {
                    if (continuation.isActive) {
                        continuation.resume(File(File(activity.cacheDir, "live_photo_capture"), "$filePrefix.mp4"))
                    }
                }
            }
        }

    private suspend fun tryCaptureWithPreRoll(
        owner: LifecycleOwner,
        rotation: Int,
        file: File,
        mirror: Boolean,
        onPhotoCaptured: (File) -> Unit,
        timer: LivePhotoStageTimer,
        triggerUptimeMs: Long
    ): LivePhotoPreRollComposeResult? {
        timer.measureSuspend("cover_capture") {
            withTimeout(10_000L) {
                captureToFile(rotation, owner, file, mirror)
            }
        }
        // The cover is delivered before compose runs. If compose returns null, the fallback
        // captures into the same file and calls onPhotoCaptured a second time.
        onPhotoCaptured(file)
        return timer.measureSuspend("pre_roll_compose") {
            val controller = recorder.controller
            // Rotation is mapped by the recorder controller when one exists; otherwise it is used
            // as given.
            val outputRotation = if (controller != null) controller.mapRotation(rotation) else rotation
            livePhotoConfig.compose(triggerUptimeMs, outputRotation)
        }
    }

    private suspend fun buildAndSaveFromPreRoll(
        id: String,
        photoFile: File,
        motionPhotoFile: File,
        preRollResult: LivePhotoPreRollComposeResult,
        rotation: Int,
        mirror: Boolean,
        onPhotoCaptured: (File) -> Unit,
        onSuccess: (MotionPhotoMetadata) -> Unit,
        timer: LivePhotoStageTimer
    ) {
        val thumbnail = timer.measureSuspend("thumbnail_decode") {
            withContext(Dispatchers.Default) {
                // decodeFile returns null if the file cannot be decoded, so the thumbnail may be
                // null.
                BitmapFactory.decodeFile(photoFile.absolutePath)
            }
        }
        val stableVideo = timer.measureSuspend("stable_video_copy") {
            withContext(Dispatchers.IO) {
                // Same name as stableVideoFile in execute. copyTo without overwrite throws if the
                // file exists, so this relies on the working-directory cleanup at the start.
                val snapshot = File(photoFile.parentFile, "LIVE_${id}_video_stable.mp4")
                preRollResult.videoFile.copyTo(snapshot)
                snapshot
            }
        }
        val options = CaptureSaveOptions(rotation, mirror)
        val result = timer.measureSuspend("build_and_save") {
            withContext(Dispatchers.IO) {
                buildAndSaveResult(
                    id, photoFile, stableVideo, motionPhotoFile, options, thumbnail,
                    preRollResult.videoFile, timer
                )
            }
        }
        timer.finish("success")
        onSuccess(result)
    }

    private suspend fun captureWithPostRoll(
        owner: LifecycleOwner,
        rotation: Int,
        photoFile: File,
        videoFile: File,
        motionPhotoFile: File,
        id: String,
        mirror: Boolean,
        onPhotoCaptured: (File) -> Unit,
        onSuccess: (MotionPhotoMetadata) -> Unit,
        timer: LivePhotoStageTimer
    ) {
        var recordingName = "LIVE_${id}_video"
        val recordingStartMs = SystemClock.elapsedRealtime()
        // Recording starts before the cover capture. The post-roll wait is measured from here, so
        // cover capture and thumbnail decoding count toward it.
        recorder.startLivePhotoRecording(owner, File(photoFile.parentFile, "$recordingName.mp4"))

        timer.measureSuspend("cover_capture") {
            withTimeout(10_000L) {
                captureToFile(rotation, owner, photoFile, mirror)
            }
        }
        onPhotoCaptured(photoFile)
        val thumbnail = timer.measureSuspend("thumbnail_decode") {
            withContext(Dispatchers.Default) {
                BitmapFactory.decodeFile(photoFile.absolutePath)
            }
        }
        // Records the rest of the post-roll window before stopping.
        val remainingPostRollMs =
            recorder.postRollDurationMs - (SystemClock.elapsedRealtime() - recordingStartMs)
        timer.measureSuspend("post_roll_wait") {
            if (remainingPostRollMs > 0L) {
                delay(remainingPostRollMs)
            }
        }
        val recordedVideo = timer.measureSuspend("stop_recording") {
            // The prefix must match the file name given to startLivePhotoRecording, because the
            // returned path is rebuilt from it.
            stopLivePhotoRecordingAndWait(recordingName)
        }
        val stableVideo = timer.measureSuspend("stable_video_snapshot") {
            withContext(Dispatchers.IO) {
                snapshotStableVideoFile(recordedVideo, videoFile)
            }
        }
        val options = CaptureSaveOptions(rotation, mirror)
        val result = timer.measureSuspend("build_and_save") {
            withContext(Dispatchers.IO) {
                buildAndSaveResult(
                    id, photoFile, stableVideo, motionPhotoFile, options, thumbnail,
                    recordedVideo, timer
                )
            }
        }
        timer.finish("success")
        onSuccess(result)
    }

    private suspend fun captureToFile(
        rotation: Int,
        owner: LifecycleOwner,
        file: File,
        mirror: Boolean
    ): File {
        recorder.takePicture(owner, rotation, file, mirror)
        return file
    }

    /**
     * Waits for the recorded file to pass 1024 bytes and then read the same length on three polls
     * in a row, 120 ms apart. That takes at least four polls, about 480 ms. There is no time
     * limit: a file that keeps growing or stays at 1024 bytes or less keeps this waiting until
     * cancelled.
     */
    private suspend fun snapshotStableVideoFile(sourceFile: File, stableFile: File): File {
        var stableChecks = 0
        var lastLength = 0L
        // Waits until the recorded file is non-trivial and its size stays the same for three checks.
        coroutineScope {
            while (stableChecks < 3) {
                val length = sourceFile.length()
                if (length > 1024L && length == lastLength) {
                    stableChecks++
                } else {
                    stableChecks = 0
                    lastLength = length
                }
                delay(120L)
            }
        }
        sourceFile.copyTo(stableFile, overwrite = true)
        return stableFile
    }

    private fun buildAndSaveResult(
        id: String,
        photoFile: File,
        snapshotFile: File,
        motionPhotoFile: File,
        options: CaptureSaveOptions,
        photoBitmap: Bitmap?,
        sourceVideoFile: File,
        timer: LivePhotoStageTimer
    ): MotionPhotoMetadata {
        return timer.measure("motion_photo_write") {
            motionPhotoWriter.write(id, photoFile, snapshotFile, motionPhotoFile, options, photoBitmap, sourceVideoFile)
        }
    }

    /**
     * Null entries are skipped, and failed deletions are ignored.
     */
    private fun deleteFiles(vararg files: File?) {
        files.filterNotNull()
            .forEach { it.delete() }
    }

    class LivePhotoStageTimer(
        private val id: String
    ) {
        val startTimeMs = SystemClock.elapsedRealtime()
        val stages = mutableListOf<Stage>()
        private var finished = false

        /**
         * A stage is added only when the block returns. A block that throws leaves no entry.
         */
        fun <T> measure(name: String, block: () -> T): T {
            val startMs = SystemClock.elapsedRealtime()
            return block().also {
                stages += Stage(name, SystemClock.elapsedRealtime() - startMs, SystemClock.elapsedRealtime() - startTimeMs)
            }
        }

        suspend fun <T> measureSuspend(name: String, block: suspend () -> T): T {
            val startMs = SystemClock.elapsedRealtime()
            return block().also {
                stages += Stage(name, SystemClock.elapsedRealtime() - startMs, SystemClock.elapsedRealtime() - startTimeMs)
            }
        }

        fun finish(status: String, details: String? = null, error: Exception? = null) {
            // Only the first call logs. If onSuccess throws after finish("success"), the later
            // finish("failed") is ignored.
            if (finished) return
            finished = true
            val totalDurationMs = SystemClock.elapsedRealtime() - startTimeMs
            Timber.tag("LivePhotoCapture").d(
                error,
                "LivePhotoCapture pipeline timings id=$id status=$status totalMs=$totalDurationMs details=$details stages=$stages"
            )
        }
    }

    companion object {
        /**
         * Millisecond precision keeps two captures in the same second apart. Locale.US keeps the
         * digits ASCII for use in file names.
         */
        private val timestampFormat = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US)
    }
}
