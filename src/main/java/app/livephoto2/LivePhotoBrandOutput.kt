/*
 * Value that describes a saved live photo: its output type, the image file and name with a MIME
 * type, and an optional video file and name. equals, hashCode and toString are written by hand
 * over all six properties.
 */
package app.livephoto2

import com.melravel.reefcolor.camera.domain.model.LivePhotoOutputType
import java.io.File

class LivePhotoBrandOutput(
    val outputType: LivePhotoOutputType,
    val imageFile: File,
    val imageFileName: String,
    val imageMimeType: String = "image/jpeg",
    val videoFile: File? = null,
    val videoFileName: String? = null
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is LivePhotoBrandOutput) {
            return false
        }
        if (outputType != other.outputType || imageFile != other.imageFile || imageFileName != other.imageFileName || imageMimeType != other.imageMimeType || videoFile != other.videoFile || videoFileName != other.videoFileName) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // The hash folds in outputType, imageFile, imageFileName and imageMimeType in that order,
        // multiplying by 31 at each step.
        val m2 = (((imageFile.hashCode() + (outputType.hashCode() * 31)) * 31 + imageFileName.hashCode()) * 31 + imageMimeType.hashCode()) * 31
        // A null video file or name counts as 0 in the hash.
        val hashCode = (m2 + (videoFile?.hashCode() ?: 0)) * 31
        return hashCode + (videoFileName?.hashCode() ?: 0)
    }

    override fun toString(): String {
        val sb = StringBuilder("LivePhotoBrandOutput(outputType=")
            .append(outputType)
            .append(", imageFile=")
            .append(imageFile)
            .append(", imageFileName=")
            .append(imageFileName)
            .append(", imageMimeType=")
            .append(imageMimeType)
            .append(", videoFile=")
            .append(videoFile)
            .append(", videoFileName=")
        // A null videoFileName is printed as "null" by StringBuilder.append.
        return sb.append(videoFileName).append(")").toString()
    }
}
