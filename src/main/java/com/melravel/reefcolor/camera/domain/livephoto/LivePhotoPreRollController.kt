/*
 * Keeps a rolling encoded preview recording running so that a shutter press can be turned into a
 * short clip covering time before and after it. prepare launches prepareInternal on the activity's
 * lifecycle scope, which opens a segment file and starts recording into a LivePhotoRingBuffer.
 * stopAndCompose then waits for the post-roll, stops the recorder and exports a window around the
 * shutter from that buffer. Every path that ends a segment runs through
 * awaitStopAndCleanupInternal, which returns the state flow to IDLE, so a new prepare is needed
 * after each capture or stop. The state flow doubles as the gate that rejects overlapping prepare
 * and capture calls.
 */
package com.melravel.reefcolor.camera.domain.livephoto

import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import com.melravel.reefcolor.MainActivity
import app.camera2.CameraConfig
import app.camera2.CameraController2
import app.capture.LivePhotoRecordingOptions
import app.livephoto2.LivePhotoPreRollComposeResult
import app.livephoto2.LivePhotoRingBuffer
import app.livephoto2.EncodedSample as LivePhotoEncodedSample
import app.logging.RenderRegistry
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Drives one pre-roll session at a time against the shared camera controller; all timing values
 * are SystemClock.elapsedRealtime milliseconds, so callers must pass shutter times in that same
 * time base.
 */
class LivePhotoPreRollController(
    private val context: MainActivity,
    private val recorder: CameraController2,
    config: CameraConfig
) {
    /**
     * Holds the lifecycle phase; prepare and stopAndCompose read it to refuse work, and the
     * prepare coroutine suspends on it while a stop is running.
     */
    @JvmField val mutableState = MutableStateFlow(LivePhotoPreRollState.IDLE)
    val state: StateFlow<LivePhotoPreRollState> = mutableState.asStateFlow()

    /**
     * Created fresh in each prepareInternal and set to null by cleanup, so a null value means no
     * session is running.
     */
    @JvmField var segmentBuffer: LivePhotoRingBuffer? = null
    /**
     * Remembered from the last prepare so stopAndCleanup can launch its work in the same lifecycle
     * scope.
     */
    private var activity: MainActivity? = null
    private val lock = Any()
    /**
     * Set under lock in prepare and cleared only in prepareInternal's finally, so a second prepare
     * arriving before the coroutine sets PREPARING is still rejected.
     */
    @Volatile private var isPreparing = false

    fun prepare(currentRotation: Int, activity: MainActivity, restartAllowed: Boolean) {
        // The flag check and the state check are made together under the lock so that two callers
        // cannot both pass and start two recordings.
        synchronized(lock) {
            if (isPreparing) {
                val msg = "prepare skipped: already in flight, state=${mutableState.value}"
                RenderRegistry.helper.tag("LivePhotoPreRoll")
                RenderRegistry.helper.debug(msg)
                return
            }
            // Only IDLE, and any state not listed here, may start a new session; STOPPING passes
            // and is then waited out in the coroutine below.
            if (mutableState.value == LivePhotoPreRollState.PREPARING
                || mutableState.value == LivePhotoPreRollState.READY
                || mutableState.value == LivePhotoPreRollState.CAPTURING
            ) {
                val msg = "prepare skipped: state=${mutableState.value}"
                RenderRegistry.helper.tag("LivePhotoPreRoll")
                RenderRegistry.helper.debug(msg)
                return
            }
            isPreparing = true
        }
        this.activity = activity
        // Runs on IO because prepareInternal creates directories and waits on the state flow; the
        // recorder start itself is moved to Main in startNewSegment.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // A stop still running ends first, so its cleanup cannot drop the new recording.
            mutableState.first { it != LivePhotoPreRollState.STOPPING }
            prepareInternal(currentRotation, restartAllowed)
        }
    }

    /**
     * Resets every per-session field before starting, so nothing from a previous session leaks
     * into the file name or the segment count. Whatever the outcome, isPreparing is cleared at the
     * end.
     */
    private suspend fun prepareInternal(currentRotation: Int, restartAllowed: Boolean) {
        mutableState.value = LivePhotoPreRollState.PREPARING
        segmentBuffer = LivePhotoRingBuffer()
        sessionId = formatTimestamp()
        segmentIndex = 0
        pendingSegmentFiles.clear()
        currentSegmentFile = null
        segmentStartTime = 0L
        
        // Uses app-specific external storage when it is available and internal storage otherwise,
        // in both cases under a livephoto subfolder.
        val externalDir = context.getExternalFilesDir(null)
        val outputDir = if (externalDir != null) {
            File(externalDir, "livephoto")
        } else {
            File(context.filesDir, "livephoto")
        }
        if (!outputDir.exists()) {
            outputDir.mkdirs()
        }

        try {
            val success = startNewSegment(outputDir, currentRotation, restartAllowed)
            if (success) {
                mutableState.value = LivePhotoPreRollState.READY
                RenderRegistry.helper.tag("LivePhotoPreRoll")
                RenderRegistry.helper.debug("Live Photo pre-roll ready")
            } else {
                mutableState.value = LivePhotoPreRollState.IDLE
            }
        } catch (e: Exception) {
            RenderRegistry.helper.tag("LivePhotoPreRoll")
            RenderRegistry.helper.error(e, "Live Photo pre-roll prepare failed")
            // An exception may leave a partly started recording, so the full stop and cleanup runs
            // here rather than a bare reset to IDLE.
            awaitStopAndCleanupInternal()
        } finally {
            isPreparing = false
        }
    }

    /**
     * Runs asynchronously when an activity is known. Without one, prepare never ran, so the state
     * is reset and the file list cleared at once, without stopping the recorder.
     */
    fun stopAndCleanup() {
        activity?.lifecycleScope?.launch(Dispatchers.IO) {
            awaitStopAndCleanupInternal()
        } ?: run {
            mutableState.value = LivePhotoPreRollState.IDLE
            cleanupFiles()
        }
    }

    /**
     * Suspending variant for callers that need the recorder stopped and the state back to IDLE
     * before they continue.
     */
    suspend fun stopAndCleanupAwait() {
        withContext(Dispatchers.IO) {
            awaitStopAndCleanupInternal()
        }
    }

    /**
     * Records the previous file, state and recording flag before changing anything, because the
     * stop decision and the later logging depend on those values.
     */
    private suspend fun awaitStopAndCleanupInternal() {
        val stopStart = SystemClock.elapsedRealtime()
        val prevSegmentFile = currentSegmentFile
        val prevState = mutableState.value
        val prevIsRecording = recorder.isLivePhotoPreviewRecording()
        // The stop is attempted whenever the session is in an active state or the recorder still
        // reports recording, so a recording left over from an IDLE session is stopped as well.
        val shouldAwaitStop = shouldAwaitStop(prevState, prevIsRecording)
        if (shouldAwaitStop) {
            mutableState.value = LivePhotoPreRollState.STOPPING
            // stopCurrentRecording has its own 3 s timeout inside this one, so a hang waits at
            // most about 3 s before the warning and the flag polling below.
            val stopResult = withTimeoutOrNull(3_000L) {
                stopCurrentRecording()
            }
            if (stopResult == null) {
                RenderRegistry.helper.tag("LivePhotoPreRoll")
                RenderRegistry.helper.warn("Live Photo pre-roll stop await timeout, force IDLE")
            }
            // The recording flag can lag behind the stop, so poll it briefly
            var pollCount = 0
            // At most 10 polls of 20 ms, so confirming the stop adds about 200 ms at worst before
            // the recorder is force-stopped.
            while (recorder.isLivePhotoPreviewRecording() && pollCount < 10) {
                delay(20)
                pollCount++
            }
            if (recorder.isLivePhotoPreviewRecording()) {
                val elapsed = SystemClock.elapsedRealtime() - stopStart
                RenderRegistry.helper.tag("LivePhotoPreRoll")
                RenderRegistry.helper.warn(
                    "Live Photo pre-roll stop confirm timeout: isLivePhotoPreviewRecording still true " +
                        "(pre=$prevIsRecording state=$prevState spins=$pollCount elapsed=${elapsed}ms)"
                )
                // Force-stopping runs only if the flag is still set after polling; if the preview
                // recorder is null, the call is skipped.
                recorder.previewRecorder?.forceStop("pre-roll stop confirm timeout")
            } else if (pollCount > 0) {
                val elapsed = SystemClock.elapsedRealtime() - stopStart
                RenderRegistry.helper.tag("LivePhotoPreRoll")
                RenderRegistry.helper.debug(
                    "Live Photo pre-roll stop confirmed after ${pollCount * 20L}ms wait " +
                        "(flag lag), total elapsed=${elapsed}ms"
                )
            }
        }
        // These fields are cleared before the buffer is released, so a later stopAndCompose sees
        // no active segment and returns null.
        currentSegmentFile = null
        segmentStartTime = 0L
        cleanupFiles()
        segmentBuffer?.let { buffer ->
            synchronized(buffer.lock) {
                buffer.frames.clear()
                buffer.videoTrackIndex = -1
                buffer.videoFormat = null
            }
        }
        segmentBuffer = null
        // currentSegmentFile is already null at this point, so any segment file from the finished
        // session is deleted here. A failed delete is logged and does not stop the state change to
        // IDLE.
        if (prevSegmentFile != null && prevSegmentFile != currentSegmentFile) {
            runCatching {
                if (prevSegmentFile.exists()) {
                    prevSegmentFile.delete()
                }
            }.onFailure { error ->
                RenderRegistry.helper.tag("LivePhotoPreRoll")
                RenderRegistry.helper.error(error, "Failed to delete pre-roll segment file: ${prevSegmentFile.absolutePath}")
            }
        }
        mutableState.value = LivePhotoPreRollState.IDLE
    }

    private fun cleanupFiles() {
        pendingSegmentFiles.clear()
    }

    /**
     * The file name combines the session timestamp with the segment index, for example
     * LIVE_PRE_<session>_0.mp4 for the first segment. The index advances only when the recorder
     * accepts the start, so a failed start reuses its index.
     */
    private suspend fun startNewSegment(outputDir: File, currentRotation: Int, restartAllowed: Boolean): Boolean {
        val index = segmentIndex
        val fileName = "LIVE_PRE_${sessionId}_${index}"
        val outputFile = File(outputDir, fileName + ".mp4")
        
        currentSegmentFile = outputFile
        // The start time is set before the recorder starts, so the 700 ms minimum in
        // stopAndCompose counts from just before recording begins.
        segmentStartTime = SystemClock.elapsedRealtime()
        
        recorder.livePhotoSession.reset()
        captureRotation = currentRotation
        // Falls back to the raw device rotation when there is no preview recorder to map it to a
        // video rotation.
        videoRotation = recorder.previewRecorder?.toVideoRotation(currentRotation) ?: currentRotation

        val recordingOptions = LivePhotoRecordingOptions(
            outputDir = outputDir,
            fileName = fileName,
            encodedSampleListener = segmentBuffer,
            rotationDegrees = videoRotation
        )

        // The recorder start and stop calls are made on the Main dispatcher.
        val started = withContext(Dispatchers.Main) {
            recorder.startLivePhotoRecording(recordingOptions)
        }
        if (started) {
            segmentIndex += 1
            val msg = "Live Photo pre-roll segment started: index=${index} file=${outputFile.absolutePath} captureRotation=$captureRotation videoRotation=$videoRotation"
            RenderRegistry.helper.tag("LivePhotoPreRoll")
            RenderRegistry.helper.debug(msg)
        } else {
            currentSegmentFile = null
            segmentStartTime = 0L
            RenderRegistry.helper.tag("LivePhotoPreRoll")
            RenderRegistry.helper.warn("Live Photo pre-roll segment start failed: index=${index}")
        }
        return started
    }

    suspend fun stopCurrentRecording(): Boolean {
        // A start time of zero or less means no segment is open. The method then returns false
        // without touching the recorder, and stopAndCompose treats that as a failed stop.
        if (segmentStartTime <= 0L) {
            RenderRegistry.helper.tag("LivePhotoPreRoll")
            RenderRegistry.helper.warn("Live Photo pre-roll no current recording to stop")
            return false
        }

        return withTimeoutOrNull(3_000L) {
            withContext(Dispatchers.Main) {
                recorder.stopLivePhotoRecording()
            }
        } ?: run {
            RenderRegistry.helper.tag("LivePhotoPreRoll")
            RenderRegistry.helper.warn("Live Photo pre-roll stop recording timeout")
            false
        }
    }

    /**
     * Also refreshes the stored rotation fields. If no session buffer exists, it returns an empty
     * list and does not update them.
     */
    suspend fun captureWindowAfterShutter(shutterTimeMs: Long, currentRotation: Int): List<LivePhotoEncodedSample> {
        return withContext(Dispatchers.IO) {
            val buffer = segmentBuffer ?: return@withContext emptyList()
            captureRotation = currentRotation
            videoRotation = recorder.previewRecorder?.toVideoRotation(currentRotation) ?: currentRotation
            buffer.snapshotFrames(shutterTimeMs)
        }
    }

    suspend fun stopAndCompose(
        shutterTimeMs: Long,
        rotation: Int,
    ): LivePhotoPreRollComposeResult? {
        // Only READY is accepted, so a second call during CAPTURING, or any call before prepare
        // finishes, returns null without stopping anything.
        if (mutableState.value != LivePhotoPreRollState.READY) {
            val logger = RenderRegistry.logger
            logger.tag("LivePhotoPreRoll")
            logger.debug("Live Photo pre-roll not ready, state=" + mutableState.value)
            return null
        }
        val maxPostMs = 1_500L
        val expectedEndMs = shutterTimeMs + maxPostMs
        if (segmentStartTime <= 0L) {
            val logger = RenderRegistry.logger
            logger.tag("LivePhotoPreRoll")
            logger.debug("Live Photo pre-roll current segment not started")
            return null
        }
        // Rejects presses too soon after the segment started: with the segment starting at 9_500
        // and the shutter at 10_000, the elapsed 500 ms is under 700, so the method returns null
        // and the session stays READY.
        if ((shutterTimeMs - segmentStartTime) < 700L) {
            val logger = RenderRegistry.logger
            logger.tag("LivePhotoPreRoll")
            logger.debug("Live Photo pre-roll not ready yet: elapsed=" +
                    (shutterTimeMs - segmentStartTime).toString() + "ms, min=" +
                    700L + "ms")
            return null
        }
        // CAPTURING blocks both prepare and further compose calls until the finally block returns
        // the state to IDLE.
        mutableState.value = LivePhotoPreRollState.CAPTURING
        return try {
            // Wait until the post-roll part after the shutter has been recorded.
            val remainingMs = expectedEndMs - SystemClock.elapsedRealtime()
            if (remainingMs > 0L) {
                delay(remainingMs)
            }

            val stopped = stopCurrentRecording()
            if (!stopped) {
                val logger = RenderRegistry.logger
                logger.tag("LivePhotoPreRoll")
                logger.info("Live Photo encoded pre-roll stop failed")
                return null
            }

            val buffer = segmentBuffer
            // The exported clip goes to a cache subfolder with a fixed _capture name per session,
            // separate from the segment files in the livephoto folder.
            val outputFile = File(File(context.cacheDir, "live_photo_preroll"), "LIVE_PRE_" + sessionId + "_capture.mp4")
            val clip = if (buffer != null) {
                buffer.exportWindow(
                    outputFile,
                    rotation,
                    shutterTimeMs,
                    1_500_000L,
                )
            } else {
                null
            }
            if (clip == null) {
                val logger = RenderRegistry.logger
                logger.tag("LivePhotoPreRoll")
                logger.info("Live Photo encoded ring window unavailable, falling back to post-roll")
                return null
            }

            // With shutter 10_000, a presentation timestamp (pre-roll) of 1_200_000 and a 2_700_000 µs sample span, the result is
            // start 8_800 and end 11_500.
            val mediaStartMs = shutterTimeMs - clip.presentationTimestampUs / 1000L
            val mediaEndMs = mediaStartMs + (clip.actualEndPtsUs - clip.actualStartPtsUs) / 1000L
            val logger = RenderRegistry.logger
            logger.tag("LivePhotoPreRoll")
            val preRollMs = clip.presentationTimestampUs / 1000L
            // The post-roll is measured from the shutter's presentation time to the last exported
            // sample and is clamped to zero when the clip ends before the shutter.
            val postRollUs = clip.actualEndPtsUs - clip.shutterPtsUs
            val postRollMs = (if (postRollUs >= 0L) postRollUs else 0L) / 1000L
            logger.debug("Live Photo encoded ring window: file=" + clip.outputFile.absolutePath +
                    " samples=" + clip.sampleCount +
                    " preRollMs=" + preRollMs +
                    " postRollMs=" + postRollMs +
                    " videoRotation=" + rotation +
                    " firstKey=" + clip.firstSampleWasKeyFrame)
            LivePhotoPreRollComposeResult(
                clip.outputFile,
                mediaStartMs,
                mediaEndMs,
                shutterTimeMs,
                clip.presentationTimestampUs,
            )
        } catch (e: Exception) {
            val logger = RenderRegistry.logger
            logger.tag("LivePhotoPreRoll")
            logger.error(e, "Live Photo pre-roll capture failed")
            null
        } finally {
            // Every capture attempt ends the current segment.
            withContext(NonCancellable) {
                // NonCancellable lets the stop and cleanup finish even when the caller's coroutine
                // is cancelled during the post-roll delay, so the recorder is not left running.
                awaitStopAndCleanupInternal()
            }
        }
    }

    /**
     * Builds a new formatter on each call, so none is shared between threads; Locale.US keeps the
     * digits in the file names ASCII.
     */
    private fun formatTimestamp(): String {
        val sdf = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US)
        return sdf.format(Date())
    }

    /**
     * Returns false only when the previous state is none of the four listed and the recorder
     * reports no recording, for example IDLE with the flag off.
     */
    private fun shouldAwaitStop(
        prevState: LivePhotoPreRollState,
        prevIsRecording: Boolean
    ): Boolean {
        return prevState == LivePhotoPreRollState.READY
            || prevState == LivePhotoPreRollState.PREPARING
            || prevState == LivePhotoPreRollState.CAPTURING
            || prevState == LivePhotoPreRollState.STOPPING
            || prevIsRecording
    }

    var sessionId: String = ""
    var segmentIndex: Int = 0
    private val pendingSegmentFiles = mutableListOf<File>()
    var currentSegmentFile: File? = null
    /**
     * Zero means no open segment; the compose path and stopCurrentRecording both check it before
     * using the recorder.
     */
    @JvmField var segmentStartTime: Long = 0L
    /**
     * Both rotation values are overwritten by startNewSegment and captureWindowAfterShutter; the
     * video value is the preview recorder's mapping of the capture value.
     */
    var captureRotation: Int = 0
    var videoRotation: Int = 0
}
