package app.util

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri

/**
 * Small list and media helpers shared by the filter assets and the editor's video preview.
 */
object CollectionUtils {

    class VideoInfo(val width: Int, val height: Int, val frameRate: Float)

    /** Grows view's touch area by dp on each side, through its parent's touch delegate, once laid out. */
    @JvmStatic
    fun expandTouchArea(view: android.view.View, dp: Int) {
        val parent = view.parent as android.view.View
        parent.post(app.dispatch.DispatchTask(view, dp, parent, 2))
    }

    @JvmStatic
    fun listOf(vararg items: String): List<String> = items.toList()

    /**
     * Size and frame rate of the first video track; throws when the uri holds none.
     */
    @JvmStatic
    fun readVideoInfo(context: Context, uri: Uri): VideoInfo {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(context, uri, null)
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                if (format.getString(MediaFormat.KEY_MIME)?.startsWith("video/") != true) continue
                val frameRate = format.getNumber(MediaFormat.KEY_FRAME_RATE, 0).toFloat()
                return VideoInfo(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT), frameRate)
            }
            throw IllegalArgumentException("No video track in $uri")
        } finally {
            extractor.release()
        }
    }
}
