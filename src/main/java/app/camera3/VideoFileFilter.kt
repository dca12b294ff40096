/*
 * Accepts only files named VIDEO_*.mp4 that are larger than 1024 bytes, which skips near-empty
 * recordings.
 */
package app.camera3

import java.io.File
import java.io.FileFilter

/** 视频文件过滤器 */
class VideoFileFilter : FileFilter {
    override fun accept(file: File): Boolean =
        file.name.startsWith("VIDEO_") &&
                file.name.endsWith(".mp4") &&
                file.length() > 1024
}
