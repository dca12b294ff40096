/*
 * Holds one encoded media sample, made up of its flags, its bytes and two Long timestamps, with
 * equality, hashing and text form written out by hand.
 */
package app.livephoto2

import dfu.util.appendStringInt
import dfu.util.concatStrings
import java.util.Arrays

class EncodedSample(
    val flags: Int,
    val data: ByteArray,
    val presentationTimeUs: Long,
    val capturedAtUptimeUs: Long
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is EncodedSample) {
            return false
        }
        // The ByteArray is compared by reference, so two samples with equal bytes in different
        // arrays are not equal.
        if (data != other.data || presentationTimeUs != other.presentationTimeUs || capturedAtUptimeUs != other.capturedAtUptimeUs || flags != other.flags) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Arrays.hashCode hashes the array's contents, and flags is added last without being
        // multiplied.
        return Integer.hashCode(flags) + (((Arrays.hashCode(data) * 31 + java.lang.Long.hashCode(presentationTimeUs)) * 31 + java.lang.Long.hashCode(capturedAtUptimeUs)) * 31)
    }

    override fun toString(): String {
        // Arrays.toString renders the bytes as a bracketed, comma-separated list of signed values.
        val concatStrings = concatStrings("EncodedSample(data=", Arrays.toString(data), ", presentationTimeUs=")
        concatStrings.append(presentationTimeUs)
        concatStrings.append(", capturedAtUptimeUs=")
        concatStrings.append(capturedAtUptimeUs)
        concatStrings.append(", flags=")
        return appendStringInt(concatStrings, ")", flags)
    }
}
