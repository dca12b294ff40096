/*
 * Turns two callback styles into the resumption of one suspended coroutine. As an OkHttp Callback,
 * it resumes with the response or the IOException. As a one-argument function, it either cancels
 * the HTTP call or checks a saved capture's file before resuming.
 */
package app.livephoto

import app.capture.SaveCaptureResult
import java.io.File
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Resumes a coroutine either from an OkHttp call ([kind] 0, [target] is the call)
 * or from a cover photo save result ([kind] 1, [target] is the fallback file).
 */
class CoverPhotoCallback private constructor(
    val kind: Int,
    val continuation: CancellableContinuation<Any?>,
    val target: Any,
) : Callback, (Any?) -> Unit {
    /**
     * Save-result form. The file is used only when the result carries no outputFile of its own.
     */
    constructor(continuation: CancellableContinuation<Any?>, target: File) : this(
        1,
        continuation,
        target
    )

    override fun onResponse(call: Call, response: Response) {
        continuation.resume(response)
    }

    override fun onFailure(call: Call, e: IOException) {
        // Failures that follow cancelling the call are not reported. Only other failures reach the
        // coroutine as exceptions.
        if (call.isCanceled()) return
        continuation.resumeWithException(e)
    }

    /**
     * HTTP form. Here invoke acts as a cancellation handler that aborts this call.
     */
    constructor(target: Call, continuation: CancellableContinuation<Any?>) : this(
        0,
        continuation,
        target
    )

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // Cancellation handler: abort the pending HTTP call
                try {
                    (target as Call).cancel()
                } catch (ignored: Throwable) {
                }
            }

            else -> {
                val result = value as SaveCaptureResult
                // When the coroutine is already cancelled or completed, a late save result is
                // discarded without resuming.
                if (continuation.isActive) {
                    val file = result.outputFile ?: target as File
                    // Files of 1024 bytes or less count as missing. For example, a 1024-byte file
                    // fails, while a 1025-byte file resumes with a copy of the result whose file
                    // is the one checked here.
                    if (file.exists() && file.length() > 1024L) {
                        continuation.resume(
                            SaveCaptureResult(
                                result.bitmap,
                                result.rotationDegree,
                                result.isMirror,
                                file,
                                result.outputUri,
                                result.fileName
                            )
                        )
                    } else {
                        continuation.resumeWithException(IllegalStateException("Live Photo cover photo file not found"))
                    }
                }
            }
        }
    }
}
