/*
 * Writes one motion-photo JPEG carrying the video through MotionPhotoWriter and reports it as a
 * MOTION_PHOTO output.
 */
package app.livephoto2

import app.capture.MotionPhotoMetadata
import com.melravel.reefcolor.camera.domain.model.LivePhotoOutputType
import java.io.File
import livephoto.MotionPhotoWriter

/**
 * Produces the OPPO_PRIVATE live photo: one motion-photo JPEG with the video embedded.
 */
object AltVendorLivePhotoFormatter : LivePhotoFormatter {
    override fun format(
        coverFile: File,
        videoFile: File,
        outputDir: File,
        baseName: String,
        metadata: MotionPhotoMetadata,
        policy: LivePhotoSavePolicy,
    ): LivePhotoBrandOutput {
        // The output directory is created if absent; the file name is baseName plus .jpg.
        outputDir.mkdirs()
        val imageOut = File(outputDir, "$baseName.jpg")
        // The metadata is given the video file's current byte length before writing.
        val written = MotionPhotoWriter.writeMotionPhoto(
            coverJpegFile = coverFile,
            videoMp4File = videoFile,
            outputFile = imageOut,
            metadata = metadata.withVideoLengthBytes(videoFile.length()),
            deviceProfile = policy,
        )
        // A false result becomes an exception, so callers never get an output describing a file
        // that was not written.
        if (!written) {
            throw IllegalArgumentException("MotionPhotoWriter returned false")
        }
        return LivePhotoBrandOutput(
            outputType = LivePhotoOutputType.MOTION_PHOTO,
            imageFile = imageOut,
            imageFileName = "$baseName.jpg",
        )
    }
}
