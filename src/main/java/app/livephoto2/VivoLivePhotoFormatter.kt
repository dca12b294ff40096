/*
 * Turns a cover JPEG and a video clip into a vivo-style live photo, either as one motion-photo
 * JPEG or as a private2 pair of .jpg and .mp4 files. format picks the path from the policy's save
 * format. The single-file path writes a temporary video with two uuid boxes appended, then hands
 * it to MotionPhotoWriter. Any failure on that path falls back to the pair. The pair path copies
 * each source and appends the same JSON, header, id and trailer block to both files, so they share
 * one id. hasPrivate2Markers and indexOfBytes re-read a written file to check those markers for
 * the log.
 */
package app.livephoto2

import app.capture.MotionPhotoMetadata
import app.logging.RenderRegistry
import com.melravel.reefcolor.camera.domain.livephoto.LivePhotoDeviceBrand
import com.melravel.reefcolor.camera.domain.livephoto.LivePhotoSaveFormat
import com.melravel.reefcolor.camera.domain.model.LivePhotoOutputType
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlin.text.Charsets
import livephoto.MotionPhotoWriter

/**
 * Stateless singleton whose only shared state is the private constant tables below; they are read
 * and never modified, so calls do not depend on each other.
 */
object VivoLivePhotoFormatter : LivePhotoFormatter {
    /**
     * Four-byte box type that buildBox writes right after the size field.
     */
    private val UUID_MARKER = "uuid".toByteArray(Charsets.US_ASCII)
    /**
     * Written into the ext info payload after the big-endian size field.
     */
    private val ALBUM_MAGIC = "cameralbum!".toByteArray(Charsets.US_ASCII)

    // Size, "cameralbum!" magic and length prefix written before the live photo id.
    private val HEADER_BYTES = intArrayOf(
        0x00, 0x00, 0x01, 0x76,
        0x63, 0x61, 0x6d, 0x65, 0x72, 0x61, 0x6c, 0x62, 0x75, 0x6d, 0x21,
        0x00, 0x00, 0x00, 0x2f,
    )

    // Closing marker appended at the very end of the file.
    private val TRAILER_BYTES = intArrayOf(
        0xff, 0xff, 0xff, 0xff,
        0x1b, 0x2a, 0x39, 0x48, 0x57, 0x66, 0x75, 0x84, 0x93, 0xa2, 0xb3,
    )

    // ASCII digits appended to the live photo id.
    private val SUFFIX_DIGITS = byteArrayOf(
        0x36, 0x33, 0x35, 0x38, 0x35, 0x35, 0x35, 0x30,
        0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30,
    )

    override fun format(
        coverFile: File,
        videoFile: File,
        outputDir: File,
        baseName: String,
        metadata: MotionPhotoMetadata,
        policy: LivePhotoSavePolicy,
    ): LivePhotoBrandOutput {
        // Created up front for both paths; mkdirs does not throw when the directory exists or
        // cannot be made, so a failure only surfaces when the output streams open.
        outputDir.mkdirs()
        // Only an explicit VIVO_PRIVATE2 format skips the single-file attempt; every other save
        // format tries the motion photo first.
        if (policy.saveFormat == LivePhotoSaveFormat.VIVO_PRIVATE2) {
            val logger = RenderRegistry.logger
            logger.tag(TAG)
            logger.info("Vivo live photo uses private2 file-pair format baseName=$baseName reason=${policy.reason}")
            return formatPrivate2(
                coverFile = coverFile,
                videoFile = videoFile,
                outputDir = outputDir,
                baseName = baseName,
            )
        }

        // runCatching catches any Throwable from the single-file path, including the require in
        // buildBox and the false return from MotionPhotoWriter. It then retries as a file pair,
        // and an exception from that retry is not caught and reaches the caller.
        return runCatching {
            formatSingleFile(
                coverFile = coverFile,
                videoFile = videoFile,
                outputDir = outputDir,
                baseName = baseName,
                metadata = metadata,
            )
        }.getOrElse { error ->
            val logger = RenderRegistry.logger
            logger.tag(TAG)
            logger.warn(error, "Vivo single-file live photo failed, fallback to private2 file pair")
            // The fallback writes to the same $baseName.jpg path, and FileOutputStream truncates
            // it, so a partly written motion photo is replaced.
            formatPrivate2(
                coverFile = coverFile,
                videoFile = videoFile,
                outputDir = outputDir,
                baseName = baseName,
            )
        }
    }

    private fun formatPrivate2(
        coverFile: File,
        videoFile: File,
        outputDir: File,
        baseName: String,
    ): LivePhotoBrandOutput {
        // Millisecond time as decimal digits, e.g. 123456789 gives "123456789". Both files get
        // this same id, which is what pairs them.
        val livePhotoId = System.currentTimeMillis().toString()
        val imageOut = File(outputDir, "$baseName.jpg")
        val videoOut = File(outputDir, "$baseName.mp4")

        // The cover JPEG goes through the same appender as the video, so both files end with an
        // identical marker block.
        writePrivate2Video(coverFile, imageOut, livePhotoId)
        writePrivate2Video(videoFile, videoOut, livePhotoId)
        val logger = RenderRegistry.logger
        logger.tag(TAG)
        // The marker checks re-read each file's tail and only feed the log; a false result does
        // not change the returned output.
        logger.info(
            "Vivo private2 live photo formatted baseName=$baseName livePhotoId=$livePhotoId imageSize=${imageOut.length()} videoSize=${videoOut.length()} imageMarkers=${hasPrivate2Markers(imageOut)} videoMarkers=${hasPrivate2Markers(videoOut)}",
        )

        // FILE_GROUP carries both files back to the caller.
        return LivePhotoBrandOutput(
            outputType = LivePhotoOutputType.FILE_GROUP,
            imageFile = imageOut,
            imageFileName = "$baseName.jpg",
            videoFile = videoOut,
            videoFileName = "$baseName.mp4",
        )
    }

    private fun formatSingleFile(
        coverFile: File,
        videoFile: File,
        outputDir: File,
        baseName: String,
        metadata: MotionPhotoMetadata,
    ): LivePhotoBrandOutput {
        // Keeps at most 17 digits from the creation time followed by the metadata id. For example,
        // 123456 and "789" give "motionphoto123456789". With no digits the id is just
        // "motionphoto".
        val livePhotoId = "motionphoto" + (metadata.createdAt.toString() + metadata.id).filter(Char::isDigit).take(17).takeLast(17)
        val imageOut = File(outputDir, "$baseName.jpg")
        // Temporary video with the vivo boxes appended; the finally block deletes it.
        val vivoVideo = File(outputDir, "${baseName}_vivo_ext.mp4")
        try {
            writeVivoExtVideo(
                source = videoFile,
                destination = vivoVideo,
                livePhotoId = livePhotoId,
                metadata = metadata,
            )
            // The embedded video length must be the size of the extended file, not the original.
            // It is read after writeVivoExtVideo has closed its stream.
            val finalMetadata = metadata.withVideoLengthBytes(vivoVideo.length())
            // The writer gets its own VIVO_PRIVATE policy rather than the caller's.
            val written = MotionPhotoWriter.writeMotionPhoto(
                coverJpegFile = coverFile,
                videoMp4File = vivoVideo,
                outputFile = imageOut,
                metadata = finalMetadata,
                deviceProfile = LivePhotoSavePolicy(
                    deviceBrand = LivePhotoDeviceBrand.VIVO,
                    saveFormat = LivePhotoSaveFormat.VIVO_PRIVATE,
                    reason = "vivo single-file motion photo",
                ),
            )
            // Turns a false return into an exception, so format's runCatching falls back to the
            // file pair.
            if (!written) {
                throw IllegalArgumentException("MotionPhotoWriter returned false")
            }
            val logger = RenderRegistry.logger
            logger.tag(TAG)
            // Logged before the finally block runs, so vivoVideo.length() still reports the
            // temporary file's size.
            logger.info(
                "Vivo single-file live photo formatted baseName=$baseName livePhotoId=$livePhotoId coverSize=${coverFile.length()} videoSize=${videoFile.length()} vivoVideoSize=${vivoVideo.length()} outputSize=${imageOut.length()} markers=${hasPrivate2Markers(imageOut)}",
            )

            return LivePhotoBrandOutput(
                outputType = LivePhotoOutputType.MOTION_PHOTO,
                imageFile = imageOut,
                imageFileName = "$baseName.jpg",
            )
        } finally {
            // Runs on success and on failure; the result of delete is not checked.
            vivoVideo.delete()
        }
    }

    // Looks for the vivo markers, in order, within the last 1 MiB of the file.
    fun hasPrivate2Markers(file: File): Boolean {
        // Missing files and files under 200 bytes are rejected without being opened.
        if (!file.exists() || file.length() < 200) return false
        // Any I/O error is reported as no markers.
        return runCatching {
            FileInputStream(file).use { input ->
                val length = file.length()
                // Reads at most the last 1 MiB; e.g. a 3 MiB file gives a 1,048,576-byte buffer
                // filled from the 2 MiB mark.
                val tailSize = minOf(1L shl 20, length).toInt()
                val bytes = ByteArray(tailSize)
                if (length > bytes.size) {
                    // Moves the stream to the start of the tail; a file of 1 MiB or less is read
                    // from its first byte.
                    input.skip(length - bytes.size)
                }
                var offset = 0
                // read can return fewer bytes than asked, so the loop runs until the buffer is
                // full or the stream ends. On an early end the rest of the buffer stays zero.
                while (offset < bytes.size) {
                    val read = input.read(bytes, offset, bytes.size - offset)
                    if (read < 0) break
                    offset += read
                }
                val vivo = "vivo{\"".toByteArray(Charsets.US_ASCII)
                val livePhoto = "\"com.android.camera.livephoto\":\"".toByteArray(Charsets.US_ASCII)
                val album = "cameralbum!".toByteArray(Charsets.US_ASCII)
                val tail = "*9HW".toByteArray(Charsets.US_ASCII)
                // Each search starts at the previous match's start index, so the four strings must
                // appear in this order within the tail.
                var index = indexOfBytes(0, bytes, vivo)
                if (index == -1) return@use false
                index = indexOfBytes(index, bytes, livePhoto)
                if (index == -1) return@use false
                index = indexOfBytes(index, bytes, album)
                if (index == -1) return@use false
                index = indexOfBytes(index, bytes, tail)
                index != -1
            }
        }.getOrDefault(false)
    }

    /**
     * Linear byte search that returns the first index at or after start where needle occurs, or
     * -1. E.g. haystack "abcabd" and needle "abd" give lastStart 3. Index 0 matches 'a' but fails
     * at 'c', and index 3 matches fully, so 3 is returned.
     */
    fun indexOfBytes(start: Int, haystack: ByteArray, needle: ByteArray): Int {
        // An empty needle, or one longer than the haystack, never matches.
        if (needle.isEmpty() || haystack.size < needle.size) return -1
        val first = needle[0]
        // A negative start is clamped to 0; a start past lastStart skips the loop and returns -1.
        var index = if (start < 0) 0 else start
        val lastStart = haystack.size - needle.size
        while (index <= lastStart) {
            // A cheap first-byte check runs before the rest of the needle is compared.
            if (haystack[index] != first) {
                index++
                continue
            }
            var matched = true
            for (offset in 1 until needle.size) {
                if (haystack[index + offset] != needle[offset]) {
                    matched = false
                    break
                }
            }
            if (matched) return index
            index++
        }
        return -1
    }

    private fun writePrivate2Video(
        source: File,
        destination: File,
        livePhotoId: String,
    ) {
        // Output layout: the whole source, then the vivo JSON, HEADER_BYTES, the id's characters,
        // SUFFIX_DIGITS and TRAILER_BYTES.
        FileInputStream(source).use { input ->
            FileOutputStream(destination).use { output ->
                input.copyTo(output)
                output.write(buildMetadataJson(livePhotoId))
                HEADER_BYTES.forEach(output::write)
                // write(Int) keeps only the low 8 bits of each char code; the id here is decimal
                // digits, so each char becomes one ASCII byte.
                livePhotoId.forEach { output.write(it.code) }
                output.write(SUFFIX_DIGITS)
                TRAILER_BYTES.forEach(output::write)
            }
        }
    }

    private fun writeVivoExtVideo(
        source: File,
        destination: File,
        livePhotoId: String,
        metadata: MotionPhotoMetadata,
    ) {
        FileInputStream(source).use { input ->
            FileOutputStream(destination).use { output ->
                input.copyTo(output)
                // An empty-bodied vivoMediaEStream box of 24 bytes goes first, then the ext info
                // box, both after the untouched source data.
                output.write(buildBox("vivoMediaEStream", byteArrayOf()))
                output.write(buildExtInfoPayload(livePhotoId, metadata))
            }
        }
    }

    private fun buildExtInfoPayload(
        livePhotoId: String,
        metadata: MotionPhotoMetadata,
    ): ByteArray {
        // Front camera gives "1", any other camera gives "0".
        val camerafacing = if (metadata.isFrontCamera) "1" else "0"
        // Sum of pre-roll and post-roll, e.g. 1500 + 1500 gives 3000; a negative sum becomes 0.
        val videoDurationMs = (
            metadata.preRollMs + metadata.postRollMs
            ).coerceAtLeast(0L)
        // Microseconds to nanoseconds, e.g. 2500 becomes 2,500,000; a negative timestamp becomes
        // 0.
        val firstFrameNs = metadata.presentationTimestampUs.takeIf { it >= 0L }
            ?.times(1_000L)
            ?: 0L
        // The edit params are embedded as an escaped JSON string value.
        val paramsJson = """
            {"cameraRefocus":-1,"livePhotoEditParams":{"audioSwitch":true,"bestTime":-1,"coverPositionRatio":-1.0,"livePhotoType":0,"livephotoSwitch":true,"name":"livephoto","newCoverTime":-1,"originalTime":-1,"version":1,"videoDuration":$videoDurationMs,"videoEditEnd":0,"videoEditStart":0},"type":"livephoto","version":1}
        """.trimIndent()
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
        // Fields are emitted in this fixed order. Only camerafacing, firstFrame, the escaped
        // params and the id vary per call.
        val json = buildString {
            append("vivo{")
            append("\"com.android.camera.camerafacing\":\"")
            append(camerafacing)
            append("\",")
            append("\"com.android.camera.magic.algocode\":128,")
            append("\"com.android.camera.imageTime\":0,")
            append("\"com.android.camera.livePhoto.firstFrame\":")
            append(firstFrameNs)
            append(",")
            append("\"com.vivo.gallery.livephoto.edit.params\":\"")
            append(paramsJson)
            append("\",")
            append("\"version\":2200,")
            append("\"com.android.camera.compensation\":\"[]\",")
            append("\"com.android.camera.takenmodel\":\"vivo X300 Ultra\",")
            append("\"com.android.camera.cloud.uhdversion\":\"3.0\",")
            append("\"com.vivo.gallery.livephoto.type\":2,")
            append("\"com.android.camera.moduleid\":\"photo\",")
            append("\"com.android.camera.type\":\"vivo_image_cloud_uhd\",")
            append("\"com.android.camera.livephoto\":\"")
            append(livePhotoId)
            append("\"}")
        }.toByteArray(Charsets.US_ASCII)
        // The stored value is the JSON length minus 4; e.g. a 500-byte JSON stores 496.
        val boxSize = json.size - 4
        // After the JSON come the big-endian size, ALBUM_MAGIC, a big-endian 0x2f, the id bytes
        // and TRAILER_BYTES. The whole payload then becomes the body of a vivoMediaExtInfo uuid
        // box.
        return ByteArrayOutputStream(json.size + 64).apply {
            write(json)
            writeInt32(boxSize)
            write(ALBUM_MAGIC)
            writeInt32(0x2f)
            write(livePhotoId.toByteArray(Charsets.US_ASCII))
            TRAILER_BYTES.forEach { write(it) }
        }.toByteArray().also {
            val logger = RenderRegistry.logger
            logger.tag(TAG)
            logger.info(
                "Vivo ext info payload livePhotoId=$livePhotoId jsonSize=${json.size} bodySize=$boxSize payloadSize=${it.size}",
            )
        }.let { buildBox("vivoMediaExtInfo", it) }
    }

    /**
     * Builds the JSON block written after each private2 file's content. The livephoto value is the
     * id followed by the SUFFIX_DIGITS text, the same sequence writePrivate2Video writes after
     * HEADER_BYTES.
     */
    private fun buildMetadataJson(livePhotoId: String): ByteArray {
        return buildString {
            append("vivo{")
            append("\"com.android.camera.joint.fullview.orientation\":0,")
            append("\"com.android.camera.fisheye\":-1,")
            append("\"com.android.camera.takenmodel\":\"vivo X100 Pro\",")
            append("\"com.android.camera.watermarkVersion\":null,")
            append("\"com.android.camera.camerafacing\":\"0\",")
            append("\"com.android.camera.moduleid\":\"live_photo\",")
            append("\"com.android.camera.livephoto\":\"")
            append(livePhotoId)
            append(String(SUFFIX_DIGITS, Charsets.US_ASCII))
            append("\",")
            append("\"version\":2014,")
            append("\"com.android.camera.joint.fullview\":false")
            append("}")
        }.toByteArray(Charsets.US_ASCII)
    }

    // Builds an ISO BMFF "uuid" box whose 16-byte user type is the given ASCII name.
    private fun buildBox(type: String, body: ByteArray): ByteArray {
        val typeBytes = type.toByteArray(Charsets.US_ASCII)
        // Both names used here are exactly 16 ASCII characters. Any other length throws, which on
        // the single-file path triggers the fallback.
        require(typeBytes.size == 16) { "Invalid vivo uuid user type length" }
        // The size counts the 4-byte size field, the 4-byte marker, the 16-byte type and the body;
        // an empty body gives 24.
        val size = 8 + typeBytes.size + body.size
        return ByteArrayOutputStream(size).also { output ->
            output.writeInt32(size)
            output.write(UUID_MARKER)
            output.write(typeBytes)
            output.write(body)
        }.toByteArray()
    }

    // Big-endian 32-bit integer.
    private fun ByteArrayOutputStream.writeInt32(value: Int) {
        // ushr fills with zeros, so a negative value is written as its two's-complement bits; e.g.
        // 0x2f gives 00 00 00 2f.
        write((value ushr 24) and 0xff)
        write((value ushr 16) and 0xff)
        write((value ushr 8) and 0xff)
        write(value and 0xff)
    }

    /**
     * RenderRegistry.logger is fetched and tagged with this value before each message.
     */
    private const val TAG = "VivoLivePhotoFormatter"
}
