/*
 * Builds a thumbnail from the capture result and writes it as a JPEG at quality 90 to the
 * thumbnails cache. It then shows the thumbnail with the capture animation. Failures are logged.
 */
package com.melravel.reefcolor

import android.graphics.Bitmap
import app.capture.SaveCaptureResult
import java.io.File
import app.logging.Logger2

/**
 * 保存缩略图
 */
fun MainActivity.saveThumbnailToCacheAndLoadThumbnail(result: SaveCaptureResult) {
    try {

        val t1 = System.currentTimeMillis()
        val thumbnail = getPhotoThumbnail(result)
        if (thumbnail != null) {
            // 保存到缓存目录
            val cacheDir = File(this.cacheDir, "thumbnails")
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            val thumbnailFile = File(cacheDir, "last_photo_thumbnail.jpg")
            // Each capture overwrites the same file, which loadLastThumbnail reads on its next
            // call.
            thumbnailFile.outputStream().use { outputStream ->
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
            }
            updateThumbnail(thumbnail, true)
        }
        val t2 = System.currentTimeMillis()
        // The logged cost covers thumbnail building, writing and the view update.
        Logger2.helper.debug("saveThumbnailToCache cost ${t2 - t1}")

    } catch (e: Exception) {
        Logger2.helper.exception(e, "Failed to save thumbnail to cache")
    }
}
