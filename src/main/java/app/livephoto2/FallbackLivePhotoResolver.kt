/*
 * Resolves the video part of a live photo into a file under the cache's motion_photo_extract
 * folder, using one of two strategies fixed by mode at construction. In mode 0 it finds a separate
 * video item through MotionPhotoUtils, copies it under a sanitized name, and returns it only if
 * MotionPhotoUtils accepts it as a valid video. In any other mode it reads a video offset from the
 * source's XMP through the extractor, copies that trailing segment of the photo file, and runs
 * extractVideoMetadata on the copy. Each path returns null when a lookup or check comes up empty.
 */
package app.livephoto2

import android.content.Context
import app.logging.RenderRegistry
import com.melravel.reefcolor.camera.domain.livephoto.LivePhotoSource
import com.melravel.reefcolor.camera.domain.livephoto.MotionPhotoUtils
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import livephoto.MotionPhotoExtractor

internal class FallbackLivePhotoResolver(
    private val helper: MotionPhotoExtractor,
    private val mode: Int,
) : LivePhotoVideoSource {
    // Mode 0 copies a separate video file; any other mode reads the video embedded in the photo.
    override val name: String
        get() =
            when (mode) {
                0 -> "sidecar-video"
                else -> "standard-motion-photo"
            }

    /**
     * The with(helper) scope is what lets queryDisplayName, parseVideoOffset and
     * extractVideoMetadata resolve against the extractor.
     */
    override fun extractVideo(context: Context, source: LivePhotoSource): File? = with(helper) {
        when (mode) {
            0 -> {
                val candidateUri = MotionPhotoUtils.findVideoMediaUri(context, source)
                if (candidateUri != null) {
                    val candidateName = queryDisplayName(candidateUri)
                    val targetDir = File(context.cacheDir, "motion_photo_extract").apply { mkdirs() }
                    // Characters outside letters, digits, dot, underscore and hyphen become
                    // underscores, so "clip (1).mp4" is stored as "clip__1_.mp4". A null display
                    // name falls back to the source base name plus _sidecar.mp4.
                    val safeName = candidateName?.replace(Regex("[^A-Za-z0-9._-]"), "_") ?: (source.baseName() + "_sidecar.mp4")
                    val output = File(targetDir, safeName)
                    // A null stream from the content resolver ends the whole call with null. An
                    // earlier copy with the same name is overwritten, because FileOutputStream
                    // truncates the file.
                    context.contentResolver.openInputStream(candidateUri)?.use { input ->
                        BufferedOutputStream(FileOutputStream(output)).use { outputStream ->
                            input.copyTo(outputStream)
                        }
                    } ?: return null
                    // The copied file stays on disk even when validation fails; only the return
                    // value reflects the check.
                    val valid = MotionPhotoUtils.isValidVideo(output)
                    RenderRegistry.helper.apply {
                        setTag("LivePhotoReader")
                        debug("MotionPhotoReader: sidecar copy candidateUri=$candidateUri candidateName=$candidateName success=$valid output=${output.absolutePath}")
                    }
                    if (valid) output else null
                } else {
                    null
                }
            }
            else -> {
                // Without XMP, or without an offset that can be parsed from it, there is no video
                // to locate.
                val xmp = source.xmp ?: return null
                val videoOffset = parseVideoOffset(xmp) ?: return null
                val videoLength = source.file.length()
                // The offset counts back from the end of the file, so it must be positive and
                // smaller than the file length. For example, a 5,000,000-byte file with offset
                // 1,200,000 gives a headerOffset of 3,800,000.
                if (videoOffset > 0L && videoOffset < videoLength) {
                    val targetDir = File(context.cacheDir, "motion_photo_extract").apply { mkdirs() }
                    // The name comes from the source base name, so extracting the same photo again
                    // reuses the same path.
                    val output = File(targetDir, source.baseName() + ".mp4")
                    val headerOffset = videoLength - videoOffset
                    val success = MotionPhotoUtils.copyVideoSegment(source.file, output, headerOffset, videoOffset)
                    if (success) {
                        // extractVideoMetadata is called only for its effect; its result is
                        // discarded and the copied file is returned.
                        extractVideoMetadata(output)
                        output
                    } else {
                        null
                    }
                } else {
                    RenderRegistry.helper.apply {
                        setTag("LivePhotoReader")
                        info("MotionPhotoReader: standard resolver invalid videoLength=$videoOffset source=$videoLength pickerUri=${MotionPhotoUtils.isPickerUri(source.sourceUri)} uri=${source.sourceUri}")
                    }
                    null
                }
            }
        }
    }
}
