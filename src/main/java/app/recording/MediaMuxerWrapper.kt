package app.recording

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import app.livephoto2.LivePhotoRingBuffer
import app.storage.StorageDirs
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer

/**
 * One MP4 output shared by a video and an optional audio encoder; the muxer starts once every
 * attached encoder has added its track. With writeToFile false no muxer is made and encoded video
 * only goes to encodedSampleListener.
 */
class MediaMuxerWrapper(val outputFile: File, writeToFile: Boolean = true) {

    constructor(filterName: String) : this(
        StorageDirs.getFilterDir(filterName) ?: throw IOException("Cannot create output file for $filterName")
    )

    val outputPath: String get() = outputFile.absolutePath
    var encodedSampleListener: LivePhotoRingBuffer? = null
    val muxer: MediaMuxer? = if (writeToFile) MediaMuxer(outputFile.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4) else null
    val muxerReady: Boolean get() = muxer != null
    @Volatile var isMuxerStarted = false
    var videoEncoder: VideoEncoder? = null
    var audioEncoder: AudioEncoder? = null
    private var tracksAdded = 0
    private var encodersStopped = 0

    private val encoderCount: Int get() = (if (videoEncoder != null) 1 else 0) + (if (audioEncoder != null) 1 else 0)

    @Synchronized
    fun addTrack(format: MediaFormat, isVideo: Boolean): Int {
        val track = muxer?.addTrack(format) ?: 0
        if (isVideo) {
            encodedSampleListener?.let { listener ->
                synchronized(listener.lock) {
                    listener.videoTrackIndex = track
                    listener.videoFormat = format
                }
            }
        }
        tracksAdded++
        if (muxer != null && tracksAdded >= encoderCount && !isMuxerStarted) {
            muxer.start()
            isMuxerStarted = true
        }
        return track
    }

    @Synchronized
    fun writeSampleData(track: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo, isVideo: Boolean) {
        if (isVideo) {
            encodedSampleListener?.appendEncodedBuffer(track, buffer, info)
        }
        if (isMuxerStarted) {
            muxer?.writeSampleData(track, buffer, info)
        }
    }

    /** Called by each encoder once drained; the muxer is released after the last one. */
    @Synchronized
    fun onEncoderStopped() {
        encodersStopped++
        if (encodersStopped < encoderCount) return
        try {
            if (isMuxerStarted) muxer?.stop()
        } finally {
            isMuxerStarted = false
            muxer?.release()
        }
    }
}
