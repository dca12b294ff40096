/*
 * Streams an OkHttp response body into a file and reports read progress, as a fraction of
 * contentLength, on the main thread. Missing parent directories are created and any existing file
 * is replaced first. A failure deletes the partial file and rethrows, and both streams are always
 * closed.
 */
package com.melravel.reefcolor.network

import app.logging.RenderRegistry
import com.melravel.reefcolor.ui.ProgressListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import okio.buffer
import okio.sink
import java.io.File
import java.io.FileOutputStream

suspend fun ResponseBody.asFile(file: File, listener: ProgressListener) {
    val fixBasePath = file.parentFile
    if (fixBasePath?.exists() == false) {
        fixBasePath.mkdirs()
    }
    if (file.exists()) {
        file.delete()
    }
    RenderRegistry.helper.log(" file ${file.absolutePath} ")
    val bufferedSource = source()
    val byteCount = contentLength()
    val bufferedSink = FileOutputStream(file, false).sink().buffer()
    var totalBytesRead: Long = 0
    var lastProgress = 0L
    try {
        // 200 shl 10 is 200 × 1024 = 204,800 bytes, the most each read moves into the sink buffer.
        val bufferSize = 200L.shl(10)
        var bytesRead = bufferedSource.read(bufferedSink.buffer, bufferSize)
        while (bytesRead != -1L) {
            bufferedSink.emitCompleteSegments()
            totalBytesRead += bytesRead
            val progress = totalBytesRead * 1f / byteCount
            val curTime = System.currentTimeMillis()
            // Throttles callbacks to at most one per 100 ms; lastProgress starts at 0, so the
            // first chunk always reports.
            if (curTime - lastProgress > 100) {
                lastProgress = curTime
                withContext(Dispatchers.Main) {
                    listener.invoke(progress)
                }
            }
            bytesRead = bufferedSource.read(bufferedSink.buffer, bufferSize)
        }
    } catch (e: Throwable) {
        RenderRegistry.helper.error("下载失败, 删除文件 $file", e)
        file.delete()
        throw e
    } finally {
        bufferedSource.close()
        bufferedSink.close()
    }
}
