/*
 * Copies the motion video of a vivo live photo into a cache file. It tries three sources in turn:
 * the tail of the given file, sized by the XMP video length; the tail of a larger original found
 * behind a photo-picker URI; and a separate video item found by findValidVivoVideoUri. The first
 * one that works is returned. videoSource parses the XMP offset, reads candidate sources and
 * extracts metadata, while MotionPhotoUtils copies and checks the bytes. The method returns null
 * when the vendor is not VIVO, when the XMP lacks every vivo marker, or when all three sources
 * fail.
 */
package com.melravel.reefcolor.camera.domain.livephoto

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import app.livephoto2.LivePhotoVideoSource
import livephoto.MotionPhotoExtractor
import com.melravel.reefcolor.camera.domain.livephoto.MotionPhotoUtils.copyVideoSegment
import com.melravel.reefcolor.camera.domain.livephoto.MotionPhotoUtils.findVideoMediaUri as findValidVivoVideoUri
import com.melravel.reefcolor.camera.domain.livephoto.MotionPhotoUtils.isPickerUri
import com.melravel.reefcolor.camera.domain.livephoto.MotionPhotoUtils.isValidVideo
import com.melravel.reefcolor.camera.domain.livephoto.MotionPhotoUtils.resolvePickerMediaUri as resolvePickerSourceUri
import logging.Logger as RenderLog
import java.io.File

class VivoLivePhotoReader(
    private val videoSource: MotionPhotoExtractor
) : LivePhotoVideoSource {
    override val name: String = "vivo-live-photo"

    override fun extractVideo(context: Context, source: LivePhotoSource): File? {
        // Any other vendor gets null before the XMP is even read.
        if (source.vendor != LivePhotoDeviceBrand.VIVO) return null
        // A null XMP becomes empty, so every marker check fails and the method returns null.
        val xmp = source.xmp.orEmpty()
        val isVivoLikeXmp = xmp.contains("MotionPhoto") ||
            xmp.contains("MicroVideo") ||
            xmp.contains("VCamera") ||
            xmp.contains("ns.vivo.com/photos")
        if (!isVivoLikeXmp) return null

        // The parsed value is treated as the video's byte length counted back from the end of the
        // file, and it may be null.
        val declaredOffsetFromEOF = videoSource.parseVideoOffset(source.xmp)
        val sourceFile = source.file
        val sourceSize = sourceFile.length()
        RenderLog.tag("LivePhotoReader")
        RenderLog.debug(
            "MotionPhotoReader: vivo resolver start uri=${source.sourceUri} " +
                "displayName=${source.displayName} sourceSize=$sourceSize " +
                "videoLength=$declaredOffsetFromEOF pickerUri=${isPickerUri(source.sourceUri)}"
        )

        // Prefer the embedded segment only when the XMP videoLength points to a tail that
        // sits inside the current source copy.
        if (declaredOffsetFromEOF != null && declaredOffsetFromEOF > 0 && declaredOffsetFromEOF < sourceSize) {
            // For example, a 5,000,000-byte file with a length of 1,200,000 starts the copy at
            // 3,800,000 and copies through the last byte.
            val videoStart = sourceSize - declaredOffsetFromEOF
            val outDir = File(context.cacheDir, "motion_photo_extract")
            val out = File(outDir, "${source.baseName()}_vivo.mp4")
            val copied = copyVideoSegment(
                source = sourceFile,
                target = out,
                offset = videoStart,
                length = declaredOffsetFromEOF
            )
            // A failed copy falls through to the recovery paths instead of returning null.
            if (copied) {
                videoSource.extractVideoMetadata(out)
                return out
            }
        }

        // A picker copy may lack the video tail; try the larger original behind the picker URI.
        var recovered: LivePhotoSource? = null
        if (isPickerUri(source.sourceUri)) {
            val mediaStoreUri = if (isPickerUri(source.sourceUri)) {
                // The picker URI's last path segment is read as a numeric id and appended to the
                // MediaStore images collection; a segment that is not a number adds no candidate.
                source.sourceUri.lastPathSegment?.toLongOrNull()?.let { id ->
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                }
            } else {
                null
            }
            // The resolved picker URI comes first. distinct drops a duplicate, and the filter
            // removes the original URI so the same short copy is not read again.
            val candidates = buildList<Uri> {
                resolvePickerSourceUri(context, source.sourceUri)?.let { add(it) }
                mediaStoreUri?.let { add(it) }
            }.distinct().filter { it != source.sourceUri }
            for (candidate in candidates) {
                // A readSource failure is logged and that candidate is skipped.
                val candidateSource = runCatching { videoSource.readSource(candidate) }
                    .onFailure { error ->
                        RenderLog.tag("LivePhotoReader")
                        RenderLog.warn(
                            "MotionPhotoReader: vivo recover source failed uri=$candidate " +
                                "reason=${error.message}"
                        )
                    }
                    .getOrNull() ?: continue
                // Only a strictly larger file is taken, since only it can hold the tail the picker
                // copy lacks; the first larger candidate wins.
                if (candidateSource.file.length() > sourceFile.length()) {
                    recovered = candidateSource
                    break
                }
                RenderLog.tag("LivePhotoReader")
                RenderLog.debug(
                    "MotionPhotoReader: vivo recovered source ignored uri=$candidate " +
                        "size=${candidateSource.file.length()} originalPickerSize=${sourceFile.length()}"
                )
            }
        }

        if (recovered != null) {
            // If the recovered XMP has no length, the length from the original XMP is reused.
            val recoveredVideoLength = videoSource.parseVideoOffset(recovered.xmp) ?: declaredOffsetFromEOF
            val recoveredFile = recovered.file
            val recoveredSize = recoveredFile.length()
            RenderLog.tag("LivePhotoReader")
            RenderLog.debug(
                "MotionPhotoReader: vivo recovered source uri=${recovered.sourceUri} " +
                    "size=$recoveredSize videoLength=$recoveredVideoLength"
            )
            // The same bounds apply as for the embedded copy, now checked against the recovered
            // file's size.
            if (recoveredVideoLength != null && recoveredVideoLength > 0 && recoveredVideoLength < recoveredSize) {
                // The recovered_ suffix keeps this output apart from the name used for the
                // embedded copy.
                val out = File(
                    context.cacheDir,
                    "motion_photo_extract/${recovered.baseName()}_vivo_recovered.mp4"
                )
                if (copyVideoSegment(
                        source = recoveredFile,
                        target = out,
                        offset = recoveredSize - recoveredVideoLength,
                        length = recoveredVideoLength
                    )
                ) {
                    videoSource.extractVideoMetadata(out)
                    return out
                }
            }
        }

        // This path runs only when neither embedded tail could be copied.
        findValidVivoVideoUri(context, source)?.let { videoUri ->
            val outDir = File(context.cacheDir, "motion_photo_extract")
            outDir.mkdirs()
            // Any character other than letters, digits, dot, underscore or hyphen becomes an
            // underscore, so "IMG 01_vivo_sidecar.mp4" becomes "IMG_01_vivo_sidecar.mp4".
            val fileName = Regex("[^A-Za-z0-9._-]").replace("${source.baseName()}_vivo_sidecar.mp4", "_")
            val out = File(outDir, fileName)
            // If the stream cannot be opened, the method returns null at once and skips the
            // warning below.
            context.contentResolver.openInputStream(videoUri)?.use { input ->
                out.outputStream().buffered().use { output -> input.copyTo(output) }
            } ?: return null
            val ok = isValidVideo(out)
            RenderLog.tag("LivePhotoReader")
            RenderLog.debug(
                "MotionPhotoReader: copied video uri=$videoUri " +
                    "success=$ok output=${out.absolutePath} size=${out.length()}"
            )
            // The copied file is returned only when isValidVideo accepts it; otherwise the result
            // is null.
            return out.takeIf { ok }
        }

        // The warning fires only when the declared length is at least the file size, for example a
        // length of 3,000,000 for a 2,000,000-byte file, so the tail cannot lie inside it.
        if (declaredOffsetFromEOF != null && declaredOffsetFromEOF >= sourceSize) {
            RenderLog.tag("LivePhotoReader")
            RenderLog.warn(
                "MotionPhotoReader: vivo live photo source does not contain embedded video tail. " +
                    "videoLength=$declaredOffsetFromEOF sourceSize=$sourceSize " +
                    "pickerUri=${isPickerUri(source.sourceUri)} uri=${source.sourceUri}"
            )
        }

        return null
    }
}
