/*
 * A PrintStream that turns each println(String?) call into one line with a timestamp and a stream
 * label. The line is written as UTF-8 bytes and flushed at once.
 */
package filelog

import java.io.FileOutputStream
import java.io.PrintStream
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date

class TimestampedPrintStream(
    private val dateFormat: SimpleDateFormat,
    outputStream: FileOutputStream,
    private val streamId: Int
) : PrintStream(outputStream) {

    override fun println(x: String?) {
        // Only id 0 is labelled System.err. Every other id, 1 included, is labelled System.out.
        val prefix = when (streamId) {
            0 -> "System.err: "
            else -> "System.out: "
        }
        val timestamp = dateFormat.format(Date())
        val logEntry = "[$timestamp] $prefix${x ?: "null"}\n"
        write(logEntry.toByteArray(StandardCharsets.UTF_8))
        flush()
    }
}
