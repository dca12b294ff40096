package app.storage

import android.os.Environment
import java.io.File

/**
 * Where recordings are written: DCIM/ReefColor, as VIDEO_<time>_<filter>.mp4 (the names
 * VideoFileFilter picks up). Null when the folder cannot be made.
 */
object StorageDirs {
    fun getFilterDir(filterName: String): File? {
        val appDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ReefColor")
        if (!appDir.exists() && !appDir.mkdirs()) return null
        return File(appDir, "VIDEO_${System.currentTimeMillis()}_$filterName.mp4")
    }
}
