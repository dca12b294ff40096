package app.livephoto2

import android.content.Context
import com.melravel.reefcolor.camera.domain.livephoto.LivePhotoSource
import java.io.File

/**
 * One way of finding the video of a live/motion photo; returns null when the source is not its
 * kind or holds no usable video.
 */
interface LivePhotoVideoSource {
    val name: String

    fun extractVideo(context: Context, source: LivePhotoSource): File?
}
