/*
 * Holds an enable flag and copies the file written by FileLogTree to a content URI chosen by the
 * caller.
 */
package filelog

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileInputStream

object LogFileExporter {
    /**
     * Other code can change this only through setEnabled, and nothing in this object reads it.
     */
    var enabled = false
        private set

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    /**
     * 导出日志文件
     * @param context 上下文
     * @param targetUri 目标文件 URI
     * @return 日志文件不存在时返回 false，否则返回 true
     */
    fun exportLogs(context: Context, targetUri: Uri): Boolean {
        val sourceFile = File(context.filesDir, "timber_redirect.txt")
        if (!sourceFile.exists()) return false

        // If the resolver returns null, no bytes are copied, but the method still returns true.
        context.contentResolver.openOutputStream(targetUri)?.use { out ->
            FileInputStream(sourceFile).use { input -> input.copyTo(out) }
        }
        return true
    }
}
