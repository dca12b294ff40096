/*
 * Encodes mono 16-bit PCM at 44100 Hz to AAC and hands the output to a MediaMuxerWrapper. Calls go
 * prepare, then startRecording, which starts the codec and a worker thread; pause, resume and
 * stopRecording only flip volatile flags the worker reads. The worker reads audio into codec input
 * buffers and drains output after each one; on stop it sends end of stream, drains the rest, and
 * releases recorder and codec before telling the muxer the encoder stopped.
 */
package app.recording

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaRecorder
import kotlin.math.roundToInt

/**
 * AAC encoder fed from the microphone on its own thread, or from externalInput when that is set.
 * Each input buffer holds one frame of frameDurationUs of samples and is stamped that after the one before.
 */
class AudioEncoder(val muxerWrapper: MediaMuxerWrapper?, val listener: Any?) {

    var externalInput: AudioRecord? = null
    /**
     * 23219 microseconds at 44100 Hz gives round(1023.96) = 1024 samples, so 2048 bytes per frame.
     */
    var frameDurationUs: Long = 23219L
    var codec: MediaCodec? = null
    private var trackIndex = -1
    @Volatile var isCapturing = false
    @Volatile var isPaused = false
    private var thread: Thread? = null
    private val bufferInfo = MediaCodec.BufferInfo()

    init {
        // The wrapper gets its reference back to this encoder as soon as the encoder is made.
        muxerWrapper?.audioEncoder = this
    }

    fun prepare() {
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1)
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000)
        val encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        codec = encoder
    }

    @SuppressLint("MissingPermission")
    fun startRecording() {
        // Without prepare there is no codec and nothing starts.
        val encoder = codec ?: return
        encoder.start()
        isCapturing = true
        thread = Thread({
            // The fallback recorder's buffer is twice the minimum size AudioRecord reports.
            val record = externalInput ?: AudioRecord(
                MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2
            )
            var ptsUs = 0L
            // One frame's samples, 16-bit mono.
            val frameBytes = (frameDurationUs * SAMPLE_RATE / 1e6).roundToInt() * 2
            try {
                record.startRecording()
                while (isCapturing) {
                    val index = encoder.dequeueInputBuffer(10_000L)
                    // When no input buffer frees within 10 ms the loop just retries while still
                    // capturing.
                    if (index < 0) continue
                    val buffer = encoder.getInputBuffer(index) ?: continue
                    buffer.clear()
                    val read = record.read(buffer, minOf(buffer.capacity(), frameBytes))
                    // While paused, or when nothing was read, an empty buffer goes back with the
                    // same timestamp, so audio after resume continues right after the last stamped
                    // frame instead of leaving a gap.
                    if (read > 0 && !isPaused) {
                        encoder.queueInputBuffer(index, 0, read, ptsUs, 0)
                        ptsUs += frameDurationUs
                    } else {
                        encoder.queueInputBuffer(index, 0, 0, ptsUs, 0)
                    }
                    // Output is drained without waiting after every input so finished output does
                    // not pile up in the codec.
                    drain(false)
                }
                val index = encoder.dequeueInputBuffer(10_000L)
                // End of stream is sent only if an input buffer frees within 10 ms.
                if (index >= 0) encoder.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                drain(true)
            } finally {
                record.stop()
                record.release()
                encoder.stop()
                encoder.release()
                codec = null
                muxerWrapper?.onEncoderStopped()
            }
        }, "AudioEncoder")
        thread?.start()
    }

    private fun drain(endOfStream: Boolean) {
        val encoder = codec ?: return
        while (true) {
            val index = encoder.dequeueOutputBuffer(bufferInfo, if (endOfStream) 10_000L else 0L)
            when {
                index == MediaCodec.INFO_TRY_AGAIN_LATER -> if (!endOfStream) return
                // The track is added once the encoder reports its actual output format, which the
                // muxer needs before any sample is written.
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> trackIndex = muxerWrapper?.addTrack(encoder.outputFormat, false) ?: 0
                index >= 0 -> {
                    val buffer = encoder.getOutputBuffer(index)
                    // Codec config buffers stay out of the muxer, as the track format already
                    // carries that data; empty buffers and samples before a track exists are
                    // dropped.
                    if (buffer != null && bufferInfo.size > 0 && trackIndex >= 0 &&
                        (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0
                    ) {
                        muxerWrapper?.writeSampleData(trackIndex, buffer, bufferInfo, false)
                    }
                    encoder.releaseOutputBuffer(index, false)
                    // At end of stream the loop stops after that last buffer is released.
                    if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return
                }
            }
        }
    }

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    fun stopRecording() {
        if (!isCapturing) return
        isCapturing = false
        // Waits up to 2 seconds for the worker to finish its final drain and cleanup.
        thread?.join(2000)
        thread = null
    }

    companion object {
        private const val SAMPLE_RATE = 44100
    }
}
