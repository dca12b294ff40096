/*
 * Appends each log call as one timestamped line to a file in the app's private files directory.
 * LogFileExporter later reads back the same file name.
 */
package filelog

import android.content.Context
import android.util.Log
import app.logging.RenderSlot
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FileLogTree(context: Context) : RenderSlot() {
    private val logFile = File(context.filesDir, "timber_redirect.txt")

    override fun log(priority: Int, tag: String?, message: String) {
        // Any other priority, such as Log.ASSERT (7), is written as "?".
        val priorityStr = when (priority) {
            Log.VERBOSE -> "V"
            Log.DEBUG -> "D"
            Log.INFO -> "I"
            Log.WARN -> "W"
            Log.ERROR -> "E"
            else -> "?"
        }
        // A new formatter is built on each call, so calls share no formatter state.
        val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
            .format(Date())
        // A null tag is printed as the text "null".
        val logEntry = "[$timestamp] $priorityStr/$tag: $message\n"

        try {
            // The file is opened in append mode on every call, so earlier entries are kept. use
            // closes the stream even if the write fails, and an IOException is printed and that
            // entry is dropped rather than thrown.
            OutputStreamWriter(FileOutputStream(logFile, true), StandardCharsets.UTF_8)
                .buffered().use { writer ->
                    writer.write(logEntry)
                    writer.flush()
                }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
