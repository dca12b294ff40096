/*
 * Keeps a rolling window of encoded video samples and can write a pre-shutter clip from it to an
 * MP4. An encoder callback feeds appendEncodedBuffer, which copies each frame, stamps it with
 * elapsed-realtime time, and trims samples more than about four seconds of presentation time
 * behind the newest. videoTrackIndex and videoFormat must be set before anything is stored or
 * exported. exportWindow maps the shutter time to a presentation time, picks a range that starts
 * on a key frame and ends at the shutter plus an offset, then muxes that range after releasing the
 * lock. Every access to frames goes through lock.
 */
package app.livephoto2

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.SystemClock
import app.logging.RenderRegistry
import java.io.File
import java.nio.ByteBuffer
import kotlin.math.abs

class LivePhotoRingBuffer {
    @JvmField val lock = Any()
    /**
     * Samples are kept in arrival order. Trimming removes only from the front, so it relies on
     * presentation times rising in that same order.
     */
    @JvmField internal val frames = ArrayDeque<EncodedSample>()
    /**
     * It starts at -1, so no buffer is stored until the caller assigns the encoder's track index.
     */
    var videoTrackIndex: Int = -1
    /**
     * While this is null, exportWindow returns null. The value is passed unchanged to
     * MediaMuxer.addTrack.
     */
    var videoFormat: MediaFormat? = null

    fun appendEncodedBuffer(
        trackIndex: Int,
        buffer: ByteBuffer,
        bufferInfo: MediaCodec.BufferInfo,
    ) {
        // Codec-config buffers, empty buffers and buffers from other tracks are not stored. The
        // muxer track is set up from videoFormat alone.
        if (trackIndex != videoTrackIndex || bufferInfo.size <= 0 || (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return
        }
        // Taken from the elapsed-realtime clock; actualShutterUptimeMs passed to exportWindow must use
        // the same clock for the nearest-sample match to work.
        val capturedAtUptimeUs = SystemClock.elapsedRealtimeNanos() / 1_000L
        // The bytes are copied through a duplicate, so the caller's buffer keeps its position and
        // limit, and the stored sample no longer depends on that buffer. This copying happens
        // before the lock is taken.
        val data = ByteArray(bufferInfo.size)
        val duplicate = buffer.duplicate()
        duplicate.position(bufferInfo.offset)
        duplicate.limit(bufferInfo.offset + bufferInfo.size)
        duplicate.get(data)
        synchronized(lock) {
            frames.addLast(
                EncodedSample(
                    flags = bufferInfo.flags,
                    data = data,
                    presentationTimeUs = bufferInfo.presentationTimeUs,
                    capturedAtUptimeUs = capturedAtUptimeUs,
                ),
            )
            // Keep roughly the last four seconds of encoded samples.
            val threshold = bufferInfo.presentationTimeUs - 4_000_000L
            // Example: a new sample at 10,000,000 µs sets the threshold to 6,000,000, so leading
            // samples below that are dropped. One sample always remains.
            while (frames.size > 1 && frames.first().presentationTimeUs < threshold) {
                frames.removeFirst()
            }
        }
    }

    fun exportWindow(
        outputFile: File,
        rotationDegrees: Int,
        actualShutterUptimeMs: Long,
        shutterOffsetUs: Long,
    ): ClipResult? {
        val selected =
            synchronized(lock) {
                // A return inside synchronized releases the lock and exits the whole function with
                // null.
                val format = videoFormat ?: return null
                if (frames.isEmpty()) {
                    return null
                }
                // Because this is a separate copy, muxing can run after the lock is released while
                // appends and trims continue.
                val snapshot = frames.toList()
                val presentationShutterUs = nearestPresentationTime(
                    frames = snapshot,
                    targetUptimeUs = actualShutterUptimeMs * 1_000L,
                ) ?: return null
                // shutterOffsetUs moves only the end of the clip. The key-frame search and the
                // reported shutter both use the unshifted time.
                val shutterUs = presentationShutterUs + shutterOffsetUs
                // Start from a key frame up to 1.5 s before the shutter.
                val keyframeStartIndex =
                    findKeyFrameIndex(
                        frames = snapshot,
                        targetPresentationUs = presentationShutterUs - 1_500_000L,
                        shutterPresentationUs = presentationShutterUs,
                    ) ?: return null
                // This is -1 when no sample is at or before shutterUs, and the next check turns
                // that into null.
                val endIndex = snapshot.indexOfLast { it.presentationTimeUs <= shutterUs }
                if (endIndex < keyframeStartIndex) {
                    return null
                }
                ClipSelection(
                    format = format,
                    presentationShutterUs = presentationShutterUs,
                    frames = snapshot.subList(keyframeStartIndex, endIndex + 1),
                )
            }
        val selectedFrames = selected.frames
        if (selectedFrames.isEmpty()) {
            return null
        }

        outputFile.parentFile?.mkdirs()
        if (outputFile.exists()) {
            outputFile.delete()
        }

        var muxer: MediaMuxer? = null
        return try {
            muxer = MediaMuxer(outputFile.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            // Any other rotation value leaves the orientation hint unset.
            if (rotationDegrees == 0 || rotationDegrees == 90 || rotationDegrees == 180 || rotationDegrees == 270) {
                muxer.setOrientationHint(rotationDegrees)
            }
            val trackIndex = muxer.addTrack(selected.format)
            muxer.start()
            // Timestamps are rebased so the first written sample sits at 0.
            val firstPresentationUs = selectedFrames.first().presentationTimeUs
            val info = MediaCodec.BufferInfo()
            selectedFrames.forEach { sample ->
                val buffer = ByteBuffer.wrap(sample.data)
                info.set(
                    0,
                    sample.data.size,
                    (sample.presentationTimeUs - firstPresentationUs).coerceAtLeast(0L),
                    sample.flags,
                )
                muxer.writeSampleData(trackIndex, buffer, info)
            }
            muxer.stop()
            // A file of 1024 bytes or less throws here, and the catch below turns that into
            // deletion and null.
            require(outputFile.length() > 1024) {
                "Live Photo encoded ring clip is empty: ${outputFile.absolutePath}"
            }
            // The fifth value is the shutter's distance from the clip start. For example, a
            // shutter at 3,000,000 with the first sample at 1,400,000 gives 1,600,000.
            ClipResult(
                outputFile,
                selectedFrames.first().presentationTimeUs,
                selectedFrames.last().presentationTimeUs,
                selected.presentationShutterUs,
                (selected.presentationShutterUs - selectedFrames.first().presentationTimeUs).coerceAtLeast(0L),
                selectedFrames.size,
                isKeyFrame(selectedFrames.first()),
            )
        } catch (exception: Exception) {
            RenderRegistry.helper.apply {
                setTag("LivePhotoRingBuffer")
                error(exception, "Failed to write Live Photo encoded ring clip")
            }
            runCatching { outputFile.delete() }
            null
        } finally {
            // Release runs on every path, including after a failed start or stop.
            runCatching { muxer?.release() }
        }
    }

    /**
     * Copies, under the lock, the samples captured at or after the shutter (elapsed-realtime clock).
     */
    fun snapshotFrames(shutterTimeMs: Long): List<EncodedSample> =
        synchronized(lock) { frames.filter { it.capturedAtUptimeUs >= shutterTimeMs * 1_000L } }

    private data class ClipSelection(
        val format: MediaFormat,
        val presentationShutterUs: Long,
        val frames: List<EncodedSample>,
    )

    companion object {
        /**
         * Picks the sample whose capture time is closest to the target and shifts its presentation
         * time by the gap. For example, capture 5,000,000 µs, presentation 2,000,000 and target
         * 5,030,000 give 2,030,000, clamped at 0. The result is null only for an empty list.
         */
        @JvmStatic fun nearestPresentationTime(
            frames: List<EncodedSample>,
            targetUptimeUs: Long,
        ): Long? {
            val nearest = frames.minByOrNull { abs(it.capturedAtUptimeUs - targetUptimeUs) } ?: return null
            return (nearest.presentationTimeUs + targetUptimeUs - nearest.capturedAtUptimeUs).coerceAtLeast(0L)
        }

        /**
         * Prefers the last key frame at or before the target, and otherwise takes the earliest key
         * frame at or before the shutter. With the shutter at 3,000,000, key frames at 0 and
         * 2,000,000 give 0, while key frames only at 2,000,000 and 4,000,000 give 2,000,000.
         */
        private fun findKeyFrameIndex(
            frames: List<EncodedSample>,
            targetPresentationUs: Long,
            shutterPresentationUs: Long,
        ): Int? {
            val before = frames.indexOfLast { it.presentationTimeUs <= targetPresentationUs && isKeyFrame(it) }
            if (before >= 0) {
                return before
            }
            val after = frames.indexOfFirst { it.presentationTimeUs <= shutterPresentationUs && isKeyFrame(it) }
            return after.takeIf { it >= 0 }
        }

        /**
         * A sample counts as a key frame if either flag is set.
         */
        @JvmStatic fun isKeyFrame(sample: EncodedSample): Boolean =
            (sample.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ||
                (sample.flags and MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0
    }
}
