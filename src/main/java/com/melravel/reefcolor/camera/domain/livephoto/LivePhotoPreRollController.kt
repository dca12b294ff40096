package com.melravel.reefcolor.camera.domain.livephoto

import android.os.SystemClock
import app.capture.LivePhotoRecordingOptions
import app.logging.RenderRegistry
import app.livephoto2.LivePhotoPreRollComposeResult
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until the recorder reports the stop; a synchronous failure is logged and swallowed
 * rather than thrown.
 */
private suspend fun LivePhotoPreRollController.awaitStop(): Unit {
    return suspendCancellableCoroutine { cont ->
        try {
            this.recorder.stopRecording { cont.resume(Unit) }
        } catch (e: Exception) {
            val logger = RenderRegistry.logger
            logger.tag("LivePhotoPreRoll")
            logger.error(e, "Live Photo pre-roll await stop failed")
            // The recorder never calls back once stopping failed, so resume here.
            if (cont.isActive) {
                cont.resume(Unit)
            }
        }
    }
}

/**
 * Resumes with the recorder's success flag. If stopRecording throws, the exception reaches the
 * caller; captureWindowAfterShutter catches it and returns null.
 */
private suspend fun LivePhotoPreRollController.stopCurrentRecording(): Boolean {
    return suspendCancellableCoroutine { cont ->
        this.recorder.stopRecording { success -> cont.resume(success) }
    }
}

private suspend fun LivePhotoPreRollController.stopAndCleanupAwait(): Unit {
    awaitStopAndCleanupInternal()
    return Unit
}

private suspend fun LivePhotoPreRollController.stopAndCleanup(): Unit {
    awaitStopAndCleanupInternal()
    return Unit
}

private suspend fun LivePhotoPreRollController.startRecordingSegment(
    index: Int,
    options: LivePhotoRecordingOptions,
): Any {
    val isLivePhotoPreviewRecording = this.recorder.isLivePhotoPreviewRecording()
    val logger = RenderRegistry.logger
    logger.tag("LivePhotoPreRoll")
    logger.debug("startNewSegment before start: index=" + index + " isLivePhotoPreviewRecording=" + isLivePhotoPreviewRecording)
    return this.recorder.startRecording(options, androidx.camera.video.internal.config.b_2(8))
}

private suspend fun LivePhotoPreRollController.captureWindowAfterShutter(
    shutterTimeMs: Long,
    rotation: Int,
): LivePhotoPreRollComposeResult? {
    // Returns without changing state or touching the recording, so a later shutter can still
    // succeed.
    if (this.mutableState.value != LivePhotoPreRollState.READY) {
        val logger = RenderRegistry.logger
        logger.tag("LivePhotoPreRoll")
        logger.debug("Live Photo pre-roll not ready, state=" + this.mutableState.value)
        return null
    }
    val maxPostMs = 1_500L
    // Post-roll end on the shutter's clock, e.g. shutter 10_000 gives 11_500. This is compared
    // with SystemClock.elapsedRealtime(), so shutterTimeMs must use that time base.
    val expectedEndMs = shutterTimeMs + maxPostMs
    // A start time of zero or less counts as no segment running.
    if (this.segmentStartTimeMs <= 0L) {
        val logger = RenderRegistry.logger
        logger.tag("LivePhotoPreRoll")
        logger.debug("Live Photo pre-roll current segment not started")
        return null
    }
    // At least 700 ms must already be recorded before the shutter, so there is pre-roll to export.
    if ((shutterTimeMs - this.segmentStartTimeMs) < 700L) {
        val logger = RenderRegistry.logger
        logger.tag("LivePhotoPreRoll")
        logger.debug("Live Photo pre-roll not ready yet: elapsed=" +
                (shutterTimeMs - this.segmentStartTimeMs).toString() + "ms, min=" +
                700L + "ms")
        return null
    }
    // Set only after all checks pass. From here on, every return and exception goes through the
    // finally block's cleanup.
    this.mutableState.value = LivePhotoPreRollState.CAPTURING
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

        val buffer = segmentRingBuffer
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

        // With shutter 10_000, preRollUs 1_200_000 and a 2_700_000 µs sample span, the result is
        // start 8_800 and end 11_500.
        val mediaStartMs = shutterTimeMs - clip.preRollUs / 1000L
        val mediaEndMs = mediaStartMs + (clip.lastTimestampUs - clip.firstTimestampUs) / 1000L
        val logger = RenderRegistry.logger
        logger.tag("LivePhotoPreRoll")
        val preRollMs = clip.preRollUs / 1000L
        val postRollUs = clip.lastTimestampUs - clip.shutterTimestampUs
        // A negative post-roll is shown as 0. This value is used only in the log.
        val postRollMs = (if (postRollUs >= 0L) postRollUs else 0L) / 1000L
        logger.debug("Live Photo encoded ring window: file=" + clip.file.absolutePath +
                " samples=" + clip.sampleCount +
                " preRollMs=" + preRollMs +
                " postRollMs=" + postRollMs +
                " videoRotation=" + rotation +
                " firstKey=" + clip.startsWithKeyFrame)
        LivePhotoPreRollComposeResult(
            clip.file,
            mediaStartMs,
            mediaEndMs,
            shutterTimeMs,
            clip.preRollUs,
        )
    } catch (e: Exception) {
        val logger = RenderRegistry.logger
        logger.tag("LivePhotoPreRoll")
        logger.log(e, "Live Photo pre-roll capture failed")
        null
    } finally {
        // Every capture attempt ends the current segment.
        awaitStopAndCleanupInternal()
    }
}
