/*
 * Rejects an offset and byte count that do not fit in size.
 */
package checks

object RangeChecks {
    fun checkOffsetAndCount(size: Int, offset: Int, byteCount: Int) {
        // The OR of both is negative if either is.
        if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }
}
