/*
 * Runs one deferred job chosen by an integer selector and casts its three untyped arguments to the
 * types that branch expects, so passing arguments in the wrong order fails with a
 * ClassCastException only when run executes. The jobs are unrelated: waiting for the editor
 * renderer, writing a version query over Bluetooth, chaining and completing Guava futures,
 * forwarding DRM events, recovering after a failed recording stop, and preloading a LUT. Any
 * selector without its own branch falls through to the LUT preload.
 */
package app.ui.callbacks

import android.bluetooth.BluetoothGatt
import android.util.Log
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.KeyRequestInfo
import kotlin.Function0 as Action
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import app.effect.engine.LutKey2
import app.logging.AppLog
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.filter.LutManager
import com.melravel.reefcolor.filter.LutState
import com.melravel.reefcolor.ui.reef.PhotoEditorActivity
import com.melravel.reefcolor.ui.reef.VideoFilterGLSurfaceView
import com.melravel.reefcolor.utils.DeviceOtaManager
import kotlin.jvm.internal.Ref

/**
 * Deferred task; [selector] chooses which piece of work [run] performs with the three arguments.
 */
class ActionRunnable(
    val first: Any?,
    val second: Any?,
    val selector: Int,
    val third: Any?,
) : Runnable {
    override fun run() {
        when (selector) {
            0 -> {
                val activity = first as PhotoEditorActivity
                // A released editor gets nothing, so neither the renderer wait nor its callback
                // runs.
                if (!activity.isReleased) {
                    activity.waitForRenderer(second as VideoFilterGLSurfaceView, third as Action<Unit>)
                }
            }
            // Once the flag is true the write is skipped; JobRunnable selector 1 sets a flag of
            // this kind when the version query times out.
            1 -> if (!(first as Ref.BooleanRef).element) {
                val characteristic = (second as DeviceOtaManager).writeCharacteristic
                if (characteristic != null) {
                    // The packet is written into the characteristic first, and the log then
                    // records the boolean that BluetoothGatt.writeCharacteristic returns.
                    characteristic.setValue(DeviceOtaManager.versionPacket)
                    Log.d(
                        "DeviceOtaManager",
                        "\u53d1\u9001\u7248\u672c\u67e5\u8be2\u547d\u4ee4: " +
                            (third as BluetoothGatt).writeCharacteristic(characteristic),
                    )
                }
            }
            9 -> {
                val output = second as SettableFuture<Any?>
                val input = try {
                    // getDone needs a finished input; an unfinished one throws
                    // IllegalStateException, which the RuntimeException branch turns into a failed
                    // output.
                    Futures.getDone(first as ListenableFuture<*>)
                } catch (e: CancellationException) {
                    output.cancel(false)
                    return
                } catch (e: ExecutionException) {
                    // The cause is unwrapped so the output fails with the input's own exception
                    // rather than its ExecutionException wrapper.
                    output.setException(e.cause ?: e)
                    return
                } catch (e: RuntimeException) {
                    output.setException(e)
                    return
                } catch (e: Error) {
                    output.setException(e)
                    return
                }
                try {
                    // The output adopts the function's returned future and completes when that one
                    // does; if apply throws, the output fails directly.
                    output.setFuture((third as AsyncFunction<Any?, Any?>).apply(input))
                } catch (e: Throwable) {
                    output.setException(e)
                }
            }
            10 -> {
                val output = first as SettableFuture<Any?>
                // A cancelled output skips the Runnable entirely, so cancelling before this task
                // runs keeps the work from happening.
                if (!output.isCancelled) {
                    try {
                        (second as Runnable).run()
                        output.set(third)
                    } catch (e: Throwable) {
                        output.setException(e)
                    }
                }
            }
            13 -> {
                // The dispatcher supplies the window index and media period id that the error is
                // reported against.
                val dispatcher = first as DrmSessionEventListener.EventDispatcher
                (second as DrmSessionEventListener).onDrmSessionManagerError(dispatcher.windowIndex, dispatcher.mediaPeriodId, third as Exception)
            }
            14 -> {
                val dispatcher = first as DrmSessionEventListener.EventDispatcher
                val listener = second as DrmSessionEventListener
                // Both overloads are called, the two-argument one first, so a listener overriding
                // either form receives the event.
                listener.onDrmKeysLoaded(dispatcher.windowIndex, dispatcher.mediaPeriodId)
                listener.onDrmKeysLoaded(dispatcher.windowIndex, dispatcher.mediaPeriodId, third as KeyRequestInfo)
            }
            15 -> {
                val activity = first as MainActivity
                // The button and busy flag are reset before logging and the callback, so the UI is
                // usable again even if the callback throws.
                activity.binding.ivRecordVideo.alpha = 1.0f
                activity.isRecordingBusy = false
                val logger = AppLog.logger
                val e = second as Exception
                logger.error("Error stopping recording: " + e.message, e)
                val callback = third as Action<*>?
                callback?.invoke()
            }
            else -> {
                // Any selector not listed above lands here and runs a LUT preload.
                val lutManager = first as LutManager
                val lutKey = second as LutKey2
                val key = lutKey.sourcePath
                val cacheKey = third as String
                try {
                    val lutData = lutManager.parseLut(lutKey)
                    if (lutData != null) {
                        val state = LutState.READY
                        // Data is cached under the caller's cache key, while the logs identify it
                        // by the LUT's source path.
                        lutManager.lutCache.put(cacheKey, lutData)
                        val logger = AppLog.logger
                        logger.tag("LutManager")
                        logger.debug("preload: \u9884\u52a0\u8f7d\u6210\u529f, key=" + key + ", size=" + lutData.lutSize)
                    } else {
                        val logger = AppLog.logger
                        logger.tag("LutManager")
                        logger.warn("preload: \u9884\u52a0\u8f7d\u5931\u8d25, key=" + key)
                    }
                } catch (e: Exception) {
                    // A thrown exception, like a null result, leaves the cache untouched and is
                    // only logged as a warning.
                    val logger = AppLog.logger
                    logger.tag("LutManager")
                    logger.warn(e, "preload: \u9884\u52a0\u8f7d\u5f02\u5e38, key=" + key)
                }
            }
        }
    }
}
