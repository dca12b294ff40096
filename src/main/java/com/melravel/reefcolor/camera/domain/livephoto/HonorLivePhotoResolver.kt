/*
 * Pulls the MP4 embedded in an Honor or Huawei live photo JPEG. The source must pass a vendor
 * check and an XMP text check before the whole file is read into memory. The bytes are then
 * searched for a vendor marker, then for the first ftyp box after it, and the run of well-formed
 * boxes from there is written to a cache file. That file is returned only if
 * MotionPhotoUtils.isValidVideo accepts it, and any failed step returns null.
 */
package com.melravel.reefcolor.camera.domain.livephoto

import android.content.Context
import app.livephoto2.LivePhotoVideoSource
import app.logging.RenderRegistry
import java.io.File
import java.io.FileOutputStream

/**
 * Honor private Live Photo video resolver.
 */
internal class HonorLivePhotoResolver : LivePhotoVideoSource {

    override val name = "honor-private-live-photo"

    override fun extractVideo(context: Context, source: LivePhotoSource): File? {
        // A missing XMP packet becomes empty text, so every contains check below is false and the
        // source is rejected.
        val xmp = source.xmp ?: ""
        val vendorMatch = source.vendor == LivePhotoDeviceBrand.HONOR ||
            source.vendor == LivePhotoDeviceBrand.HUAWEI
        val xmpMatch = xmp.contains("HiHonor_OfflineData") ||
            xmp.contains("HiHonor_ExtInfo") ||
            xmp.contains("HiHonor_effect_tag") ||
            xmp.contains("LivePhoto") ||
            xmp.contains("v2_f35")
        // Both checks must pass, so an Honor source whose XMP lacks all five strings returns null
        // before the file is read.
        if (!vendorMatch || !xmpMatch) return null

        val jpegBytes = runCatching { source.file.readBytes() }.getOrNull() ?: return null
        // Markers are tried in this fixed order and the first kind found wins, even if another
        // kind sits earlier in the file.
        val markerIndex = MotionPhotoUtils.indexOfBytes(0, jpegBytes, MOTION_PHOTO_HONOR_OFFLINE_DATA_BYTES)
            .takeIf { it >= 0 }
            ?: MotionPhotoUtils.indexOfBytes(0, jpegBytes, MOTION_PHOTO_HONOR_LIVE_PHOTO_BYTES).takeIf { it >= 0 }
            ?: MotionPhotoUtils.indexOfBytes(0, jpegBytes, MOTION_PHOTO_HONOR_EXT_INFO_BYTES).takeIf { it >= 0 }
            ?: -1
        if (markerIndex < 0) {
            RenderRegistry.logger.apply {
                tag("LivePhotoReader")
                info("MotionPhotoReader: honor marker not found")
            }
            return null
        }

        // Searching from the marker skips any ftyp bytes that occur earlier in the JPEG.
        val ftypIndex = MotionPhotoUtils.indexOfBytes(markerIndex, jpegBytes, MOTION_PHOTO_MP4_FTYP_BYTES)
        if (ftypIndex < 0) {
            RenderRegistry.logger.apply {
                tag("LivePhotoReader")
                info("MotionPhotoReader: honor mp4 ftyp not found")
            }
            return null
        }
        // Walk the MP4 boxes from ftyp until the data no longer looks like a valid box.
        // The box size sits in the 4 bytes before the ftyp type.
        val mp4StartIndex = ftypIndex - 4
        var mp4EndIndex = mp4StartIndex
        // Each pass needs a full 8-byte header; e.g. ftyp found at 1004 gives a start of 1000, and
        // a 24-byte ftyp box moves the end to 1024.
        while (mp4EndIndex + 8 <= jpegBytes.size) {
            val typeIndex = mp4EndIndex + 4
            // Big-endian 32-bit box size.
            val boxSize = if (typeIndex > jpegBytes.size) {
                -1
            } else {
                ((jpegBytes[mp4EndIndex].toInt() and 0xff) shl 24) or
                    ((jpegBytes[mp4EndIndex + 1].toInt() and 0xff) shl 16) or
                    ((jpegBytes[mp4EndIndex + 2].toInt() and 0xff) shl 8) or
                    (jpegBytes[mp4EndIndex + 3].toInt() and 0xff)
            }
            val boxType = String(jpegBytes, typeIndex, 4, Charsets.US_ASCII)
            // A zero or negative size (a size with the top bit set reads as negative here) or a
            // blank type ends the MP4 at the current box.
            if (boxSize <= 0 || boxType.isBlank()) break
            val nextIndex = mp4EndIndex + boxSize
            // A box that would run past the end of the data is left out rather than cut short.
            if (nextIndex > jpegBytes.size) break
            mp4EndIndex = nextIndex
        }
        // The end did not move beyond the ftyp type, so no usable box was accepted.
        if (mp4EndIndex <= ftypIndex) {
            RenderRegistry.logger.apply {
                tag("LivePhotoReader")
                info("MotionPhotoReader: honor mp4 end not found ftypIndex=$ftypIndex mp4EndIndex=$mp4EndIndex")
            }
            return null
        }

        val cacheDir = File(context.cacheDir, "motion_photo_extract").apply { mkdirs() }
        // The same base name gives the same path, so a later extraction overwrites an earlier one.
        val output = File(cacheDir, "${source.baseName()}_honor.mp4")
        FileOutputStream(output).buffered().use { out ->
            out.write(jpegBytes, mp4StartIndex, mp4EndIndex - mp4StartIndex)
        }
        val success = MotionPhotoUtils.isValidVideo(output)
        RenderRegistry.logger.apply {
            tag("LivePhotoReader")
            debug("MotionPhotoReader: honor resolve markerIndex=$markerIndex ftypIndex=$ftypIndex mp4EndIndex=$mp4EndIndex success=$success output=${output.absolutePath}")
        }
        return output.takeIf { success }
    }
}

/**
 * ASCII byte forms of the markers; the first three also appear in the XMP check, and ftyp is the
 * MP4 file-type box type.
 */
private val MOTION_PHOTO_HONOR_OFFLINE_DATA_BYTES = "HiHonor_OfflineData".toByteArray(Charsets.US_ASCII)
private val MOTION_PHOTO_HONOR_LIVE_PHOTO_BYTES = "LivePhoto".toByteArray(Charsets.US_ASCII)
private val MOTION_PHOTO_HONOR_EXT_INFO_BYTES = "HiHonor_ExtInfo".toByteArray(Charsets.US_ASCII)
private val MOTION_PHOTO_MP4_FTYP_BYTES = "ftyp".toByteArray(Charsets.US_ASCII)
