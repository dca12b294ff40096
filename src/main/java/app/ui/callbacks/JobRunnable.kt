/*
 * Runs one deferred job chosen by an integer selector and casts four untyped arguments to the
 * types its branch expects. The jobs cover recovering the video player, timing out a device
 * version query, CameraX capture callbacks and surface-processor setup, media preload errors,
 * parameter updates, guide steps, asynchronous LUT parsing, and the full video processing
 * pipeline, which takes any selector without its own branch. The LUT constructor puts the key,
 * callback list and cache key into value, other and extra and fixes selector 13. The other
 * secondary constructor swaps extra and value.
 */
package app.ui.callbacks

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.util.Log
import android.view.View
import androidx.camera.camera2.adapter.CameraUseCaseAdapter
import androidx.camera.camera2.adapter.CaptureResultAdapter
import androidx.camera.camera2.impl.CameraCallbackMap
import androidx.camera.camera2.impl.CAMERAX_TAG_BUNDLE
import androidx.camera.camera2.pipe.RequestMetadata
import androidx.camera.core.impl.CameraCaptureResult
import androidx.camera.core.DynamicRange
import androidx.camera.core.ImageCapture
import androidx.camera.core.impl.CameraCaptureCallback
import androidx.camera.core.impl.CameraCaptureFailure
import androidx.camera.core.processing.DefaultSurfaceProcessor
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.preload.BasePreloadManager
import androidx.media3.exoplayer.source.preload.PreloadException
import app.bridge.ActionDispatcher
import app.effect.engine.LoadCallback
import app.effect.engine.LutKey2
import app.logging.AppLog
import app.render.PreloadStatusControl
import app.video.VideoColorPreProcessor
import app.video.VideoProcessor
import com.melravel.reefcolor.filter.LutManager
import com.melravel.reefcolor.ui.DeferredRunnable
import com.melravel.reefcolor.ui.DeviceActionFunction
import com.melravel.reefcolor.ui.MainViewModel
import com.melravel.reefcolor.ui.NewbieGuideView
import com.melravel.reefcolor.ui.ZoomFillLightControlParams
import com.melravel.reefcolor.ui.guide.GuideStep
import com.melravel.reefcolor.ui.reef.PhotoEditorActivity
import com.melravel.reefcolor.ui.reef.VideoFilterGLSurfaceView
import com.melravel.reefcolor.utils.DeviceOtaManager
import java.util.concurrent.Executor
import kotlin.jvm.internal.Ref

/**
 * Deferred task; [selector] chooses which piece of work [run] performs with the four arguments.
 */
class JobRunnable(
    val owner: Any?,
    val value: Any?,
    val other: Any?,
    val extra: Any?,
    val selector: Int,
) : Runnable {

    /** Parses a LUT off the caller's thread and notifies [callbacks] on failure. */
    constructor(
        lutManager: LutManager?,
        lutKey: LutKey2?,
        key: String?,
        callbacks: ArrayList<LoadCallback>?,
    ) : this(lutManager, lutKey, callbacks, key, 13)

    /**
     * The second parameter becomes extra and the third becomes value, so two Strings passed in
     * order land in the slots opposite their position.
     */
    constructor(
        owner: Any?,
        extra: String?,
        value: String?,
        other: Any?,
        selector: Int,
    ) : this(owner, value, other, extra, selector)

    /** The capture config id CameraX tags on a request, or -1 when it has none. */
    private fun captureConfigId(metadata: RequestMetadata): Int =
        metadata.get(CAMERAX_TAG_BUNDLE)?.getTag("CAPTURE_CONFIG_ID_KEY") as? Int ?: -1

    override fun run() {
        when (selector) {
            0 -> {
                val player = value as ExoPlayer
                val surfaceView = other as VideoFilterGLSurfaceView
                val videoPath = extra as String
                val activity = owner as PhotoEditorActivity
                // Only a live editor is touched: the old player is released and a new one is built
                // on the same surface and path, and a failure in either is logged rather than
                // thrown.
                if (!activity.isReleased) {
                    try {
                        player.release()
                        activity.initVideoPlayer(surfaceView, videoPath)
                    } catch (e: Exception) {
                        val logger = AppLog.logger
                        logger.tag("VideoPlayer")
                        logger.error("Failed to recover from decoder error: " + e.message)
                    }
                }
            }
            1 -> {
                val done = owner as Ref.BooleanRef
                val dispatcher = value as ActionDispatcher
                val otaManager = other as DeviceOtaManager
                val queryKey = extra as String
                // The flag is checked and set before any cleanup, so the timeout acts at most once
                // and ActionRunnable selector 1 skips its write once such a flag is true.
                if (!done.element) {
                    done.element = true
                    Log.d("DeviceOtaManager", "WS version query timeout")
                    val pending = DeviceOtaManager.queryingAddresses
                    // The pending set is static and shared, so removal happens under its own lock.
                    synchronized(pending) {
                        pending.remove(queryKey)
                    }
                    // The caller receives the failure only after the key has left the pending set,
                    // and only then is the device disconnected.
                    dispatcher.onFailure("\u67e5\u8be2\u8d85\u65f6")
                    otaManager.disconnect()
                }
            }
            // Selectors 2 to 10 each unpack the four slots into a single call, and their casts fix
            // which slot must hold which type.
            2 -> CameraCallbackMap.l(owner as CameraUseCaseAdapter.CaptureCallbackContainer, value as CameraCaptureSession, other as CaptureRequest, extra as TotalCaptureResult)
            3 -> (owner as CameraCaptureCallback).onCaptureCompleted(captureConfigId(other as RequestMetadata), extra as CameraCaptureResult)
            4 -> CameraCallbackMap.e(owner as CameraUseCaseAdapter.CaptureCallbackContainer, value as CameraCaptureSession, other as CaptureRequest, extra as CaptureFailure)
            5 -> (owner as CameraCaptureCallback).onCaptureFailed(captureConfigId(other as RequestMetadata), extra as CameraCaptureFailure)
            6 -> (owner as ImageCapture).takePicture(value as ImageCapture.OutputFileOptions, other as Executor, extra as ImageCapture.OnImageSavedCallback)
            7 -> DefaultSurfaceProcessor.d(owner as DefaultSurfaceProcessor, value as DynamicRange, other as Map<*, *>, extra as CallbackToFutureAdapter.Completer<*>)
            8 -> DualSurfaceProcessor.h(owner as DualSurfaceProcessor, value as DynamicRange, other as Map<*, *>, extra as CallbackToFutureAdapter.Completer<*>)
            9 -> BasePreloadManager.i(owner as BasePreloadManager<*>, value as MediaItem, other as PreloadStatusControl, extra as PreloadException)
            10 -> BasePreloadManager.j(owner as BasePreloadManager<*>, value as MediaSource, other as PreloadStatusControl, extra as PreloadException)
            11 -> {
                // updateParams takes extra before value, matching the order of the secondary
                // constructor's parameters.
                MainViewModel.updateParams(owner as MainViewModel, extra as String, value as String, other as ZoomFillLightControlParams)
            }
            12 -> {
                val step = value as GuideStep
                val anchor = other as View
                val guideView = owner as NewbieGuideView
                // The step is shown first, and the follow-up is posted to the view's queue, so it
                // runs on a later pass of the view's thread after showStep has returned.
                guideView.showStep(step, anchor)
                guideView.post(DeferredRunnable(extra as DeviceActionFunction, 2))
            }
            13 -> {
                val lutManager = owner as LutManager
                val lutKey = value as LutKey2
                val cacheKey = extra as String
                val callbacks = other as ArrayList<LoadCallback>
                try {
                    // Nothing else happens here on success; only an exception from parseLutAsync
                    // triggers the cleanup below.
                    lutManager.parseLutAsync(lutKey, cacheKey, callbacks)
                } catch (e: Exception) {
                    val logger = AppLog.logger
                    logger.tag("LutManager")
                    logger.error(e, "requestLut: \u89e3\u6790\u4efb\u52a1\u5f02\u5e38, key=" + lutKey.sourcePath)
                    // Both maps are cleared under the parsingKeys lock, so the cache key is
                    // gone from both before any callback runs.
                    synchronized(lutManager.parsingKeys) {
                        lutManager.parsingKeys.remove(cacheKey)
                        lutManager.parsingFutures.remove(cacheKey)
                    }
                    // Every waiting caller gets a null result so none of them hangs
                    synchronized(callbacks) {
                        for (callback in callbacks) {
                            // The list stays locked for the whole loop, so code that modifies it
                            // under the same lock cannot change it mid-iteration.
                            callback.onResult(null)
                        }
                    }
                }
            }
            else -> {
                val outputPath = extra as String
                val renderConfig = value as String
                val preProcessor = other as VideoColorPreProcessor
                val processor = owner as VideoProcessor
                try {
                    val inputPath = processor.inputPath
                    // Each init step returns false on failure, and the first false logs its stage
                    // and skips the rest, so processing starts only when media info, OpenGL,
                    // codecs and renders all succeed.
                    if (!processor.initMediaInfo(inputPath)) {
                        Log.e("VideoProcessor2", "Failed to initialize media info")
                    } else {
                        processor.prepareSource(inputPath)
                        if (!processor.initOpenGl()) {
                            Log.e("VideoProcessor2", "Failed to initialize OpenGL")
                        } else if (!processor.initCodecs(inputPath)) {
                            Log.e("VideoProcessor2", "Failed to initialize codecs")
                        } else if (!processor.initRenders(renderConfig)) {
                            Log.e("VideoProcessor2", "Failed to initialize renders")
                        } else {
                            // Processing runs in a fixed order of start, frames, then finish, and
                            // the same pre-processor is passed to the last two steps.
                            processor.startProcessing(inputPath)
                            processor.processFrames(outputPath, preProcessor)
                            processor.finishProcessing(preProcessor)
                        }
                    }
                } catch (e: Exception) {
                    // Exceptions are logged and not rethrown, so the caller of run never sees a
                    // processing failure.
                    Log.e("VideoProcessor2", "Error in main video processing", e)
                } finally {
                    // release is called on every exit path, including a failed init step and a
                    // thrown exception.
                    processor.release()
                }
            }
        }
    }
}
