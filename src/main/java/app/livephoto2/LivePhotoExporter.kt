/*
 * Exports a live photo as a file group. The cover JPEG is copied to baseName.jpg in the output
 * directory, and a short text tag with the video's width, height and the metadata id is appended
 * to that copy. The result pairs this copy with the muxed video file, which is not copied, under
 * the reported name baseName.mp4.
 */
package app.livephoto2

import android.media.MediaMetadataRetriever
import app.capture.MotionPhotoMetadata
import com.melravel.reefcolor.camera.domain.model.LivePhotoOutputType
import java.io.File
import java.io.FileOutputStream
import java.nio.charset.StandardCharsets

object LivePhotoExporter : LivePhotoFormatter {

    @JvmStatic
    fun buildMetadataTag(muxedVideoFile: File, metadata: MotionPhotoMetadata): String {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        // Width and height of the video; both fall back to 0 when they cannot be read.
        val size = runCatching {
            mediaMetadataRetriever.setDataSource(muxedVideoFile.absolutePath)
            val width = mediaMetadataRetriever.extractMetadata(18)?.toIntOrNull() ?: 0
            val height = mediaMetadataRetriever.extractMetadata(19)?.toIntOrNull() ?: 0
            Pair(width, height)
        }.getOrElse { Pair(0, 0) }
        // runCatching catches any failure while reading, so the retriever is always released here.
        mediaMetadataRetriever.release()
        // For a 1920 by 1080 video and id 7 the tag is "v2_f35 1920:1080 LIVE_7".
        return "v2_f35 ${size.first}:${size.second} LIVE_${metadata.id}"
    }

    override fun format(
        coverFile: File,
        muxedVideoFile: File,
        outputDirectory: File,
        baseName: String,
        metadata: MotionPhotoMetadata,
        profile: LivePhotoSavePolicy
    ): LivePhotoBrandOutput {
        // mkdirs returns false when the directory already exists, and that result is ignored.
        outputDirectory.mkdirs()
        val file = File(outputDirectory, baseName + ".jpg")
        // overwrite set to true replaces any earlier export that has the same base name.
        coverFile.copyTo(file, overwrite = true)
        // The metadata tag is appended after the JPEG data of the cover frame.
        FileOutputStream(file, true).use { fileOutputStream ->
            val metadataTag = buildMetadataTag(muxedVideoFile, metadata)
            val bytes = metadataTag.toByteArray(StandardCharsets.UTF_8)
            fileOutputStream.write(bytes)
        }
        // The video is the muxed file at its own path; only the reported name is derived from
        // baseName.
        return LivePhotoBrandOutput(
            LivePhotoOutputType.FILE_GROUP,
            file,
            baseName + ".jpg",
            videoFile = muxedVideoFile,
            videoFileName = baseName + ".mp4"
        )
    }
}
