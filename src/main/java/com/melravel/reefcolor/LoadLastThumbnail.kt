/*
 * Shows the cached last-photo thumbnail on the album view when the file exists; exceptions are
 * logged.
 */
package com.melravel.reefcolor

import android.graphics.BitmapFactory
import java.io.File
import app.logging.Logger2

/**
 * 加载最新的缩略图
 */
fun MainActivity.loadLastThumbnail() {
    try {
        val cacheDir = File(this.cacheDir, "thumbnails")
        val lastThumbnailFile = File(cacheDir, "last_photo_thumbnail.jpg")

        if (lastThumbnailFile.exists()) {
            val bitmap = BitmapFactory.decodeFile(lastThumbnailFile.absolutePath)
            updateThumbnail(bitmap, false)
        } else {
            // updateThumbnail ignores null, so with no cached file the album image stays as it is.
            updateThumbnail(null, false)
        }
    } catch (e: Exception) {
        Logger2.helper.exception(e, "Failed to load last thumbnail")
    }
}
