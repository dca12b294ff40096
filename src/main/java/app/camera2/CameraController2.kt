package app.camera2

import android.view.MotionEvent
import android.view.ScaleGestureDetector
import app.capture.LivePhotoRecordingOptions
import app.recording.VideoRecordingResult
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.camera.CameraApi
import com.melravel.reefcolor.camera.api.camera2.Camera2Impl
import com.melravel.reefcolor.camera.api.camerax.CameraXImpl
import com.melravel.reefcolor.camera.api.camerax.GLCameraRender
import com.melravel.reefcolor.camera.domain.usecase.ImageCaptureCallback
import com.melravel.reefcolor.camera.domain.usecase.switchFilterExecute
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The camera session the use cases share: it reaches the screen's current camera
 * (MainActivity.cameraApi) and keeps what they need across calls (zoom controller, RAW support,
 * the clip being recorded and its result).
 */
class CameraController2(val context: MainActivity) {

    var camera: CameraApi? = null
    var smoothZoomController: SmoothZoomController? = null
    var isRawSupported = false
    @JvmField
    var pendingAction: CameraRunnable = CameraRunnable {}

    val cameraApi: CameraApi?
        get() = context.cameraApi
    val settings: CameraSettings
        get() = CameraSettings.lock.getInstance()
    val countdownTimer
        get() = context.countdownTimer
    val isRecording: Boolean
        get() = cameraApi?.isRecording() == true
    // The still output of the open camera: CameraX's ImageCapture, or Camera2's JPEG reader.
    val imageCapture: Any?
        get() = when (val api = cameraApi) {
            is CameraXImpl -> api.imageCapture
            is Camera2Impl -> api.imageReader
            else -> null
        }

    /** The clip started last by startRecording or startLivePhotoRecording, and how it ended. */
    private var clipOptions: LivePhotoRecordingOptions? = null
    private var clipResult: VideoRecordingResult? = null
    private var clipProgress: ((Float) -> Unit)? = null

    val livePhotoSession = Session()
    val videoSettings = Session()
    val videoRecorder: Session?
        get() = if (cameraApi != null) livePhotoSession else null
    val previewRecorder: Session?
        get() = videoRecorder

    /** The recording state of the clip and the settings it is recorded with. */
    inner class Session {
        fun reset() {
            clipOptions = null
            clipResult = null
            clipProgress = null
        }

        // The clip's file, or with no clip since the last reset the camera's recording (a video).
        fun currentOutputFile(): File? = clipResult?.file ?: clipOptions?.outputFile ?: cameraApi?.getRecordingFile()

        fun isVideoReady(): Boolean = clipResult?.let { it.error == null && it.file?.exists() == true } ?: false

        fun resolveRotation(rotation: Int): Int = cameraApi?.correctRotation(rotation) ?: rotation

        fun toVideoRotation(rotation: Int): Int = resolveRotation(rotation)

        fun forceStop(reason: String) = cameraApi?.resetLivePhotoRecorder(reason)

        fun currentQuality(): Int = CameraSettings.getVideoQuality()
    }

    fun capture(api: CameraApi, callback: ImageCaptureCallback) = api.takeImage(callback)

    fun takePicture(imageCapture: Any, callback: ImageCaptureCallback) {
        cameraApi?.takeImage(callback)
    }

    fun isLivePhotoPreviewRecording(): Boolean = cameraApi?.isLivePhotoPreviewRecording == true

    fun startLivePhotoRecording(options: LivePhotoRecordingOptions): Boolean = startClip(options, null)

    fun startRecording(options: LivePhotoRecordingOptions, progress: (Float) -> Unit): Boolean =
        startClip(options, progress)

    private fun startClip(options: LivePhotoRecordingOptions, progress: ((Float) -> Unit)?): Boolean {
        val api = cameraApi ?: return false
        clipOptions = options
        clipResult = null
        clipProgress = progress
        return api.startLivePhotoPreviewRecording(options) { result ->
            clipResult = result
            clipProgress?.invoke(1f)
        }
    }

    /** Stops the clip and waits for its file to be finalized; true when it was written. */
    suspend fun stopLivePhotoRecording(): Boolean {
        val api = cameraApi ?: return false
        return suspendCancellableCoroutine { cont ->
            api.stopLivePhotoPreviewRecording { result ->
                clipResult = result
                if (cont.isActive) cont.resume(result.error == null && result.file != null)
            }
        }
    }

    suspend fun stopRecording() {
        stopLivePhotoRecording()
    }

    fun reset(reason: String) {
        cameraApi?.resetLivePhotoRecorder(reason)
        livePhotoSession.reset()
    }

    fun setResolution(width: Int, height: Int) {
        cameraApi?.updateVideoResolution(width, height)
    }

    fun setZoomRatioImmediate(ratio: Float) {
        smoothZoomController?.zoomAnimator?.cancel()
        cameraApi?.setZoomRatio(ratio)
    }

    /** Pinch zoom: scales the current zoom ratio within the camera's range. */
    private val zoomGestureDetector by lazy {
        ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val api = cameraApi ?: return false
                val range = api.getZoomRange()
                val zoomFeature = context.cameraDomainFacade.zoomFeature
                val ratio = (zoomFeature.zoomRatioFlow.value * detector.scaleFactor).coerceIn(range.first, range.second)
                setZoomRatioImmediate(ratio)
                zoomFeature.updateZoomFromGesture(ratio)
                return true
            }
        })
    }

    fun handleZoomTouch(event: MotionEvent): Boolean = zoomGestureDetector.onTouchEvent(event)

    suspend fun switchFilter(filterName: String, render: GLCameraRender) =
        switchFilterExecute(context.cameraDomainFacade.exposureFeature, filterName, render)

    fun release() {
        smoothZoomController?.zoomAnimator?.cancel()
        smoothZoomController = null
        camera = null
        livePhotoSession.reset()
    }
}

/** The delayed action DelayedTaskRunnable runs. */
fun interface CameraRunnable {
    fun execute()
}
