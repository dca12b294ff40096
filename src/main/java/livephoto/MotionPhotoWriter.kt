/*
 * Builds a single motion-photo file by stamping a copy of a cover JPEG with EXIF tags and an XMP
 * packet, then appending the MP4 bytes directly after that JPEG. writeMotionPhoto drives the work:
 * it checks its inputs, copies the cover to a temporary file, calls writeExifTags and then
 * buildXmpPacket, concatenates the result with the video, and finally deletes the temporary file.
 * The XMP describes where the video sits, so it must be built from the video's real byte length
 * before the two files are joined. Any exception is caught and turned into a false result.
 */
package livephoto

import android.os.Build
import androidx.exifinterface.media.ExifInterface
import app.capture.MotionPhotoMetadata
import app.livephoto2.LivePhotoSavePolicy as DeviceProfile
import com.melravel.reefcolor.camera.domain.livephoto.LivePhotoDeviceBrand
import app.logging.RenderRegistry
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object MotionPhotoWriter {

    /**
     * EXIF date-time layout; createdAt is passed to Date, so it is read as epoch milliseconds and
     * rendered in the device's default time zone.
     */
    @JvmField
    val exifDateFormat = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)

    /**
     * Writes the cover JPEG (with EXIF and motion photo XMP) followed by the MP4 video into [outputFile].
     */
    @JvmStatic
    fun writeMotionPhoto(
        coverJpegFile: File,
        videoMp4File: File,
        outputFile: File,
        metadata: MotionPhotoMetadata,
        deviceProfile: DeviceProfile,
    ): Boolean {
        // Held outside runCatching so that the failure handler can remove a partially written
        // temporary copy.
        var xmpTempFile: File? = null
        // A failed require throws IllegalArgumentException, which lands in onFailure, so missing
        // or empty inputs return false instead of throwing to the caller.
        return runCatching {
            require(coverJpegFile.exists()) { "cover jpeg not found: ${coverJpegFile.absolutePath}" }
            require(videoMp4File.exists()) { "video mp4 not found: ${videoMp4File.absolutePath}" }
            // A zero-length video would leave XMP that points at no video data, so it is rejected
            // up front.
            require(videoMp4File.length() > 0L) { "video mp4 is empty: ${videoMp4File.absolutePath}" }

            outputFile.parentFile?.mkdirs()
            // The temporary JPEG sits beside the output, named after it; for output photo.jpg it
            // is photo.jpg.xmp.jpg, overwritten if left over from an earlier run.
            val xmpJpegFile = File(outputFile.parentFile, "${outputFile.name}.xmp.jpg")
            xmpTempFile = xmpJpegFile
            // Tags are written to a copy so that the caller's cover file is never changed.
            coverJpegFile.copyTo(xmpJpegFile, overwrite = true)

            val exifInterface = ExifInterface(xmpJpegFile.absolutePath)
            writeExifTags(exifInterface, metadata)

            val videoBytes = videoMp4File.length()
            // Overrides videoLengthBytes with the size actually on disk, so that the offsets and
            // lengths in the XMP match the bytes appended later.
            val xmpMetadata = metadata.copy(
                videoLengthBytes = videoBytes,
            )
            val xmp = buildXmpPacket(
                metadata = xmpMetadata,
                deviceProfile = deviceProfile,
            )
            // saveAttributes rewrites the temporary JPEG in place, so the temporary file grows by
            // the EXIF and XMP size before it is concatenated.
            exifInterface.setAttribute(ExifInterface.TAG_XMP, xmp)
            exifInterface.saveAttributes()
            RenderRegistry.helper.tag("LivePhotoWriter")
            RenderRegistry.helper.debug(
                "MotionPhotoWriter: xmp prepared " +
                    "coverSize=${coverJpegFile.length()} " +
                    "xmpJpegSize=${xmpJpegFile.length()} " +
                    "videoSize=$videoBytes " +
                    "containerItemLength=$videoBytes " +
                    "microVideoOffset=$videoBytes " +
                    "timestampUs=${metadata.presentationTimestampUs} " +
                    "xmpLength=${xmp.length} " +
                    "output=${outputFile.absolutePath}",
            )

            // The JPEG must come first and the video last, because the XMP locates the video by
            // counting back from the end of the file.
            FileOutputStream(outputFile).buffered().use { output ->
                xmpJpegFile.inputStream().buffered().use { input ->
                    input.copyTo(output)
                }
                videoMp4File.inputStream().buffered().use { input ->
                    input.copyTo(output)
                }
            }

            // Both inputs still exist here, since the temporary file is removed only afterwards;
            // for example, 2,000,000 JPEG bytes plus 5,000,000 video bytes require an output of at
            // least 7,000,000 bytes.
            val expectedMinSize = xmpJpegFile.length() + videoMp4File.length()
            val success = outputFile.exists() && outputFile.length() >= expectedMinSize
            RenderRegistry.helper.tag("LivePhotoWriter")
            RenderRegistry.helper.debug(
                "MotionPhotoWriter: append result success=$success " +
                    "outputSize=${outputFile.length()} " +
                    "expectedMinSize=$expectedMinSize " +
                    "embeddedVideoSize=${videoMp4File.length()} " +
                    "file=${outputFile.absolutePath}",
            )
            if (!success) {
                RenderRegistry.helper.tag("LivePhotoWriter")
                RenderRegistry.helper.error("MotionPhotoWriter: invalid output size=${outputFile.length()}, expected>=$expectedMinSize")
            }
            // On a size mismatch the temporary file is still removed and false is returned, but
            // the short output file is left in place.
            xmpJpegFile.delete()
            success
        }.onFailure { error ->
            xmpTempFile?.delete()
            RenderRegistry.helper.tag("LivePhotoWriter")
            RenderRegistry.helper.error(error, "MotionPhotoWriter: write failed")
        }.getOrDefault(false)
    }

    /**
     * Adds device, software, time and comment tags to the given interface but does not save them,
     * so the caller must call saveAttributes afterwards.
     */
    @JvmStatic
    fun writeExifTags(
        exifInterface: ExifInterface,
        metadata: MotionPhotoMetadata,
    ) {
        exifInterface.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER)
        exifInterface.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL)
        exifInterface.setAttribute(ExifInterface.TAG_SOFTWARE, "ReefColor")
        // DATETIME and DATETIME_ORIGINAL both take the same capture time, not the time of writing.
        exifInterface.setAttribute(ExifInterface.TAG_DATETIME, exifDateFormat.format(Date(metadata.createdAt)))
        exifInterface.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, exifDateFormat.format(Date(metadata.createdAt)))
        exifInterface.setAttribute(
            ExifInterface.TAG_USER_COMMENT,
            "Filter: ${metadata.filterName}; LivePhoto: ${metadata.id}",
        )
        // The interface was opened on the copied cover, so this reads the cover's own orientation
        // tag; rotationDegree is only logged and never written.
        val actualCoverOrientation = exifInterface.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_UNDEFINED,
        )
        // An existing orientation is kept as it is, and only a missing or undefined one becomes
        // NORMAL, so the cover is never rotated twice.
        if (actualCoverOrientation == ExifInterface.ORIENTATION_UNDEFINED) {
            exifInterface.setAttribute(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL.toString(),
            )
        }
        RenderRegistry.helper.tag("LivePhotoWriter")
        RenderRegistry.helper.debug(
            "MotionPhotoWriter: keep cover orientation=$actualCoverOrientation " +
                "captureRotation=${metadata.rotationDegree}",
        )
    }

    /**
     * Returns the XMP text for the output file; videoLengthBytes should already hold the appended
     * video's byte size, as writeMotionPhoto arranges.
     */
    @JvmStatic
    fun buildXmpPacket(
        metadata: MotionPhotoMetadata,
        deviceProfile: DeviceProfile,
    ): String {
        val timestampUs = metadata.presentationTimestampUs
        val videoLengthBytes = metadata.videoLengthBytes
        // Each brand block is a run of extra attributes on rdf:Description and is empty for every
        // other brand, so at most one block is added.
        val oppoExtra = if (deviceProfile.deviceBrand == LivePhotoDeviceBrand.OPPO) {
            """
                    OpCamera:MotionPhotoPrimaryPresentationTimestampUs="$timestampUs"
                    OpCamera:MotionPhotoOwner="oplus"
                    OpCamera:OLivePhotoVersion="2"
                    OpCamera:VideoLength="$videoLengthBytes"
        """
        } else {
            ""
        }
        val xiaomiExtra = if (deviceProfile.deviceBrand == LivePhotoDeviceBrand.XIAOMI) {
            """
                    MiCamera:XMPMeta="ReefColor"
        """
        } else {
            ""
        }
        val vivoExtra = if (deviceProfile.deviceBrand == LivePhotoDeviceBrand.VIVO) {
            """
                    VCamera:VMotionPhotoVersion="1"
                    VCamera:VMotionPhotoSource="1"
                    VCamera:VMediaKitVersion="1.0.0.9"
        """
        } else {
            ""
        }
        // MicroVideoOffset and the MotionPhoto item's Length both equal the video size, because
        // the video is the last thing in the file; for a 5,000,000-byte video, a reader seeks
        // 5,000,000 bytes back from the end of the file. trimIndent ignores blank lines, so the
        // whitespace left by empty brand blocks does not change the indentation it removes.
        return """
            <?xpacket begin="" id="W5M0MpCehiHzreSzNTczkc9d"?>
            <x:xmpmeta xmlns:x="adobe:ns:meta/" x:xmptk="Adobe XMP Core 5.1.2">
              <rdf:RDF xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#">
                <rdf:Description rdf:about=""
                    xmlns:Camera="http://ns.google.com/photos/1.0/camera/"
                    xmlns:GCamera="http://ns.google.com/photos/1.0/camera/"
                    xmlns:Container="http://ns.google.com/photos/1.0/container/"
                    xmlns:Item="http://ns.google.com/photos/1.0/container/item/"
                    xmlns:OpCamera="http://www.oppo.com/photos/1.0/camera/"
                    xmlns:MiCamera="http://www.xiaomi.com/photos/1.0/camera/"
                    xmlns:VCamera="http://ns.vivo.com/photos/1.0/camera/"
                    Camera:MotionPhoto="1"
                    Camera:MotionPhotoVersion="1"
                    Camera:MotionPhotoPresentationTimestampUs="$timestampUs"
                    GCamera:MotionPhoto="1"
                    GCamera:MotionPhotoVersion="1"
                    GCamera:MotionPhotoPresentationTimestampUs="$timestampUs"
                    GCamera:MicroVideo="1"
                    GCamera:MicroVideoVersion="1"
                    GCamera:MicroVideoPresentationTimestampUs="$timestampUs"
                    GCamera:MicroVideoOffset="$videoLengthBytes"
                    $oppoExtra
                    $xiaomiExtra
                    $vivoExtra>
                  <Container:Directory>
                    <rdf:Seq>
                      <rdf:li rdf:parseType="Resource">
                        <Container:Item
                            Item:Mime="image/jpeg"
                            Item:Semantic="Primary"
                            Item:Length="0"
                            Item:Padding="0" />
                      </rdf:li>
                      <rdf:li rdf:parseType="Resource">
                        <Container:Item
                            Item:Mime="video/mp4"
                            Item:Semantic="MotionPhoto"
                            Item:Length="$videoLengthBytes"
                            Item:Padding="0" />
                      </rdf:li>
                    </rdf:Seq>
                  </Container:Directory>
                </rdf:Description>
              </rdf:RDF>
            </x:xmpmeta>
            <?xpacket end="w"?>
        """.trimIndent()
    }

}
