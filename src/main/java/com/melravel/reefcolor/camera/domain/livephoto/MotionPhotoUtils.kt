/*
 * Shared helpers for live photo extraction: mapping photo picker URIs to MediaStore URIs, copying
 * a byte range into a video file, checking that a file opens as video, searching byte arrays, and
 * finding a companion video by name. copyVideoSegment and the Honor resolver both end with
 * isValidVideo, so their result counts only once MediaMetadataRetriever accepts it. Failures are
 * logged under the LivePhotoReader tag and turned into false or null, except I/O errors from
 * copyVideoSegment's streams, which propagate.
 */
package com.melravel.reefcolor.camera.domain.livephoto

import android.content.ContentResolver
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import app.logging.RenderRegistry
import java.io.File

object MotionPhotoUtils {

    /**
     * Returns null for non-picker URIs and whenever the lookup fails or yields something that is
     * not a Uri.
     */
    fun resolvePickerMediaUri(context: Context, sourceUri: Uri): Uri? {
        if (!isPickerUri(sourceUri)) return null
        val resolution = runCatching {
            // MediaStore.getMediaUri is found by reflection, so a platform without it just lands
            // in onFailure.
            val method = MediaStore::class.java.getMethod(
                "getMediaUri",
                Context::class.java,
                Uri::class.java,
            )
            method.invoke(null, context, sourceUri) as? Uri
        }
        resolution.onSuccess { mediaUri ->
            RenderRegistry.logger.apply {
                tag("LivePhotoReader")
                debug("MotionPhotoReader: picker media uri resolved picker=$sourceUri media=$mediaUri")
            }
        }.onFailure { throwable ->
            val root = throwable.cause ?: throwable
            val reason = root.message ?: throwable.message
            RenderRegistry.logger.apply {
                tag("LivePhotoReader")
                debug("MotionPhotoReader: picker media uri resolve unavailable picker=$sourceUri reason=$reason")
            }
        }
        return resolution.getOrNull()
    }

    /**
     * A content URI with authority media and a path under /picker/ matches; a /external/ path
     * under the same authority does not.
     */
    fun isPickerUri(uri: Uri): Boolean =
        uri.scheme == ContentResolver.SCHEME_CONTENT &&
            uri.authority == "media" &&
            (uri.path ?: "").startsWith("/picker/")

    @Throws(java.io.IOException::class)
    fun copyVideoSegment(source: File, target: File, offset: Long, length: Long): Boolean {
        target.parentFile?.mkdirs()
        source.inputStream().use { input ->
            val skipped = input.skip(offset)
            // skip may stop short, e.g. at end of file, so an offset past the file's end yields
            // false.
            if (skipped < offset) {
                RenderRegistry.logger.apply {
                    tag("LivePhotoReader")
                    info("MotionPhotoReader: skip incomplete skipped=$skipped expected=$offset")
                }
                return false
            }
            target.outputStream().buffered().use { output ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var remaining = length
                while (remaining > 0) {
                    // Each read is capped by what is still owed, so no byte beyond offset + length
                    // is copied.
                    val read = input.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
                    if (read <= 0) break
                    output.write(buffer, 0, read)
                    remaining -= read
                }
                // A source that ends early leaves remaining above zero and the copy fails.
                if (remaining > 0) {
                    RenderRegistry.logger.apply {
                        tag("LivePhotoReader")
                        info("MotionPhotoReader: tail copy incomplete remaining=$remaining expectedLength=$length")
                    }
                    return false
                }
            }
        }
        return isValidVideo(target)
    }

    @Throws(java.io.IOException::class)
    fun isValidVideo(file: File): Boolean {
        if (!file.exists() || file.length() <= 0L) return false
        val retriever = MediaMetadataRetriever()
        // A file counts as video when setDataSource accepts it; the retriever is released on both
        // outcomes.
        return runCatching { retriever.setDataSource(file.absolutePath); true }
            .getOrElse { throwable ->
                RenderRegistry.logger.apply {
                    tag("LivePhotoReader")
                    warn(throwable, "MotionPhotoReader: video validation failed for ${file.absolutePath}")
                }
                false
            }
            .also { retriever.release() }
    }

    /**
     * Scans for the first index at or after start where needle occurs, e.g. needle ftyp in the
     * bytes xxftyp from 0 gives 2; -1 when absent or when needle is longer than haystack.
     */
    fun indexOfBytes(start: Int, haystack: ByteArray, needle: ByteArray): Int {
        if (needle.isEmpty() || haystack.isEmpty() || start >= haystack.size) return -1
        val lastStart = haystack.size - needle.size
        var index = start
        while (index <= lastStart) {
            var found = true
            for (needleIndex in needle.indices) {
                if (haystack[index + needleIndex] != needle[needleIndex]) {
                    found = false
                    break
                }
            }
            if (found) return index
            index++
        }
        return -1
    }

    /**
     * Looks for a separate video whose name matches the photo's base name, first in MediaStore,
     * then beside the photo file.
     */
    fun findVideoMediaUri(context: Context, source: LivePhotoSource): Uri? {
        // Without a usable display name no candidate names can be built.
        val displayName = source.displayName?.takeIf { it.isNotBlank() } ?: return null
        val baseName = displayName.substringBeforeLast('.', displayName)
        val candidateNames = listOf(
            "$baseName.mp4",
            "$baseName.MP4",
            "$baseName.mov",
            "$baseName.MOV",
        )
        val resolver = context.contentResolver
        // One ? placeholder per candidate name, bound by the selection arguments below.
        val selection = "${MediaStore.Video.Media.DISPLAY_NAME} IN (${candidateNames.joinToString(",") { "?" }})"
        val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.RELATIVE_PATH,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.MIME_TYPE,
        )
        val mediaUri = runCatching {
            resolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                candidateNames.toTypedArray(),
                null,
            )?.use { cursor ->
                if (!cursor.moveToFirst()) return@use null
                val idIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                val mimeIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)
                val nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
                val pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RELATIVE_PATH)
                var best: Uri? = null
                var bestScore = Int.MIN_VALUE
                do {
                    val id = cursor.getLong(idIndex)
                    val mime = cursor.getString(mimeIndex).orEmpty()
                    // Inside do-while, continue jumps to the moveToNext condition, so non-video
                    // rows are skipped.
                    if (!mime.startsWith("video/", ignoreCase = true)) continue
                    val videoName = cursor.getString(nameIndex).orEmpty()
                    val relativePath = cursor.getString(pathIndex).orEmpty()
                    val videoBaseName = videoName.substringBeforeLast('.', videoName)
                    val baseMatches = videoBaseName.equals(baseName, ignoreCase = true)
                    val vendorBonus = if (source.vendor == LivePhotoDeviceBrand.VIVO ||
                        source.vendor == LivePhotoDeviceBrand.HUAWEI
                    ) 10 else 0
                    // Example: a row whose base name matches and has a relative path, on a VIVO
                    // source, scores 100 + 10 + 1 = 111.
                    val score = (if (baseMatches) 100 else 0) + vendorBonus + if (relativePath.isBlank()) 0 else 1
                    // Strictly greater, so a tie keeps the earliest row.
                    if (score > bestScore) {
                        best = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id.toString())
                        bestScore = score
                    }
                } while (cursor.moveToNext())
                best
            }
        }.getOrNull() ?: run {
            // Reached when the query throws, returns no cursor or finds no video row; only file
            // URIs with a known original path are tried on disk.
            if (source.sourceUri.scheme != ContentResolver.SCHEME_FILE) return null
            val picturePath = source.originalPath ?: return null
            val directory = java.io.File(picturePath).parentFile ?: return null
            // Extensions are tried in this order and the first existing non-empty file wins.
            listOf(".mp4", ".MP4", ".mov", ".MOV").asSequence()
                .map { java.io.File(directory, baseName + it) }
                .firstOrNull { it.exists() && it.length() > 0 }
                ?.let { Uri.fromFile(it) }
                ?: return null
        }
        return mediaUri
    }
}
