package app.video

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.dispatch.DispatchTask
import app.ui.callbacks.ViewUpdateRunnable
import java.nio.ByteBuffer

/**
 * Samples frames of the video at [videoPath] (a file path or a content URI) evenly over its
 * length and hands each to [preProcessor]. Runs on the calling thread; progress and the result
 * reach [callback] on the main thread.
 */
class VideoFrameExtractor(
    val context: Context,
    val videoPath: String,
    val preProcessor: VideoColorPreProcessor,
) {
    interface Callback {
        fun onProgress(progress: Float)

        /** code 0 is success. */
        fun onResult(code: Int, message: String)
    }

    @JvmField val callback: Callback = preProcessor
    private val mainHandler = Handler(Looper.getMainLooper())

    fun startExtraction() {
        val retriever = MediaMetadataRetriever()
        try {
            if (videoPath.startsWith("content://")) {
                retriever.setDataSource(context, Uri.parse(videoPath))
            } else {
                retriever.setDataSource(videoPath)
            }
            val durationUs = (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L) * 1000L
            for (i in 0 until SAMPLE_COUNT) {
                if (preProcessor.config.cancelled || Thread.currentThread().isInterrupted) {
                    post(RESULT_CANCELLED, "cancelled")
                    return
                }
                val frame = retriever.getFrameAtTime(durationUs * i / SAMPLE_COUNT, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                if (frame != null) {
                    val rgba = if (frame.config == Bitmap.Config.ARGB_8888) frame else frame.copy(Bitmap.Config.ARGB_8888, false)
                    val buffer = ByteBuffer.allocateDirect(rgba.byteCount)
                    rgba.copyPixelsToBuffer(buffer)
                    buffer.rewind()
                    preProcessor.processFrame(buffer, rgba.width, rgba.height)
                    if (rgba !== frame) rgba.recycle()
                    frame.recycle()
                }
                mainHandler.post(ViewUpdateRunnable(this, (i + 1).toFloat() / SAMPLE_COUNT, 2))
            }
            post(RESULT_OK, videoPath)
        } catch (e: Exception) {
            post(RESULT_ERROR, e.message ?: e.toString())
        } finally {
            retriever.release()
        }
    }

    private fun post(code: Int, message: String) {
        mainHandler.post(DispatchTask(this, code, message, RESULT_TASK_KIND))
    }

    companion object {
        const val SAMPLE_COUNT = 10
        const val RESULT_OK = 0
        const val RESULT_ERROR = 1
        const val RESULT_CANCELLED = 2

        /** A DispatchTask kind none of its listed kinds takes, so it reaches callback.onResult. */
        private const val RESULT_TASK_KIND = 7
    }
}
