package livephoto

import android.content.Context
import java.io.File

/** The live photo working files the capture leaves in the cache directory. */
object LivePhotoCache {
    private val DIRS = listOf("live_photo_capture", "live_photo_preroll")

    /** Deletes the cached capture and pre-roll files and returns how many were deleted. */
    fun clearCache(context: Context): Int =
        DIRS.sumOf { name ->
            File(context.cacheDir, name).listFiles()?.count { it.isFile && it.delete() } ?: 0
        }
}
