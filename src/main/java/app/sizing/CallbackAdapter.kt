/*
 * Runs one of three single-argument callbacks, chosen by kind, over three untyped slots whose
 * types depend on that kind. Kind 0 detaches a PreDrawContinuation from a view tree observer. Kind
 * 1 cancels a pending FirmwareParamTimeout and closes a Bluetooth GATT connection. Any other kind
 * turns a VideoRecordingResult into the outcome of a suspended File continuation. If the slots
 * hold the wrong types for the kind, invoke fails with a ClassCastException.
 */
package app.sizing

import android.bluetooth.BluetoothGatt
import android.os.Handler
import android.view.ViewTreeObserver
import app.device.FirmwareParamTimeout
import app.logging.RenderRegistry as LogRegistry
import app.recording.VideoRecordingResult
import com.melravel.reefcolor.camera.domain.usecase.LivePhotoCaptureUseCase
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

class CallbackAdapter(
    val first: Any?,
    val second: Any?,
    val kind: Int,
    val third: Any?,
) : (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val preDrawListener = third as PreDrawContinuation
                val observer = second as ViewTreeObserver
                val resolver = first as RealViewSizeResolver
                // Calling methods on an observer that is no longer alive throws, so in that case
                // the listener is removed from the view's current observer instead.
                if (observer.isAlive) {
                    observer.removeOnPreDrawListener(preDrawListener)
                } else {
                    resolver.view.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
                }
            }
            1 -> {
                val gattRef = third as Ref.ObjectRef<BluetoothGatt?>
                (first as Handler).removeCallbacks(second as FirmwareParamTimeout)
                try {
                    gattRef.element?.disconnect()
                    gattRef.element?.close()
                } catch (ignored: Throwable) {
                    // Closing the connection is best effort.
                }
            }
            else -> {
                val result = value as VideoRecordingResult
                val continuation = first as CancellableContinuation<File>
                // A continuation that has already been resumed or cancelled is left untouched, so
                // a late result is dropped.
                if (continuation.isActive) {
                    val error = result.error
                    if (error != null) {
                        continuation.resumeWith(Result.failure(error))
                    } else {
                        val expectedPath = third as String
                        val useCase = second as LivePhotoCaptureUseCase
                        val finalized = result.file
                        var file: File? = null
                        // The finalized file is used only if isUsableVideoFile accepts it against
                        // expectedPath; otherwise the recorder's current output file gets the same
                        // check.
                        if (finalized != null && useCase.isUsableVideoFile(finalized, expectedPath)) {
                            file = finalized
                        }
                        if (file == null) {
                            // Fall back to the recording session's own output file.
                            val fallback = useCase.recorder.videoRecorder?.currentOutputFile()
                            file = if (fallback != null && useCase.isUsableVideoFile(fallback, expectedPath)) {
                                fallback
                            } else {
                                null
                            }
                        }
                        // The continuation resumes with success only after the path, size and
                        // duration have been logged.
                        if (file != null) {
                            val logger = LogRegistry.logger
                            logger.tag("LivePhotoCapture")
                            logger.log(
                                "Live Photo video finalized: file=" + file.absolutePath + " size=" +
                                    file.length() + " durationMs=" + result.durationMs
                            )
                            continuation.resumeWith(Result.success(file))
                        } else {
                            // Each of path, existence and size prints as null when no file was
                            // finalized.
                            val message = "Live Photo video file invalid: finalized=" + finalized?.absolutePath +
                                " exists=" + finalized?.exists() + " size=" + finalized?.length()
                            continuation.resumeWith(Result.failure(IllegalStateException(message)))
                        }
                    }
                }
            }
        }
    }
}
