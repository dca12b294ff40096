/*
 * Implements three unrelated callbacks for the reef filter preview, chosen by caseIndex, and
 * reinterprets the generically typed fields for each case. Index 0 wraps five states in a dispose
 * effect. Index 1 is a view factory: it builds a filtered video surface, sets its frame rates from
 * the video's metadata, stores it in state, passes it with its URI to onUpdate and returns it. Any
 * other index fills in a firmware-update popup configuration. Each case casts its fields, so a
 * mismatched argument throws ClassCastException when the callback is invoked.
 */
package app.ui.callbacks

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.melravel.reefcolor.domain.usecase.FirmwareUpdateUseCase as FirmwareState
import logging.Logger
import app.util.CollectionUtils
import com.melravel.reefcolor.DeviceProfile as AlertPopConfig
import com.melravel.reefcolor.ui.reef.FilterPreviewScreenLivePhotoDispose as FilterPreviewDisposeEffect
import com.melravel.reefcolor.ui.reef.VideoFilterGLSurfaceView

class FilterPreviewLambda(
    private val state: Any?,
    private val filter: Any?,
    private val videoUri: Any?,
    private val context: Any?,
    private val onUpdate: Any?,
    private val caseIndex: Int
) : (Any?) -> Any? {
    /**
     * Builds the factory case by reordering the arguments into the primary constructor and fixing
     * caseIndex at 1.
     */
    constructor(filter: String, videoUri: String, context: Context, onUpdate: (Any?, Any?) -> Any?, state: MutableState<Any?>) :
        this(state, filter, videoUri, context, onUpdate, 1)

    override fun invoke(param: Any?): Any? {
        when (caseIndex) {
            // Here the five fields carry the five states regardless of their names, and param is
            // ignored.
            0 -> return FilterPreviewDisposeEffect(
                state as MutableState<Uri?>,
                filter as MutableState<Boolean>,
                videoUri as MutableState<Boolean>,
                context as MutableState<kotlinx.coroutines.Job?>,
                onUpdate as MutableState<androidx.media3.exoplayer.ExoPlayer?>
            )
            1 -> {
                val appContext = param as Context
                Logger.shared.debug("VideoFilterGLSurfaceView factory called")

                val glSurfaceView = VideoFilterGLSurfaceView(appContext, filter as String)
                val safeVideoUri = videoUri as String

                glSurfaceView.renderer.videoUri = safeVideoUri
                val safeContext = context as Context

                // Every branch parses the string the same way, so any scheme yields the same Uri.
                val videoUriObj = if (safeVideoUri.startsWith("content://")) {
                    Uri.parse(safeVideoUri)
                } else if (safeVideoUri.startsWith("//media/picker/")) {
                    Uri.parse(safeVideoUri)
                } else {
                    Uri.parse(safeVideoUri)
                }

                var isHighFrameRate = false
                var originalFrameRate = 0.0f

                // A failed metadata read leaves isHighFrameRate false, which sends the view down
                // the fixed 30 fps path below.
                try {
                    val videoInfo = CollectionUtils.readVideoInfo(safeContext, videoUriObj)
                    originalFrameRate = videoInfo.frameRate
                    Logger.shared.tag("HighFrameRateVideoHelper")
                    Logger.shared.debug("isHighFrameRateVideo frame rate: ${originalFrameRate}fps")
                    isHighFrameRate = originalFrameRate > 60.0f
                } catch (e: Exception) {
                    Logger.shared.tag("HighFrameRateVideoHelper")
                    Logger.shared.error(e, "Error checking frame rate: ${e.message}")
                }

                if (isHighFrameRate) {
                    Logger.shared.tag("VideoPlaybackOptimizer")
                    Logger.shared.debug("Detected high frame rate video, applying optimizations")

                    try {
                        // Metadata is read a second time, and this read's width, height and rate
                        // are what configure the view.
                        val videoInfo = CollectionUtils.readVideoInfo(safeContext, videoUriObj)
                        val width = videoInfo.width
                        val height = videoInfo.height
                        val sourceFrameRate = videoInfo.frameRate

                        Logger.shared.tag("HighFrameRateVideoHelper")
                        Logger.shared.debug("Video info: ${width}x${height}, ${sourceFrameRate}fps")

                        glSurfaceView.setVideoSize(width, height)
                        glSurfaceView.setVideoFrameRate(sourceFrameRate)

                        // Rendering is capped at 60 fps and never drops below 30 fps
                        val renderFrameRate = when {
                            // This branch follows a first read above 60 fps, so the result is
                            // normally 60: both 120 and 90 give 60, and only a different second
                            // read such as 45 would pass through unchanged.
                            sourceFrameRate > 80.0f -> 60.0f
                            sourceFrameRate > 60.0f -> 60.0f
                            sourceFrameRate > 30.0f -> sourceFrameRate
                            else -> 30.0f
                        }

                        glSurfaceView.setMaxRenderFrameRate(renderFrameRate)
                        glSurfaceView.queueEvent(ViewRunnable(glSurfaceView, 1))

                        Logger.shared.tag("HighFrameRateVideoHelper")
                        Logger.shared.debug("Configured for high frame rate: original=${sourceFrameRate}fps, render=${renderFrameRate}fps")
                    } catch (e: Exception) {
                        Logger.shared.tag("HighFrameRateVideoHelper")
                        Logger.shared.error(e, "Error configuring high frame rate video: ${e.message}")
                        // Any error while configuring sets both the source rate and the render cap
                        // to 30 fps.
                        glSurfaceView.setVideoFrameRate(30.0f)
                        glSurfaceView.setMaxRenderFrameRate(30.0f)
                    }
                } else {
                    // Videos at or below 60 fps get a source rate and render cap of 30 whatever
                    // their measured rate, so a 50 fps clip is treated as 30.
                    glSurfaceView.setVideoFrameRate(30.0f)
                    glSurfaceView.setMaxRenderFrameRate(30.0f)

                    glSurfaceView.queueEvent(ViewRunnable(glSurfaceView, 1))
                }

                (state as MutableState<Any?>).value = glSurfaceView
                (onUpdate as (Any?, Any?) -> Any?).invoke(glSurfaceView, safeVideoUri)

                Logger.shared.debug("VideoFilterGLSurfaceView created and configured")
                return glSurfaceView
            }
            else -> {
                val pair = param as AlertPopConfig
                // A null name or address becomes an empty string instead of null.
                pair.name = state as String? ?: ""
                pair.address = filter as String? ?: ""
                val pair2 = videoUri as Activity
                // The activity passed in as videoUri supplies the tag and label from its string
                // resources.
                pair.tag = pair2.getString(2131951708)
                pair.label = pair2.getString(2131952334)
                pair.primaryKey = ComposeCallback2(context as FirmwareState, onUpdate as BluetoothDevice, 9, pair2)
                // Cancel only logs; the popup's dismiss callback resets the state and resumes the
                // queue.
                pair.secondaryKey = { _: Any? -> Logger.shared.debug("User cancelled firmware update") }
                return Unit
            }
        }
    }
}
