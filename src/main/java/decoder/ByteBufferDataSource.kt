/*
 * Lets Android media classes read from an in-memory ByteBuffer, with its limit taken as the source
 * size.
 */
package decoder

import android.media.MediaDataSource
import java.nio.ByteBuffer

/** Serves reads from the buffer's contents, up to its limit. */
class ByteBufferDataSource(private val buffer: ByteBuffer) : MediaDataSource() {
    override fun readAt(position: Long, bytes: ByteArray, offset: Int, size: Int): Int {
        // A read at or past the limit returns -1, which MediaDataSource treats as end of stream.
        if (position >= buffer.limit()) return -1
        buffer.position(position.toInt())
        val count = minOf(size, buffer.remaining())
        buffer.get(bytes, offset, count)
        return count
    }

    override fun getSize(): Long = buffer.limit().toLong()

    override fun close() {
    }
}
