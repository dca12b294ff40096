/*
 * Builds a LivePhotoSource from a content URI by copying the file into the cache, cutting out its
 * XMP packet and reading EXIF make, model and date. extractVideoMetadata(uri) calls readSource
 * once and offers that same source to each resolver in list order. The first resolver that returns
 * a file wins, and that file is paired with the presentation timestamp parsed from the XMP. The
 * companion regexes read offsets, lengths and timestamps from the XMP text.
 */
package livephoto

import android.content.Context
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import app.livephoto2.FallbackLivePhotoResolver
import app.livephoto2.LivePhotoVideoSource
import app.livephoto2.MotionPhotoExtractResult
import app.logging.RenderRegistry
import com.melravel.reefcolor.camera.domain.livephoto.HonorLivePhotoResolver
import com.melravel.reefcolor.camera.domain.livephoto.LivePhotoSource
import com.melravel.reefcolor.camera.domain.livephoto.VivoLivePhotoReader
import java.io.File

/**
 * Reads a live/motion photo from a content URI and pulls out its video, trying the vendor
 * resolvers first, then a sidecar video, then the standard embedded motion-photo tail.
 */
class MotionPhotoExtractor(private val context: Context) {

    /**
     * Order is priority, because extractVideoMetadata stops at the first resolver that returns a
     * file.
     */
    private val resolvers: List<LivePhotoVideoSource> = listOf(
        VivoLivePhotoReader(this),
        HonorLivePhotoResolver(),
        FallbackLivePhotoResolver(this, 0),
        FallbackLivePhotoResolver(this, 1),
    )

    fun extractVideoMetadata(uri: Uri): MotionPhotoExtractResult? {
        // readSource is outside runCatching, so a URI that cannot be opened throws IOException to
        // the caller instead of returning null.
        val source = readSource(uri)
        for (resolver in resolvers) {
            // A resolver that throws is treated like one that returns null, and the loop moves on
            // to the next.
            val video = runCatching { resolver.extractVideo(context, source) }.getOrNull() ?: continue
            RenderRegistry.logger.apply {
                tag("LivePhotoReader")
                debug("MotionPhotoReader: ${resolver.name} extracted ${video.absolutePath}")
            }
            // The timestamp is null when there is no XMP or no match, but the video is still
            // returned.
            return MotionPhotoExtractResult(video, parsePresentationTimestampUs(source.xmp))
        }
        // Reached only when every resolver returned null or threw.
        return null
    }

    /** Logs the duration and size of an extracted video. */
    fun extractVideoMetadata(file: File) {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(file.absolutePath)
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            RenderRegistry.logger.apply {
                tag("LivePhotoReader")
                debug("MotionPhotoReader: video ${file.absolutePath} size=${file.length()} durationMs=$duration")
            }
        } catch (e: Exception) {
            RenderRegistry.logger.apply {
                tag("LivePhotoReader")
                warn(e, "MotionPhotoReader: video metadata failed for ${file.absolutePath}")
            }
        } finally {
            // Runs on both the success and the failure path.
            retriever.release()
        }
    }

    /** The video length counted back from the end of the file, from the XMP. */
    fun parseVideoOffset(xmp: String?): Long? {
        if (xmp == null) return null
        // MicroVideoOffset wins when present, even if its digits overflow Long; toLongOrNull then
        // yields null without trying the item length.
        MICRO_VIDEO_OFFSET.find(xmp)?.let { return it.groupValues[1].toLongOrNull() }
        // Container directory: the video item carries its byte length.
        return VIDEO_ITEM_LENGTH.find(xmp)?.groupValues?.get(1)?.toLongOrNull()
    }

    /**
     * The leading minus is allowed, so "-1" parses to -1.
     */
    private fun parsePresentationTimestampUs(xmp: String?): Long? =
        xmp?.let { PRESENTATION_TIMESTAMP.find(it)?.groupValues?.get(1)?.toLongOrNull() }

    fun queryDisplayName(uri: Uri): String? =
        runCatching {
            // A failed query, a null cursor or an empty cursor all give null.
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        }.getOrNull()

    /** Copies the URI into the cache and reads its XMP and EXIF make, model and date. */
    fun readSource(uri: Uri): LivePhotoSource {
        val displayName = queryDisplayName(uri)
        val dir = File(context.cacheDir, "motion_photo_source").apply { mkdirs() }
        // The nanoTime suffix gives each call its own file.
        val file = File(dir, "source_${System.nanoTime()}.jpg")
        context.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().buffered().use { output -> input.copyTo(output) }
        } ?: throw java.io.IOException("Cannot open $uri")
        val bytes = file.readBytes()
        // ISO-8859-1 maps each byte to exactly one char, so string indices equal byte offsets and
        // no byte sequence fails to decode.
        val text = String(bytes, Charsets.ISO_8859_1)
        val start = text.indexOf("<x:xmpmeta")
        // The search for the closing tag starts at the opening tag, so an earlier closing tag is
        // skipped.
        val end = text.indexOf("</x:xmpmeta>", start.coerceAtLeast(0))
        // The closing tag is kept: start 100 and end 900 give characters 100 up to 912.
        val xmp = if (start >= 0 && end > start) text.substring(start, end + "</x:xmpmeta>".length) else null
        // If EXIF parsing throws, make, model and dateTime are all null.
        val exif = runCatching { ExifInterface(file.absolutePath) }.getOrNull()
        return LivePhotoSource(
            sourceUri = uri,
            originalPath = uri.path,
            file = file,
            displayName = displayName,
            mimeType = context.contentResolver.getType(uri),
            make = exif?.getAttribute(ExifInterface.TAG_MAKE),
            model = exif?.getAttribute(ExifInterface.TAG_MODEL),
            dateTime = exif?.getAttribute(ExifInterface.TAG_DATETIME),
            xmp = xmp,
        )
    }

    companion object {
        private val MICRO_VIDEO_OFFSET = Regex("MicroVideoOffset=\"(\\d+)\"")
        /**
         * Matches only when the video Mime comes before Length inside the same tag, with no '>'
         * between them.
         */
        private val VIDEO_ITEM_LENGTH = Regex("Item:Mime=\"video/[^\"]*\"[^>]*?Item:Length=\"(\\d+)\"")
        private val PRESENTATION_TIMESTAMP = Regex("MotionPhotoPresentationTimestampUs=\"(-?\\d+)\"")
    }
}
