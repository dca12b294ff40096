/*
 * Immutable value that describes one written clip: its output file, four Long timestamps, a sample
 * count and whether the first sample was a key frame. equals, hashCode and toString are written by
 * hand, and all seven properties take part in each.
 */
package app.livephoto2

import dfu.util.appendBoolString
import dfu.util.hashCombineInt
import dfu.util.hashCombineLong
import java.io.File

class ClipResult(
    val outputFile: File,
    val actualStartPtsUs: Long,
    val actualEndPtsUs: Long,
    val shutterPtsUs: Long,
    val presentationTimestampUs: Long,
    val sampleCount: Int,
    val firstSampleWasKeyFrame: Boolean
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ClipResult) {
            return false
        }
        // Two results are equal only when all seven properties match; File equality compares
        // paths.
        if (outputFile != other.outputFile || actualStartPtsUs != other.actualStartPtsUs || actualEndPtsUs != other.actualEndPtsUs || shutterPtsUs != other.shutterPtsUs || presentationTimestampUs != other.presentationTimestampUs || sampleCount != other.sampleCount || firstSampleWasKeyFrame != other.firstSampleWasKeyFrame) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Starts from outputFile's hash times 31 and folds in each timestamp and then sampleCount
        // through the combine helpers, adding the Boolean's hash last, so every property that
        // equals compares also affects the hash.
        return firstSampleWasKeyFrame.hashCode() + hashCombineInt(sampleCount, hashCombineLong(presentationTimestampUs, hashCombineLong(shutterPtsUs, hashCombineLong(actualEndPtsUs, hashCombineLong(actualStartPtsUs, outputFile.hashCode() * 31, 31), 31), 31), 31), 31)
    }

    override fun toString(): String {
        val sb = StringBuilder("ClipResult(outputFile=")
            .append(outputFile)
            .append(", actualStartPtsUs=")
            .append(actualStartPtsUs)
            .append(", actualEndPtsUs=")
            .append(actualEndPtsUs)
            .append(", shutterPtsUs=")
            .append(shutterPtsUs)
            .append(", presentationTimestampUs=")
            .append(presentationTimestampUs)
            .append(", sampleCount=")
            .append(sampleCount)
            .append(", firstSampleWasKeyFrame=")
        // appendBoolString adds the last flag and the closing parenthesis and returns the finished
        // text.
        return appendBoolString(sb, firstSampleWasKeyFrame, ")")
    }
}
