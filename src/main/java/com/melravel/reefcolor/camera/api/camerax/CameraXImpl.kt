/*
 * Adapts CameraX to CameraApi. bindPreview unbinds everything, then binds a preview, a still
 * capture in photo mode or a VideoCapture in video mode, and a filter CameraEffect to the activity
 * lifecycle. Exposure, focus, white balance, torch and flash edits are written into a shared
 * CaptureRequestStateManager and pushed with applyCaptureRequest; each bind gives that manager the
 * new camera control and lens facing. Full videos use a CameraX Recording behind a 4K floor check
 * and audio focus, while Live Photo clips go through a MuxerVideoRecorder fed with GL textures.
 * Flags initialized, videoModeEnabled, recordingActive and livePhotoPreviewRecording gate rebinds,
 * restarts and new recordings.
 */
package com.melravel.reefcolor.camera.api.camerax

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.RggbChannelVector
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaRecorder
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Rational
import android.util.Size
import android.view.Surface
import androidx.camera.camera2.interop.Camera2CameraControl
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.camera2.interop.Camera2Interop
import androidx.camera.camera2.interop.CaptureRequestOptions
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraSelector
import androidx.camera.core.DisplayOrientedMeteringPointFactory
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.MeteringPoint
import androidx.camera.core.MeteringPointFactory
import androidx.camera.core.MirrorMode
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.ViewPort
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.extensions.ExtensionMode
import androidx.camera.extensions.ExtensionsManager
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.core.content.ContextCompat
import app.callbacks.ActionDispatcher as CameraAction
import app.bridge.ActionDispatcher
import app.camera.ActionRunnable
import app.camera.AudioFocusListener
import app.camera.BindPreviewTask
import app.camera.CameraSwitchTask
import app.camera.CameraValueSupplier
import app.camera.CaptureRequestStateManager
import app.camera.CaptureResultCallback
import app.camera.ExposureResultListener
import app.camera.FocusLockTask
import app.camera.FocusResultListener
import app.camera.StateObserver
import app.camera.VideoRecordConsumer
import app.camera2.CameraSettings
import app.capability.DeviceCapability
import app.capture.LivePhotoRecordingOptions
import app.device.MediaImageUtils
import app.device.MmkvHolder
import app.dispatch.CallbackTask
import app.layout.ProviderFactory
import app.logging.RenderRegistry
import com.melravel.reefcolor.camera.CameraApi
import app.recording.CameraReadyListener
import app.recording.CameraSwitchedListener
import app.recording.CaptureResultListener
import app.recording.ColorTemperatureMapper
import app.recording.FocusDistanceListener
import app.recording.MuxerVideoRecorder
import app.recording.PreviewOutput
import app.recording.VideoRecordListener
import app.recording.VideoRecordingResult
import app.storage.StorageDirs
import app.ui.callbacks.FilterRegistry
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.MainActivityCallback
import com.melravel.reefcolor.MainActivityCallbacks2
import com.melravel.reefcolor.camera.CameraApi.FlashMode
import com.melravel.reefcolor.camera.domain.usecase.BitmapCaptureCallback
import com.melravel.reefcolor.camera.domain.usecase.ImageCaptureCallback
import com.melravel.reefcolor.utils.analytics.TaiCameraAnalytics
import java.io.File
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import image.ImageConverter

/**
 * activity and lifecycleOwner have the same MainActivity type but play different roles: activity
 * supplies system services, the display and the main executor, while lifecycleOwner scopes every
 * bindToLifecycle call and the camera-state observer, so the bound use cases stop with that
 * lifecycle.
 */
class CameraXImpl(
    val activity: MainActivity,
    val lifecycleOwner: MainActivity,
    val cameraSettings: CameraSettings,
) : CameraApi {

    /**
     * Keeps the persisted setting in step with videoModeEnabled, which starts false, so binds are
     * photo-mode binds until setVideoMode(true) is called.
     */
    init {
        // 默认视频模式为关闭
        cameraSettings.videoMode = false
    }

    /**
     * Parsed from the text of cameraInfo.toString(). If that text contains no id=<digits>, the first
     * id with the current lens facing is returned, or "0" if none matches. The result is null only
     * when no camera is bound.
     */
    override val cameraId: String?
        get() {
            val cameraInfo = camera?.cameraInfo
            val cameraInfoString = cameraInfo?.toString()
            if (cameraInfoString != null) {
                try {
                    // Only the first id=<digits> in the text is used; an exception here is logged
                    // and handled like a missing match.
                    val idMatch = Regex("id=(\\d+)").find(cameraInfoString)
                    if (idMatch != null) {
                        return idMatch.groupValues[1]
                    }
                } catch (e: Exception) {
                    MediaImageUtils.logError("提取相机ID时出错: ${e.message}")
                }
                return findCameraIdByLensFacing(lensFacing) ?: "0"
            }
            return null
        }

    /**
     * release sets this to null, and setVideoMode skips rebinding while it is null.
     * setPhotoRatioType dereferences it with !!, so it must already hold a provider when that
     * method is called.
     */
    var cameraProvider: ProcessCameraProvider? = null
    var previewUseCase: Preview? = null
    /**
     * Null while video mode is bound; takeImage then answers its callback with null at once.
     */
    var imageCapture: ImageCapture? = null
    /**
     * Non-null only after a video-mode bind; startRecording throws an IOException without it, and
     * hasVideoCapture reports whether it is present.
     */
    var videoCapture: VideoCapture<Recorder>? = null
    /**
     * The running CameraX Recording; pause, resume and stop act on it, and while it is non-null
     * startLivePhotoPreviewRecording refuses to start.
     */
    var independentRecording: Recording? = null
    var independentRecordingPaused = false
    /**
     * Set once stopRecording has asked the Recording to stop, and cleared by onRecordingFinalized
     * or by a failed stop, so repeated stop calls and release do not stop the same Recording
     * again.
     */
    var independentRecordingStopping = false
    var isPauseTriggered = false
    var recordingProgressCallback: ((Long) -> Unit)? = null
    /**
     * Stored by startCamera and reused by setVideoMode, setPhotoRatioType and reconnectCamera,
     * which all rebind onto the same surface.
     */
    var surfaceProvider: Preview.SurfaceProvider? = null
    /**
     * A CameraSelector lens constant; it builds the selector, is compared directly with Camera2's
     * LENS_FACING characteristic in the camera id lookups, and is copied to the state manager on
     * each bind.
     */
    var lensFacing: Int = CameraSelector.LENS_FACING_BACK
    var cameraControl: CameraControl? = null
    /**
     * Replaced on every bind and torn down by releaseVideoCaptureCameraEffect; while it is
     * non-null, takeEffectScreenshot can post to its GL thread and usesDynamicFitting returns
     * true.
     */
    var videoCaptureCameraEffect: VideoFilterCameraEffect? = null
    var camera: Camera? = null
    var glRender: GLCameraRender? = null
    /**
     * Cleared by pausePreview and release; restartPreview and switchCamera do nothing while it is
     * false, and onResume takes false as the cue to start the camera again.
     */
    var initialized: Boolean = false

    // 4K录制状态跟踪
    @Volatile
    var recordingActive: Boolean = false

    /**
     * Volatile, like recordingActive above, so a write on one thread is seen by reads on another.
     * recordingActive blocks preview restarts, resolution updates, mode rebinds and Live Photo
     * starts; this flag is true only between a successful Live Photo start and a reset, and
     * onRecordingFrame feeds the muxer only while it is set.
     */
    @Volatile
    var livePhotoPreviewRecording = false
    /**
     * Read by bindPreview to choose between ImageCapture and VideoCapture, so a change reaches the
     * camera only after a rebind.
     */
    var videoModeEnabled = false

    /**
     * Created lazily by the first Live Photo start and reused afterwards; resetLivePhotoRecorder
     * and release drop it, so the next start builds a fresh one with its listener.
     */
    var muxerVideoRecorder: MuxerVideoRecorder? = null
    /**
     * The JvmName rename keeps the generated getter from clashing with the getRecordingFile()
     * override declared below, which has the same JVM signature.
     */
    @get:JvmName("currentRecordingFile")
    var recordingFile: File? = null
    var videoRecordListener: VideoRecordListener? = null
    var mainActivityCallback: MainActivityCallback? = null
    /**
     * Looked up once at construction; requestAudioFocus and abandonAudioFocus must use this same
     * manager with the same request object.
     */
    val audioManager =
        activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    val audioFocusListener = AudioFocusListener()
    /**
     * Kept so abandonAudioFocus can hand back exactly the request that was granted; both fields
     * are reset together there.
     */
    var audioFocusRequest: AudioFocusRequest? = null
    var audioFocusHeld: Boolean = false

    // 设备方向跟踪
    var deviceRotation: Int = -1

    // Preview相关
    var lastRebindMillis: Long = 0
    val previewDebounceMillis = 200L

    // 事件监听器
    val captureResultListeners = mutableSetOf<CaptureResultListener>()
    /**
     * Both listener collections are sets, so adding the same listener twice registers it once; the
     * set-style methods below clear every earlier listener before adding the new one.
     */
    val focusDistanceListeners = mutableSetOf<FocusDistanceListener>()
    var exposureCallbackEnabled = false
    var lastCaptureResultTime = 0L
    val captureResultInterval = 100L
    var cameraReadyListener: CameraReadyListener? = null

    /**
     * Paired with livePhotoRecorder: both are set when a stop begins and cleared when its result
     * is handled, and handleLivePhotoStop compares the recorder by identity to drop results of a
     * superseded stop.
     */
    var livePhotoStopCallback: ((VideoRecordingResult) -> Unit)? = null

    var livePhotoRecorder: MuxerVideoRecorder? = null

    // 相机状态观察者
    val stateObserver = StateObserver(this, 0)

    // 相机连接管理
    var cameraDisconnected: Boolean = false
    /**
     * onResume calls reconnectCamera when cameraDisconnected is true and it did not restart the
     * camera instead. scheduleReconnect stops posting once reconnectAttempts reaches
     * maxReconnectAttempts (3), a successful reconnectCamera resets the count to 0, and each retry
     * waits reconnectDelayMillis, 2000 ms.
     */
    var reconnectAttempts: Int = 0
    val maxReconnectAttempts: Int = 3
    val reconnectDelayMillis: Long = 2000 // 2秒延迟
    /**
     * Kept so scheduleReconnect can remove a reconnect still waiting on mainHandler before posting
     * a new one; posting and removal must go through this same handler.
     */
    var pendingReconnectTask: CameraSwitchTask? = null
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    var cameraSwitchedListener: CameraSwitchedListener? = null

    // 切换状态标志
    override var switchInProgress: Boolean = false
        /**
         * The private setter limits direct writes to this class, so outside code changes the flag
         * only through setSwitchInProgress.
         */
        private set

    init {
        Handler(Looper.getMainLooper())
    }

    val cameraAction = CameraAction(this, 11)

    /**
     * Built on the first read of stateManager; the getter casts the lazily supplied value on every
     * access, so that value must be a CaptureRequestStateManager.
     */
    val stateManagerLazy = lazy(CameraValueSupplier(this, 9))
    val stateManager: CaptureRequestStateManager get() = stateManagerLazy.value as CaptureRequestStateManager

    /**
     * Its value is cast to ColorTemperatureMapper in setWhiteBalanceKelvin, where it turns a
     * Kelvin value into RGGB gains.
     */
    val colorTemperatureLazy = lazy(ProviderFactory(6))

    /**
     * Resolves a camera id and reads SENSOR_ORIENTATION from it; 90 is returned when no id is
     * found, the key is missing or any lookup throws.
     */
    override fun getSensorOrientation(): Int {
        return try {
            val cameraManager =
                activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            // cameraId is null only when no camera is bound, so the facing lookup is used only
            // before binding or after the camera is gone.
            val currentCameraId = cameraId ?: findCameraIdByLensFacing(if (isFrontFacing()) CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK)

            if (currentCameraId != null) {
                val characteristics = cameraManager.getCameraCharacteristics(currentCameraId)
                characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 90
            } else {
                90 // 默认值
            }
        } catch (e: Exception) {
            90 // 默认值
        }
    }

    override fun isFrontFacing(): Boolean = lensFacing == CameraSelector.LENS_FACING_FRONT

    /**
     * The range and current index are only logged; value is handed to CameraX unclamped, and
     * ExposureResultListener runs on the main executor when the returned future completes. Nothing
     * happens when no camera control is bound.
     */
    override fun setExposureCompensation(value: Int) {
        // 首先查询实际支持的范围（用于调试）
        val range = camera?.cameraInfo?.exposureState?.exposureCompensationRange

        // 获取当前值（用于对比）
        val currentIndex = camera?.cameraInfo?.exposureState?.exposureCompensationIndex
        Log.d("CameraX", "曝光补偿支持范围: ${range?.lower} ~ ${range?.upper}, 当前值: $currentIndex")

        cameraControl?.setExposureCompensationIndex(value)?.let { future ->
            val listener = ExposureResultListener(
                value
            )
            future.addListener(listener, ContextCompat.getMainExecutor(activity))
        }
    }

    /**
     * Returns the compensation index, not EV; 0 when no camera is bound or the read throws.
     */
    override fun getExposureCompensation(): Int {
        return try {
            camera?.cameraInfo?.exposureState?.exposureCompensationIndex ?: 0
        } catch (e: Exception) {
            Log.w("CameraX", "无法获取当前曝光补偿值: ${e.message}")
            0
        }
    }

    /**
     * Returns CameraX index limits, not EV values; without a bound camera it returns -12..12 so
     * callers still get a symmetric range.
     */
    override fun getExposureCompensationRange(): Pair<Int, Int> {
        val exposureState = camera?.cameraInfo?.exposureState
        val range = exposureState?.exposureCompensationRange

        return if (range != null) {
            val min = range.lower
            val max = range.upper
            RenderRegistry.logger.debug("CameraX: Exposure range: full[$min, $max] (UI range [-3, 3] will map to this)")
            Pair(min, max)
        } else {
            Pair(-12, 12)
        }
    }

    /**
     * Goes straight through Camera2CameraControl rather than the state manager, so the manager's
     * stored AE, AF and AWB fields are not changed here. The options release the AE and AWB locks,
     * restore continuous-picture AF with an idle trigger and auto control mode, then any running
     * tap-to-focus action is cancelled; errors are only logged.
     */
    override fun unlockExposureAndFocus() {
        try {
            cameraControl?.let { cameraControl ->
                val camera2Control = Camera2CameraControl.from(cameraControl)
                val options = CaptureRequestOptions.Builder()
                    .setCaptureRequestOption(
                        CaptureRequest.CONTROL_AE_LOCK, false
                    )
                    .setCaptureRequestOption(
                        CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                    )
                    .setCaptureRequestOption(
                        CaptureRequest.CONTROL_AF_TRIGGER,
                        CaptureRequest.CONTROL_AF_TRIGGER_IDLE
                    )
                    .setCaptureRequestOption(
                        CaptureRequest.CONTROL_AWB_LOCK, false
                    )
                    .setCaptureRequestOption(
                        CaptureRequest.CONTROL_MODE,
                        CaptureRequest.CONTROL_MODE_AUTO
                    )
                    .build()

                camera2Control.setCaptureRequestOptions(options)

                // 取消焦点和测光动作
                cameraControl.cancelFocusAndMetering()
                MediaImageUtils.logDebugWithTag("CameraX", "Exposure and focus unlocked via Camera2Interop")
            }
        } catch (e: Exception) {
            MediaImageUtils.logErrorWithTag("CameraX", "Error unlocking exposure and focus: ${e.message}")
        }
    }

    /**
     * Returns false when no camera or control is bound, when the metering point cannot be built,
     * or when starting the action throws; true only means the action was submitted, and the focus
     * outcome reaches the attached listener later.
     */
    override fun focusAndMeteringAtPoint(
        x: Float,
        y: Float,
        viewWidth: Int,
        viewHeight: Int,
        isAutoMode: Boolean,
        previewView: GLSurfaceView?,
    ): Boolean {
        val currentCamera = camera ?: return false
        val control = cameraControl ?: return false
        val point: MeteringPoint = try {
            MediaImageUtils.logDebugWithTag(
                "CameraX",
                "focusAndMeteringAtPoint: touch($x, $y) in view(${viewWidth}x${viewHeight}), lockMode=${!isAutoMode}"
            )
            // With a preview view the point is mapped through the display rotation and camera
            // info; otherwise the surface factory divides by the view size, so a touch at (540,
            // 960) in a 1080x1920 view becomes (0.5, 0.5) with no rotation applied.
            val factory: MeteringPointFactory = if (previewView != null) {
                MediaImageUtils.logDebugWithTag("CameraX", "Using DisplayOrientedMeteringPointFactory with previewView")
                DisplayOrientedMeteringPointFactory(
                    previewView.display,
                    currentCamera.cameraInfo,
                    previewView.width.toFloat(),
                    previewView.height.toFloat()
                )
            } else {
                MediaImageUtils.logDebugWithTag("CameraX", "Using SurfaceOrientedMeteringPointFactory fallback")
                SurfaceOrientedMeteringPointFactory(viewWidth.toFloat(), viewHeight.toFloat())
            }
            val createdPoint = factory.createPoint(x, y)
            MediaImageUtils.logDebugWithTag(
                "CameraX",
                "Created metering point at normalized coords: ${createdPoint.x}, ${createdPoint.y}"
            )
            createdPoint
        } catch (e: Exception) {
            MediaImageUtils.logErrorWithTag("CameraX", "Error focus and metering at point: ${e.message}")
            return false
        }
        return try {
            // Auto mode lets CameraX cancel the action after 5 s and reports through
            // FocusResultListener; lock mode uses a 1 s auto-cancel and gives FocusLockTask the
            // control and this instance, both running when the future completes.
            if (isAutoMode) {
                val action = FocusMeteringAction.Builder(point)
                    .addPoint(point, FocusMeteringAction.FLAG_AF or FocusMeteringAction.FLAG_AE)
                    .setAutoCancelDuration(5L, TimeUnit.SECONDS)
                    .build()
                control.startFocusAndMetering(action)
                    .addListener(FocusResultListener(x, y), ContextCompat.getMainExecutor(activity))
            } else {
                val action = FocusMeteringAction.Builder(point)
                    .addPoint(point, FocusMeteringAction.FLAG_AF or FocusMeteringAction.FLAG_AE)
                    .setAutoCancelDuration(1L, TimeUnit.SECONDS)
                    .build()
                control.startFocusAndMetering(action)
                    .addListener(FocusLockTask(x, y, control, this), ContextCompat.getMainExecutor(activity))
            }
            true
        } catch (e: Exception) {
            MediaImageUtils.logErrorWithTag("CameraX", "Error focus and metering at point: ${e.message}")
            false
        }
    }

    override fun logRawCaptureState() {
        Log.d("CameraX", "Raw capture enabled: false")
    }

    override fun isRawCaptureEnabled(): Boolean = false

    /**
     * Finds the first camera id whose LENS_FACING equals lensFacing and stores its
     * LENS_INFO_MINIMUM_FOCUS_DISTANCE in minFocusDistance as a side effect. Camera2 reports 0 for
     * fixed-focus lenses, so only a positive value counts as support; no matching id or a lookup
     * error gives false.
     */
    override fun supportsManualFocus(): Boolean {
        try {
            val cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val currentCameraId = cameraManager.cameraIdList.find { id ->
                val characteristics = cameraManager.getCameraCharacteristics(id)
                characteristics.get(CameraCharacteristics.LENS_FACING) == lensFacing
            } ?: return false
            val characteristics = cameraManager.getCameraCharacteristics(currentCameraId)
            val minFocus = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) ?: 0f
            minFocusDistance = minFocus
            return minFocus > 0f
        } catch (e: Exception) {
            Log.e("CameraX", "Failed to query focus distance range: ${e.message}")
        }
        return false
    }

    /**
     * manualFocusDistance uses the same units as minFocusDistance, which Camera2 gives in
     * diopters, so 0 is infinity and minFocusDistance is the nearest focus. manualFocusActive is
     * set only after a manual distance is applied without error and is cleared by
     * resetFocusToAuto.
     */
    var manualFocusDistance: Float = 0.0f
    var minFocusDistance: Float = 0.0f
    var manualFocusActive: Boolean = false

    /**
     * Needs both the local flag and afMode 0, the value of CONTROL_AF_MODE_OFF that
     * setManualFocusDistance stores; once anything rewrites afMode, manual focus is no longer
     * reported.
     */
    override fun isManualFocusSet(): Boolean = manualFocusActive && stateManager.state.afMode == 0

    /**
     * Returns false before any camera control is bound. Otherwise it clears the stored focus
     * distance, re-applies the request and zeroes the local fields, so afterwards isManualFocusSet
     * is false and getFocusDistancePercent reports 100 for distance 0.
     */
    override fun resetFocusToAuto(): Boolean {
        if (cameraControl == null) {
            return false
        }
        val sm = stateManager
        // 自动对焦模式标记
        sm.state.afMode = 256
        sm.state.focusDistance = null
        RenderRegistry.logger.debug("CaptureRequestStateManager: reset to auto focus mode")
        sm.applyCaptureRequest()
        manualFocusActive = false
        manualFocusDistance = 0f
        return true
    }

    /**
     * Re-queries support on each call, which also refreshes minFocusDistance, then maps the stored
     * distance inversely: with minFocusDistance 10 and manualFocusDistance 7, inverse is 1 - 0.7 =
     * 0.3, giving 30; distance 0 gives 100 and the nearest distance gives 0.
     */
    override fun getFocusDistancePercent(): Int {
        if (!supportsManualFocus()) {
            return 0
        }
        val range = minFocusDistance - 0f
        if (range <= 0f) {
            return 0
        }
        val normalizedDistance = manualFocusDistance.coerceIn(0f, minFocusDistance)
        val inverse = 1f - ((normalizedDistance - 0f) / range)
        return (inverse * 100f).roundToInt().coerceIn(0, 100)
    }

    /**
     * Inverse of getFocusDistancePercent: percent is clamped to 0..100, then 100 maps to distance
     * 0 and 0 to minFocusDistance; percent 30 with minFocusDistance 10 gives normalized 0.7 and
     * distance 7.0. Returns true once support is confirmed; an exception while applying is only
     * logged and leaves the local fields unchanged.
     */
    override fun setManualFocusDistance(percent: Int): Boolean {
        if (!supportsManualFocus()) {
            MediaImageUtils.logWarningWithTag("CameraX", "Manual focus is not supported by current lens")
            return false
        }
        val clampedPercent = percent.coerceIn(0, 100)
        val normalized = 1f - (clampedPercent / 100f)
        val distanceMeters = 0f + (minFocusDistance - 0f) * normalized
        try {
            val clampedDistance = distanceMeters.coerceIn(0f, minFocusDistance)
            val sm = stateManager
            sm.state.afMode = CaptureRequest.CONTROL_AF_MODE_OFF
            val focusDistance = clampedDistance.coerceAtLeast(0f)
            sm.state.focusDistance = focusDistance
            RenderRegistry.logger.debug("CaptureRequestStateManager: set manual focus distance=$focusDistance")
            sm.applyCaptureRequest()
            manualFocusDistance = clampedDistance
            manualFocusActive = true
        } catch (e: Exception) {
            Log.e("CameraX", "设置手动对焦距离失败: ${e.message}")
        }
        return true
    }

    override fun isRecording(): Boolean = recordingActive

    /**
     * Stores the reported degrees for getDeviceRotationDegrees and retargets only the
     * VideoCapture; preview and still-capture rotation are not touched here.
     */
    override fun onDeviceRotation(rotation: Int) {
        deviceRotation = rotation
        MediaImageUtils.logDebugWithTag("CameraX", "Device rotation updated to: $rotation degrees")
        updateVideoTargetRotation(videoCapture)
    }

    /**
     * Skipped while recording or before initialization; otherwise the restart work is posted to
     * the main looper, so it runs after the current main-thread message even when called from the
     * main thread.
     */
    override fun restartPreview() {
        if (recordingActive) {
            Log.w("CameraX", "[PREVIEW_RESTART] 录制中跳过预览重启")
            return
        }
        if (!initialized) {
            Log.w("CameraX", "相机未初始化，无法重启预览")
            return
        }
        val currentHandler = Handler(Looper.getMainLooper())
        currentHandler.post(CallbackTask(9, this, currentHandler))
    }

    override fun updateVideoResolution(width: Int, height: Int) {
        try {
            if (recordingActive) {
                MediaImageUtils.logWarningWithTag("CameraX", "Ignore video resolution update while recording: ${width}x${height}")
                return
            }
            MediaImageUtils.logDebugWithTag("CameraX", "Video resolution updated to ${width}x${height}")
        } catch (e: Exception) {
            MediaImageUtils.logErrorWithTag("CameraX", "Error updating video resolution: ${e.message}")
        }
    }

    /**
     * Re-applies the request only when the torch state actually changes.
     */
    override fun setTorchEnabled(enabled: Boolean) {
        val sm = stateManager
        if (sm.state.isTorchOn != enabled) {
            sm.state.isTorchOn = enabled
            RenderRegistry.logger.debug("CaptureRequestStateManager: 设置手电筒模式 $enabled")
            sm.applyCaptureRequest()
        }
    }

    override fun isTorchOn(): Boolean = stateManager.state.isTorchOn

    /**
     * The mode flags, the state manager and the GL renderer are updated first, even when the
     * rebind below is skipped, so a later bind still picks up the new mode.
     */
    override fun setVideoMode(isVideo: Boolean) {
        val modeChanged = videoModeEnabled != isVideo
        videoModeEnabled = isVideo
        cameraSettings.videoMode = isVideo
        // 同步到状态管理器
        val sm = stateManager
        if (sm.state.isVideoMode != isVideo) {
            sm.state.isVideoMode = isVideo
            RenderRegistry.logger.debug("CaptureRequestStateManager: 切换视频模式: $isVideo")
            sm.applyCaptureRequest()
        }
        // 通知GL渲染器切换视频模式
        glRender?.setVideoMode(isVideo)

        // A rebind happens only on a real mode change and not during a recording, since
        // bindPreview unbinds every use case, the VideoCapture included.
        if (!modeChanged || recordingActive) {
            MediaImageUtils.logDebugWithTag(
                "CameraX",
                "setVideoMode skipped: isVideo=$isVideo modeChanged=$modeChanged isRecording=$recordingActive videoCaptureReady=${videoCapture != null}"
            )
            return
        }

        // Without initialization, a stored provider or a surface there is nothing to rebind; the
        // next bind reads videoModeEnabled anyway.
        if (!initialized || cameraProvider == null || surfaceProvider == null) {
            MediaImageUtils.logWarningWithTag(
                "CameraX",
                "setVideoMode rebind skipped: initialized=$initialized provider=${cameraProvider != null} surface=${surfaceProvider != null}"
            )
            return
        }

        MediaImageUtils.logDebugWithTag("CameraX", "setVideoMode rebind start: isVideo=$isVideo")
        // Rebinding swaps ImageCapture for VideoCapture or back, because bindPreview chooses its
        // use cases from videoModeEnabled.
        bindPreview(cameraProvider!!, surfaceProvider!!, buildCameraSelector())
        MediaImageUtils.logDebugWithTag(
            "CameraX",
            "setVideoMode rebind end: isVideo=$isVideo videoCaptureReady=${videoCapture != null}"
        )
    }

    /**
     * Falls back to 1..10 when no camera is bound, the zoom LiveData has no value yet, or the read
     * throws.
     */
    override fun getZoomRange(): Pair<Float, Float> {
        return try {
            val currentCamera = camera ?: return Pair(1f, 10f)
            val zoomState = currentCamera.cameraInfo.zoomState.value
            if (zoomState != null) {
                Pair(zoomState.minZoomRatio, zoomState.maxZoomRatio)
            } else {
                Pair(1f, 10f)
            }
        } catch (e: Exception) {
            MediaImageUtils.logErrorWithTag("CameraX", "Error getting zoom range: ${e.message}")
            Pair(1f, 10f)
        }
    }

    /**
     * Clamps to the current zoom limits, so 15 with a range of 1..8 becomes 8; it does nothing
     * until a camera and a zoom state exist.
     */
    override fun setZoomRatio(ratio: Float) {
        try {
            val currentCamera = camera ?: return
            val zoomState = currentCamera.cameraInfo.zoomState.value ?: return
            val clampedRatio = ratio.coerceIn(zoomState.minZoomRatio, zoomState.maxZoomRatio)
            currentCamera.cameraControl.setZoomRatio(clampedRatio)
        } catch (e: Exception) {
            MediaImageUtils.logErrorWithTag("CameraX", "Error setting zoom ratio: ${e.message}")
        }
    }

    /**
     * Reads SENSOR_INFO_SENSITIVITY_RANGE through Camera2 interop; 100..3200 is returned when the
     * camera or the key is unavailable or the read throws.
     */
    override fun getIsoRange(): Pair<Int, Int> {
        return try {
            val cameraInfo = camera?.cameraInfo ?: return Pair(100, 3200)
            val camera2Info = Camera2CameraInfo.from(cameraInfo)
            val isoRange = camera2Info.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)
            if (isoRange != null) {
                Pair(isoRange.lower, isoRange.upper)
            } else {
                Pair(100, 3200)
            }
        } catch (e: Exception) {
            MediaImageUtils.logErrorWithTag("CameraX", "Error getting ISO range: ${e.message}")
            Pair(100, 3200)
        }
    }

    /**
     * Exposure time limits in nanoseconds from SENSOR_INFO_EXPOSURE_TIME_RANGE; the fallback 1
     * ns..1 s is used when the range cannot be read.
     */
    override fun getShutterSpeedRange(): Pair<Long, Long> {
        return try {
            val cameraInfo = camera?.cameraInfo ?: return Pair(1L, 1000000000L)
            val camera2Info = Camera2CameraInfo.from(cameraInfo)
            val exposureRange = camera2Info.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE)
            if (exposureRange != null) {
                Pair(exposureRange.lower, exposureRange.upper)
            } else {
                Pair(1L, 1000000000L)
            }
        } catch (e: Exception) {
            MediaImageUtils.logErrorWithTag("CameraX", "Error getting shutter speed range: ${e.message}")
            Pair(1L, 1000000000L)
        }
    }

    override fun getDisplayRotation(): Int {
        return getDeviceRotationDegrees()
    }

    /**
     * Returns the counter-rotation of a right angle: 90 gives 270 and 0 gives 0. Any other value,
     * such as 45, is replaced by the current device rotation, so a device at 90 again yields 270.
     */
    override fun correctRotation(rotation: Int): Int {
        if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
            return (360 - getDeviceRotationDegrees()) % 360
        }
        return (360 - rotation) % 360
    }

    override fun setSwitchInProgress(inProgress: Boolean) {
        switchInProgress = inProgress
    }

    /**
     * Turns AWB off and supplies gains from the Kelvin mapper with transform-matrix color
     * correction; all three fields are set before the single applyCaptureRequest.
     */
    override fun setWhiteBalanceKelvin(kelvinTemperature: Int) {
        val sm = stateManager
        val converter = colorTemperatureLazy.value as ColorTemperatureMapper
        sm.state.awbMode = CaptureRequest.CONTROL_AWB_MODE_OFF
        sm.state.colorCorrectionGains = converter.kelvinToRggb(kelvinTemperature)
        sm.state.colorCorrectionMode = CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX
        RenderRegistry.logger.debug("CaptureRequestStateManager: 设置手动色温: ${kelvinTemperature}K")
        sm.applyCaptureRequest()
    }
    /**
     * Resets the gains to unity as well, so manual gains from setWhiteBalanceKelvin do not stay in
     * the stored state after returning to auto.
     */
    override fun setAutoWhiteBalance() {
        val sm = stateManager
        sm.state.awbMode = CaptureRequest.CONTROL_AWB_MODE_AUTO
        sm.state.colorCorrectionMode = CaptureRequest.COLOR_CORRECTION_MODE_FAST
        sm.state.colorCorrectionGains = RggbChannelVector(1.0f, 1.0f, 1.0f, 1.0f)
        RenderRegistry.logger.debug("CaptureRequestStateManager: 切换到自动白平衡")
        sm.applyCaptureRequest()
    }

    /**
     * With AE off Camera2 takes both sensitivity and exposure time from the request, so the first
     * manual ISO after auto also fills in an exposure time. A value of 0 or less returns to auto
     * and clears the shutter too.
     */
    override fun setManualIso(sensitivity: Int) {
        val sm = stateManager
        if (sensitivity > 0) {
            val wasAuto = sm.state.aeMode == CaptureRequest.CONTROL_AE_MODE_ON
            sm.state.aeMode = CaptureRequest.CONTROL_AE_MODE_OFF
            sm.state.sensitivity = sensitivity
            // Only when coming from auto without a stored time: the last used time is kept if it
            // lies within the lens range, otherwise 16,666,666 ns clamped to that range. That
            // fallback gives shutterDenominator (1E9 / 16,666,666).toInt() = 60, while a kept
            // 33,333,333 ns gives 30.
            if (sm.state.exposureTimeNs == null && wasAuto) {
                val lastExposureTime = sm.state.lastUsedExposureTimeNs
                val timeRange = sm.getExposureTimeRange()
                val fallbackExposureTime = 16_666_666L
                val newExposureTime = if (lastExposureTime != null && timeRange != null &&
                    lastExposureTime >= timeRange.lower && lastExposureTime <= timeRange.upper
                ) {
                    lastExposureTime
                } else {
                    timeRange?.clamp(fallbackExposureTime) ?: fallbackExposureTime
                }
                sm.state.exposureTimeNs = newExposureTime
                val shutterSpeed = (1E9 / newExposureTime).toInt()
                sm.videoSettings.shutterDenominator = shutterSpeed
                val source = if (sm.state.lastUsedExposureTimeNs != null) "上次" else "默认"
                RenderRegistry.logger.debug("CaptureRequestStateManager: 首次设置手动ISO: $sensitivity, 使用${source}快门: ${newExposureTime}ns (1/${shutterSpeed}s)")
            }
            RenderRegistry.logger.debug("CaptureRequestStateManager: 设置手动ISO: $sensitivity")
        } else {
            sm.state.aeMode = CaptureRequest.CONTROL_AE_MODE_ON
            sm.state.exposureTimeNs = null
            sm.state.sensitivity = null
            RenderRegistry.logger.debug("CaptureRequestStateManager: 切换到自动ISO（同时重置快门为自动）")
        }
        sm.applyCaptureRequest()
    }

    /**
     * Converts the denominator to nanoseconds, so 250 gives 4,000,000 ns, and clamps it to the
     * state manager's exposure range when one is known. A value of 0 or less returns to auto
     * exposure and clears ISO as well.
     */
    override fun setManualShutterSpeed(denominator: Int) {
        val sm = stateManager
        if (denominator > 0) {
            var exposureTimeNs = (1.0 / denominator * 1000000000L).toLong()
            val wasAuto = sm.state.aeMode == CaptureRequest.CONTROL_AE_MODE_ON
            val timeRange = sm.getExposureTimeRange()
            if (timeRange != null) {
                val clamped: Long? = timeRange.clamp(exposureTimeNs)
                if (clamped != null) {
                    exposureTimeNs = clamped
                }
            }
            sm.state.aeMode = CaptureRequest.CONTROL_AE_MODE_OFF
            sm.state.exposureTimeNs = exposureTimeNs
            // When the first manual shutter follows auto mode and no ISO is stored, an ISO must be
            // supplied because AE is now off; the last used one is reused only if it fits the
            // range of the first camera with sm.lensFacing.
            if (sm.state.sensitivity == null && wasAuto) {
                val lastIso = sm.state.lastUsedSensitivity
                val context = activity
                // 校验上次使用的 ISO 是否在当前镜头支持范围内
                var lastIsoValid = false
                if (lastIso != null) {
                    try {
                        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                        val currentCameraId = cameraManager.cameraIdList.firstOrNull { id ->
                            cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING) == sm.lensFacing
                        }
                        if (currentCameraId != null) {
                            val characteristics = cameraManager.getCameraCharacteristics(currentCameraId)
                            val isoRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)
                            lastIsoValid = isoRange != null && lastIso >= isoRange.lower && lastIso <= isoRange.upper
                        }
                    } catch (e: Exception) {
                        RenderRegistry.logger.warnWithThrowable(e, "CaptureRequestStateManager: 验证ISO值失败")
                    }
                }
                val isoValue = if (lastIsoValid) {
                    sm.state.lastUsedSensitivity!!
                } else {
                    try {
                        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                        val currentCameraId = cameraManager.cameraIdList.firstOrNull { id ->
                            cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING) == sm.lensFacing
                        }
                        val isoRange = currentCameraId?.let { id ->
                            cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)
                        }
                        // The default ISO 400 is pulled into the lens range: a range of 800..6400
                        // gives the lower bound 800, a range of 50..300 gives the midpoint 175,
                        // and otherwise 400 is used, also when no range can be read.
                        if (isoRange != null) {
                            when {
                                400 < isoRange.lower -> isoRange.lower
                                400 > isoRange.upper -> (isoRange.lower + isoRange.upper) / 2
                                else -> 400
                            }
                        } else {
                            400
                        }
                    } catch (e: Exception) {
                        RenderRegistry.logger.warnWithThrowable(e, "CaptureRequestStateManager: 获取默认ISO失败")
                        400
                    }
                }
                sm.state.sensitivity = isoValue
                sm.videoSettings.iso = isoValue
                val source = if (sm.state.lastUsedSensitivity != null) "上次" else "默认"
                RenderRegistry.logger.debug("CaptureRequestStateManager: 首次设置手动快门: 1/${denominator}s, 使用${source}ISO: $isoValue")
            }
            RenderRegistry.logger.debug("CaptureRequestStateManager: 设置手动快门: 1/${denominator}s (${exposureTimeNs}ns)")
        } else {
            sm.state.aeMode = CaptureRequest.CONTROL_AE_MODE_ON
            sm.state.exposureTimeNs = null
            sm.state.sensitivity = null
            RenderRegistry.logger.debug("CaptureRequestStateManager: 切换到自动快门（同时重置ISO为自动）")
        }
        sm.applyCaptureRequest()
    }

    /**
     * Persists the mode name under flash_status and updates the state manager, then sets
     * ImageCapture's flash mode from CameraSettings.getFlashStatus() rather than from the
     * argument. In video mode imageCapture is null and only the state manager changes; a stored
     * name that is not a FlashMode constant makes valueOf throw.
     */
    override fun setFlashMode(flashMode: FlashMode) {
        MmkvHolder.mmkv.encode("flash_status", flashMode.name)
        val sm = stateManager
        sm.state.flashMode = flashMode
        val logger = RenderRegistry.logger
        logger.debug("CaptureRequestStateManager: 设置闪光灯模式 $flashMode")
        sm.applyCaptureRequest()
        val flashModeValue = FlashMode.valueOf(CameraSettings.getFlashStatus())
        when (flashModeValue) {
            FlashMode.ON -> imageCapture?.flashMode = ImageCapture.FLASH_MODE_ON
            FlashMode.AUTO -> imageCapture?.flashMode = ImageCapture.FLASH_MODE_AUTO
            FlashMode.OFF -> imageCapture?.flashMode = ImageCapture.FLASH_MODE_OFF
        }
        logger.debug("updateFLashMode mode=$flashModeValue imageCapture=$imageCapture")
    }

    /**
     * Rebinds at once so the new ratio's resolution and viewport take effect; provider and surface
     * must already be stored, since the !! throw otherwise.
     */
    override fun setPhotoRatioType(type: Int) {
        cameraSettings.setRatioType(type)
        bindPreview(cameraProvider!!, surfaceProvider!!, buildCameraSelector())
    }

    override fun setOnCameraReadyListener(listener: CameraReadyListener) {
        this.cameraReadyListener = listener
    }

    override fun setOnCameraSwitchedListener(listener: CameraSwitchedListener) {
        this.cameraSwitchedListener = listener
    }

    override fun setOnVideoRecordListener(listener: VideoRecordListener) {
        this.videoRecordListener = listener
    }

    /**
     * Only persists the rate and re-applies the current request; frameRate itself is not handed to
     * the state manager here.
     */
    override fun setVideoFrameRate(frameRate: Int) {
        MmkvHolder.mmkv.encode("video_frame_rate", frameRate)
        val sm = stateManager
        sm.applyCaptureRequest()
        MediaImageUtils.logDebugWithTag("CameraX", "Video frame rate updated to ${frameRate}fps")
    }

    override fun setCallback(callback: MainActivityCallback?) {
        mainActivityCallback = callback
    }

    /**
     * Returns true at once while focus is held. Otherwise asks for transient exclusive media focus
     * and keeps the request for abandonAudioFocus; a denied request returns false, which
     * startRecording only logs.
     */
    fun requestAudioFocus(): Boolean {
        if (audioFocusHeld) {
            return true
        }
        val attrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
            .build()
        val request = AudioFocusRequest
            .Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
            .setAudioAttributes(attrs)
            .setOnAudioFocusChangeListener(audioFocusListener)
            .build()
        audioFocusRequest = request
        val focusResult = audioManager.requestAudioFocus(request)
        audioFocusHeld = focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        if (!audioFocusHeld) {
            MediaImageUtils.logWarningWithTag("CameraX", "Failed to acquire audio focus for recording")
        }
        return audioFocusHeld
    }

    /**
     * Does nothing unless focus is currently held, so every stop and failure path can call it.
     */
    fun abandonAudioFocus() {
        if (!audioFocusHeld) return
        audioFocusRequest?.let { request ->
            audioManager.abandonAudioFocusRequest(request)
        }
        audioFocusRequest = null
        audioFocusHeld = false
    }

    override fun addOnCaptureResultListener(listener: CaptureResultListener) {
        captureResultListeners.add(listener)
    }

    override fun removeOnCaptureResultListener(listener: CaptureResultListener) {
        captureResultListeners.remove(listener)
    }

    /**
     * Replaces all registered capture-result listeners; null just clears them.
     */
    override fun setOnCaptureResultListener(listener: CaptureResultListener?) {
        captureResultListeners.clear()
        listener?.let { captureResultListeners.add(it) }
    }

    override fun addOnFocusDistanceListener(listener: FocusDistanceListener) {
        focusDistanceListeners.add(listener)
    }

    override fun removeOnFocusDistanceListener(listener: FocusDistanceListener) {
        focusDistanceListeners.remove(listener)
    }

    /**
     * Same replace-all rule for focus-distance listeners.
     */
    override fun setOnFocusDistanceListener(listener: FocusDistanceListener?) {
        focusDistanceListeners.clear()
        listener?.let { focusDistanceListeners.add(it) }
    }

    override fun getRecordingFile(): File? = recordingFile

    /**
     * Both renderer setters write the same field; anything that is not a GLCameraRender leaves it
     * null.
     */
    override fun setPreviewRenderer(renderer: Any?) {
        glRender = renderer as? GLCameraRender
    }

    override fun setRecordingRenderer(renderer: Any?) {
        glRender = renderer as? GLCameraRender
    }

    /**
     * The preview output must also be a Preview.SurfaceProvider; onResume and reconnectCamera pass
     * glRender here, so the renderer has to be one. A CameraSwitchTask is posted to the main
     * looper first, then BindPreviewTask runs on the main executor once the provider future
     * completes.
     */
    override fun startCamera(previewOutput: PreviewOutput) {
        val viewSurfaceProvider = previewOutput as? Preview.SurfaceProvider
        if (viewSurfaceProvider == null) {
            MediaImageUtils.logErrorWithTag("CameraX", "startCamera: previewOutput is not a Preview.SurfaceProvider")
            return
        }
        surfaceProvider = viewSurfaceProvider
        Handler(Looper.getMainLooper()).post(
            CameraSwitchTask(this, 2)
        )

        val cameraProviderFuture = ProcessCameraProvider.getInstance(activity)
        cameraProviderFuture.addListener(
            BindPreviewTask(this, viewSurfaceProvider, 1),
            ContextCompat.getMainExecutor(activity)
        )
    }

    /**
     * Ignored until initialized; the switch task runs on the main executor once
     * ProcessCameraProvider is ready.
     */
    override fun switchCamera() {
        if (!initialized) {
            return
        }
        ProcessCameraProvider.getInstance(activity).addListener(
            CameraSwitchTask(this, 0),
            ContextCompat.getMainExecutor(activity)
        )
    }

    /**
     * Every rebind goes through here: it resets the renderer's transition state, unbinds and
     * releases the old effect, builds use cases for the current mode and ratio, binds them in one
     * UseCaseGroup, then restores exposure compensation and flash.
     */
    fun bindPreview(provider: ProcessCameraProvider, surfaceProvider: Preview.SurfaceProvider, cameraSelector: CameraSelector) {
        // cameraReadyListener must be a MainActivityCallbacks2; any other type makes the cast
        // below throw, and the catch at the end then abandons the whole bind.
        try {
            // 相机重绑时重置渲染器的过渡状态
            cameraReadyListener?.let { listener ->
                val render = (listener as MainActivityCallbacks2).activity.glCameraRender
                render?.let {
                    it.suppressWatermark = true
                    it.isPendingSurfaceTransition = true
                    it.framesUntilWatermarkOff = 5
                    it.lastInputTexture = 0
                    it.cachedBlurWidth = 0
                    it.cachedBlurHeight = 0
                }
            }

            // Must run before new use cases are built: it unbinds everything from the provider and
            // stops the previous effect's GL thread, so the old effect is gone before its
            // replacement exists.
            releaseVideoCaptureCameraEffect(provider, "bindPreview")

            // 根据拍照比例设置获取目标分辨率
            val ratioType = cameraSettings.photoRatioType
            val resolution = CameraSettings.getResolution(ratioType)
            val targetSize = Size(resolution.first, resolution.second)

            val previewBuilder = Preview.Builder()

            // 检查EIS设置
            val isStabilizationEnabled = videoModeEnabled && MmkvHolder.mmkv.decodeBool(
                "key_enable_camera_x_stabilization",
                false
            )

            // Video mode caps the preview with fitPreviewSize, so a 3000x4000 target becomes
            // 1920x1080, while photo mode asks for the full ratio size.
            val previewTargetSize = if (videoModeEnabled) fitPreviewSize(targetSize) else targetSize
            if (videoModeEnabled) {
                // The selector prefers 16:9 and takes the closest size above the target, or below
                // when none is higher.
                val previewResolutionSelector = ResolutionSelector.Builder()
                    .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
                    .setResolutionStrategy(
                        ResolutionStrategy(
                            previewTargetSize,
                            ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER
                        )
                    )
                    .build()
                previewBuilder.setResolutionSelector(previewResolutionSelector)
                MediaImageUtils.logDebugWithTag(
                    "CameraX",
                    "Video preview resolution selector target=${previewTargetSize.width}x${previewTargetSize.height}, videoQuality=${CameraSettings.getVideoQuality()}, fallbackRule=${ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER}"
                )
            } else {
                previewBuilder.setTargetResolution(previewTargetSize)
            }

            // 如果EIS开启，设置预览稳定化
            if (isStabilizationEnabled) {
                // Stabilization needs both video mode and the stored switch, so photo binds do not
                // turn it on.
                previewBuilder.setPreviewStabilizationEnabled(true)
                MediaImageUtils.logDebugWithTag("CameraX", "Preview stabilization enabled via CameraX builder")
            }

            MediaImageUtils.logDebugWithTag("CameraX", "=== CAMERA BIND PREVIEW === ")
            MediaImageUtils.logDebugWithTag("CameraX", "画幅比例类型: $ratioType")
            // With the lower-then-higher rule CameraX picks the closest size at or under 5000x5000
            // and takes a larger one only when none is lower.
            val maxRatioResolution = Size(5000, 5000)
            val resolutionSelector = ResolutionSelector.Builder()
                .setResolutionStrategy(
                    ResolutionStrategy(
                        maxRatioResolution,
                        ResolutionStrategy.FALLBACK_RULE_CLOSEST_LOWER_THEN_HIGHER
                    )
                ).build()
            // A stored capture_mode of 1 becomes capture mode 0 and any other value, including the
            // default 0, becomes 1; in CameraX 0 maximizes quality and 1 minimizes latency.
            val captureModeValue = if (MmkvHolder.mmkv.getInt("capture_mode", 0) == 1) 0 else 1
            MediaImageUtils.logDebugWithTag("CameraX", "ImageCapture captureMode ${captureModeValue}")
            imageCapture = if (videoModeEnabled) {
                MediaImageUtils.logDebugWithTag("CameraX", "Video mode binding: skip ImageCapture to prioritize preview resolution")
                null
            } else {
                // The builder gets the resolved output format and capture mode;
                // FilterRegistry.showBorders then picks the 5000x5000 selector, otherwise
                // ImageCapture targets the same ratio size as the preview.
                val imageCaptureBuilder =
                    ImageCapture.Builder()
                        .setOutputFormat(resolveOutputFormat(provider, cameraSelector))
                        .setCaptureMode(captureModeValue)
                Camera2Interop.Extender<ImageCapture>(imageCaptureBuilder)
                // 根据设备支持情况决定使用ResolutionSelector还是targetResolution
                if (FilterRegistry.showBorders) {
                    // 支持高分辨率时使用ResolutionSelector获取最大尺寸
                    imageCaptureBuilder.setResolutionSelector(resolutionSelector)
                } else {
                    // 不支持高分辨率时使用targetResolution作为备选方案
                    imageCaptureBuilder.setTargetResolution(targetSize)
                }
                imageCaptureBuilder.build()
            }
            MediaImageUtils.logDebugWithTag("CameraX", "=== END CAMERA BIND PREVIEW ===")

            val extender = Camera2Interop.Extender<Preview>(previewBuilder)

            // 根据EIS开关配置稳定模式
            if (isStabilizationEnabled) {
                MediaImageUtils.logDebugWithTag("CameraX", "Skip preview CaptureRequest stabilization because CameraX preview stabilization is enabled")
            } else {
                // When CameraX stabilization is on no Camera2 option is set, so the two are not
                // combined; otherwise the preview explicitly asks for stabilization off.
                extender.setCaptureRequestOption(
                    CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                    CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF
                )
                MediaImageUtils.logDebugWithTag("CameraX", "EIS 电子防抖未启用")
            }

            // 添加捕获结果监听
            extender.setSessionCaptureCallback(
                CaptureResultCallback(this)
            )

            // The preview carries CaptureResultCallback for its session results and draws into the
            // stored surface provider.
            previewUseCase = previewBuilder.build().apply {
                setSurfaceProvider(surfaceProvider)
            }

            val shouldUsePreview = true
            MediaImageUtils.logDebugWithTag(
                "CameraX",
                "CameraEffect decision: shouldUsePreview=$shouldUsePreview} isVideoMode=$videoModeEnabled needsSpecialCapture=${DeviceCapability.needsSpecialCapture()}"
            )

            // 根据视频模式绑定 VideoCapture
            videoCapture = if (videoModeEnabled) createVideoCapture() else null
            // A new filter effect is built on every bind, photo mode included, and goes into the
            // group with the use cases.
            videoCaptureCameraEffect = createVideoFilterEffect()

            // The viewport ratio comes from the same ratio size, so a 3000x4000 size gives 3:4;
            // coerceAtLeast(1) keeps a zero size from producing a zero denominator.
            val resolutionParts = CameraSettings.getResolution(cameraSettings.photoRatioType)
            val ratioWidth = resolutionParts.first.coerceAtLeast(1)
            val ratioHeight = resolutionParts.second.coerceAtLeast(1)
            val aspectRatio = Rational(ratioWidth, ratioHeight)
            // A null display gives ROTATION_0, the same value used when the query throws.
            val rotation = try {
                activity.display?.rotation ?: Surface.ROTATION_0
            } catch (e: Exception) {
                MediaImageUtils.logWarningWithTag("CameraX", "Failed to get device surface rotation, fallback ROTATION_0: ${e.message}")
                Surface.ROTATION_0
            }

            // FILL_CENTER crops every use case in the group to the same centered field of view
            // with this aspect ratio.
            val viewport = ViewPort.Builder(aspectRatio, rotation)
                .setScaleType(ViewPort.FILL_CENTER)
                .build()

            // The group is bound in one bindToLifecycle call, whose returned Camera supplies the
            // control and info every later call uses.
            val useCaseGroup = UseCaseGroup.Builder()
                .setViewPort(viewport)
                .addUseCase(previewUseCase!!)
                .apply {
                    // 特殊设备（HDR/RAW/48MP）使用独立拍摄，不绑定CameraEffect
                    if (!DeviceCapability.needsSpecialCapture()) {
                        // On devices that need special capture, ImageCapture stays out of the
                        // group and is bound on its own below, so the group's effect does not
                        // reach it.
                        imageCapture?.let { addUseCase(it) }
                    }
                    videoCapture?.let { addUseCase(it) }
                    videoCaptureCameraEffect?.let { addEffect(it) }
                }
                .build()

            // 绑定用例到相机生命周期
            camera = provider.bindToLifecycle(lifecycleOwner, cameraSelector, useCaseGroup)

            val useCasesInfo =
                "Bind use case: CameraEffect preview + ${if (videoCapture != null) "VideoCapture" else "ImageCapture"}${if (DeviceCapability.needsSpecialCapture()) " (ImageCapture without CameraEffect for RAW/HDR/48MP)" else ""}"
            MediaImageUtils.logDebugWithTag("CameraX", useCasesInfo)

            // 特殊设备（HDR/RAW/48MP）单独绑定 imageCapture，不使用 CameraEffect
            if (DeviceCapability.needsSpecialCapture() && imageCapture != null) {
                // The second bind adds ImageCapture to the same lifecycle and selector and
                // replaces camera with the returned instance.
                camera = provider.bindToLifecycle(lifecycleOwner, cameraSelector, imageCapture!!)
                MediaImageUtils.logDebugWithTag("CameraX", "ImageCapture bound separately without CameraEffect for RAW/HDR/48MP")
            }
            cameraControl = camera?.cameraControl

            // 更新状态管理器的相机控制引用
            val sm = stateManager
            // The state manager gets the new control and facing before any applyCaptureRequest
            // below, such as the one inside setFlashMode.
            sm.cameraControl = cameraControl
            sm.lensFacing = lensFacing

            logStreamConfig()
            // stateObserver is registered on the new camera's state LiveData, scoped to
            // lifecycleOwner.
            camera?.cameraInfo?.cameraState?.observe(lifecycleOwner, stateObserver)

            if (camera != null) {
                // setupCamera runs only when binding produced a camera.
                cameraReadyListener?.setupCamera()
            }

            // 恢复曝光补偿和闪光灯状态
            val savedRatioA = cameraSettings.ratioA
            // A nonzero saved ratioA is reapplied as the exposure compensation index; 0 is
            // skipped.
            if (savedRatioA > 0 || savedRatioA < 0) {
                setExposureCompensation(savedRatioA)
            }
            val savedFlash = CameraSettings.getFlashStatus()
            // An unknown saved name falls back to OFF here.
            val flashMode = runCatching { FlashMode.valueOf(savedFlash) }.getOrDefault(FlashMode.OFF)
            setFlashMode(flashMode)
        } catch (e: Exception) {
            // Fields assigned before the failure keep their new values, and if the failure came
            // after the release call the old use cases are already unbound.
            Log.e("CameraX", "Error binding preview", e)
        }
    }

    /**
     * Returns a landscape-ordered size capped by the longest edge: a longest edge of 1920 or more
     * gives 1920x1080, 1440 gives 1280x720, and 960x720 comes back as 960x720.
     */
    fun fitPreviewSize(maxSize: Size): Size {
        CameraSettings.getVideoQuality()
        val width = max(maxSize.width, maxSize.height)
        return when {
            width >= 1920 -> Size(1920, 1080)
            width >= 1280 -> Size(1280, 720)
            else -> Size(max(maxSize.width, maxSize.height), min(maxSize.width, maxSize.height))
        }
    }

    /**
     * Builds the VideoCapture for the stored quality: 4K asks for UHD with a fallback rule
     * anchored at FHD, anything else tries FHD, HD and SD in order; the size CameraX actually
     * negotiates is checked later by startRecording.
     */
    fun createVideoCapture(): VideoCapture<Recorder> {
        // 从设置获取用户选择的画质
        val videoQuality = CameraSettings.getVideoQuality()
        // videoQuality 1 is the 4K setting, as is4K shows; requestedQuality is logged for
        // comparison with what startRecording later measures.
        val requestedQuality = if (videoQuality == 1) Quality.UHD else Quality.FHD

        val qualitySelector = if (videoQuality == 1) {
            // 4K模式：优先选择4K，不支持则按 FHD 回退
            QualitySelector.from(
                requestedQuality,
                FallbackStrategy.lowerQualityOrHigherThan(Quality.FHD)
            )
        } else {
            // 1080P模式：优先选择1080P，不支持则降级到720P或480P
            QualitySelector.fromOrderedList(
                listOf(Quality.FHD, Quality.HD, Quality.SD),
                FallbackStrategy.lowerQualityThan(Quality.FHD)
            )
        }

        val is4K = videoQuality == 1
        MediaImageUtils.logDebugWithTag(
            "CameraX",
            "VideoCapture quality selector requested=$requestedQuality, videoQuality=$videoQuality, is4K=$is4K"
        )

        val recorder = Recorder.Builder()
            .setQualitySelector(qualitySelector)
            .build()
        val videoCaptureBuilder = VideoCapture.Builder(recorder)
        // Front-camera recordings are mirrored; back-camera ones are not.
        videoCaptureBuilder.setMirrorMode(MirrorMode.MIRROR_MODE_ON_FRONT_ONLY)
        // 和 Preview 共用同一个 EIS 开关
        val isStabilizationEnabled =
            MmkvHolder.mmkv.decodeBool("key_enable_camera_x_stabilization", false)
        if (isStabilizationEnabled) {
            videoCaptureBuilder.setVideoStabilizationEnabled(true)
            MediaImageUtils.logDebugWithTag(
                "CameraX",
                "VideoCapture stabilization enabled via CameraX builder"
            )
        }
        val videoCapture = videoCaptureBuilder.build()
        // The target rotation is set before the use case is bound and refreshed again by
        // onDeviceRotation and startRecording.
        updateVideoTargetRotation(videoCapture)
        return videoCapture
    }

    /**
     * Each call creates a new effect with its own processor and GL thread; every
     * CameraValueSupplier gets this instance and a distinct index.
     */
    fun createVideoFilterEffect(): VideoFilterCameraEffect {
        return VideoFilterCameraEffect(
            activity,
            CameraValueSupplier(this, 0),
            CameraValueSupplier(this, 1),
            CameraValueSupplier(this, 2),
            CameraValueSupplier(this, 3),
            CameraValueSupplier(this, 4),
            CameraValueSupplier(this, 5),
            CameraValueSupplier(this, 6),
            CameraValueSupplier(this, 7),
            CameraValueSupplier(this, 8)
        )
    }

    /**
     * Plain JPEG unless the device needs special capture, runs Android 14 or later, and the bound
     * camera lists JPEG Ultra HDR among its output formats; Ultra HDR output needs Android 14, so
     * the SDK check comes before the capability query.
     */
    fun resolveOutputFormat(
        provider: ProcessCameraProvider,
        cameraSelector: CameraSelector
    ): Int {
        if (!DeviceCapability.needsSpecialCapture()) {
            return ImageCapture.OUTPUT_FORMAT_JPEG
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            MediaImageUtils.logDebugWithTag("CameraX", "当前系统低于 Android 14，HDR 拍照回退到普通 JPEG")
            return ImageCapture.OUTPUT_FORMAT_JPEG
        }
        return try {
            val cameraInfo = provider.getCameraInfo(cameraSelector)
            val capabilities = ImageCapture.getImageCaptureCapabilities(cameraInfo)
            if (capabilities.supportedOutputFormats.contains(ImageCapture.OUTPUT_FORMAT_JPEG_ULTRA_HDR)) {
                MediaImageUtils.logDebugWithTag("CameraX", "当前 CameraX 相机支持 Ultra HDR，使用 JPEG_R 输出")
                ImageCapture.OUTPUT_FORMAT_JPEG_ULTRA_HDR
            } else {
                MediaImageUtils.logDebugWithTag("CameraX", "当前 CameraX 相机不支持 Ultra HDR，回退到普通 JPEG")
                ImageCapture.OUTPUT_FORMAT_JPEG
            }
        } catch (e: Exception) {
            MediaImageUtils.logWarningWithTag("CameraX", "查询 Ultra HDR 能力失败，回退到普通 JPEG: ${e.message}")
            ImageCapture.OUTPUT_FORMAT_JPEG
        }
    }

    /**
     * Maps degrees to a Surface rotation constant, so 270 gives ROTATION_270 and anything other
     * than 90, 180 or 270 becomes ROTATION_0; a null use case is ignored.
     */
    fun updateVideoTargetRotation(videoCapture: VideoCapture<*>?) {
        val rotation = getDeviceRotationDegrees()
        val surfaceRotation = when (rotation) {
            90 -> Surface.ROTATION_90
            180 -> Surface.ROTATION_180
            270 -> Surface.ROTATION_270
            else -> Surface.ROTATION_0
        }

        videoCapture?.targetRotation = surfaceRotation
        MediaImageUtils.logDebugWithTag("CameraX", "Updated VideoCapture targetRotation=$surfaceRotation")
    }

    /**
     * 开始视频录制
     */
    override fun startRecording() {
        // Starts a CameraX recording into a file: it checks that a VideoCapture is bound, checks
        // the negotiated size in 4K mode, then asks for audio focus and starts with audio,
        // throwing IOException on any failure.
        val logger = RenderRegistry.logger
        logger.setTag("CameraX")
        logger.debug("startRecording called - isRecording=${recordingActive}, muxerVideoRecorder=false")
        // A second start while active is ignored without an error.
        if (recordingActive) {
            MediaImageUtils.logDebugWithTag("CameraX", "Already recording, ignoring start request")
            return
        }

        MediaImageUtils.logDebugWithTag("CameraX", "CameraEffect recording mode enabled, start VideoCapture recording")
        val videoCapture = videoCapture
        // In photo mode no VideoCapture is bound: the listener is told first, then an IOException
        // is thrown, so callers must catch it.
        if (videoCapture == null) {
            val errmsg = "4K recorder is unavailable: VideoCapture use case is not bound"
            MediaImageUtils.logErrorWithTag("CameraX", errmsg)
            videoRecordListener?.onVideoRecordingError(errmsg)
            throw IOException(errmsg)
        }

        // The 4K floor check runs only when 4K is selected. The size comes from the bound crop
        // rect, then the full bound resolution, then the largest MediaRecorder size of the first
        // camera with this facing, and stays unknown otherwise.
        if (CameraSettings.getVideoQuality() == 1) {
            val boundResolutionInfo = this.videoCapture?.resolutionInfo

            val boundResult = if (boundResolutionInfo != null) {
                // 以 UseCase 绑定结果作为录制底线
                val cropRect = boundResolutionInfo.cropRect
                val boundSize = if (!cropRect.isEmpty) Size(cropRect.width(), cropRect.height()) else null
                val sourceSize = boundSize ?: boundResolutionInfo.resolution
                BoundRecordingResult(
                    boundRecordingQualityOf(sourceSize),
                    sourceSize,
                    if (!cropRect.isEmpty) "usecase_crop_rect" else "usecase_resolution"
                )
            } else {
                // UseCase 未提供绑定结果时，退回目标相机能力查询
                val fallbackSize: Size? = try {
                    val cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                    // CameraSelector and Camera2 facing constants are mapped explicitly before
                    // matching LENS_FACING.
                    val targetFacing = if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                        CameraCharacteristics.LENS_FACING_FRONT
                    } else {
                        CameraCharacteristics.LENS_FACING_BACK
                    }

                    val targetCameraId = cameraManager.cameraIdList.firstOrNull { id ->
                        val characteristics = cameraManager.getCameraCharacteristics(id)
                        characteristics.get(CameraCharacteristics.LENS_FACING) == targetFacing
                    }

                    if (targetCameraId == null) {
                        null
                    } else {
                        val characteristics = cameraManager.getCameraCharacteristics(targetCameraId)
                        val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                        val mediaRecorderSizes = map?.getOutputSizes(MediaRecorder::class.java)
                        // Sizes are compared by pixel count, so the largest area wins regardless
                        // of orientation.
                        mediaRecorderSizes?.maxByOrNull { it.width * it.height }
                    }
                } catch (e: Exception) {
                    MediaImageUtils.logWarningWithTag("CameraX", "Failed to resolve recorder capability size: ${e.message}")
                    null
                }

                if (fallbackSize != null) {
                    BoundRecordingResult(
                        boundRecordingQualityOf(fallbackSize),
                        fallbackSize,
                        "camera_capability"
                    )
                } else {
                    BoundRecordingResult(
                        BoundRecordingQuality.UNKNOWN,
                        null,
                        "unknown"
                    )
                }
            }

            // -1 marks an unknown dimension in the log and analytics strings.
            val width = boundResult.size?.width ?: -1
            val height = boundResult.size?.height ?: -1
            MediaImageUtils.logDebugWithTag(
                "CameraX",
                "4K recording floor check: quality=${boundResult.quality}, size=${width}x${height}, source=${boundResult.source}"
            )

            // Outcomes by longest edge: 3840x2160 records as asked; 1920x1080 records as 1080p
            // after an analytics event; 1280x720 reports an error and throws before the output
            // file or audio focus is touched; an unknown size records unchecked.
            when (boundResult.quality) {
                BoundRecordingQuality.UHD -> {
                    // 已达到目标画质
                }
                BoundRecordingQuality.FHD -> {
                    val downgradedSize = "${boundResult.size?.width ?: -1}x${boundResult.size?.height ?: -1}"
                    trackUnsupported4k(downgradedSize)
                    MediaImageUtils.logWarningWithTag(
                        "CameraX",
                        "4K recording fallback to 1080P silently: size=${downgradedSize}, source=${boundResult.source}"
                    )
                }
                BoundRecordingQuality.HD,
                BoundRecordingQuality.SD -> {
                    val downgradedSize = "${boundResult.size?.width ?: -1}x${boundResult.size?.height ?: -1}"
                    trackUnsupported4k(downgradedSize)
                    val errientity = "4K recording error because negotiated quality is below 1080P"
                    MediaImageUtils.logErrorWithTag(
                        "CameraX",
                        "$errientity, negotiatedSize=${downgradedSize}, source=${boundResult.source}"
                    )
                    videoRecordListener?.onVideoRecordingError(errientity)
                    throw IOException(errientity)
                }
                BoundRecordingQuality.UNKNOWN -> {
                    MediaImageUtils.logWarningWithTag(
                        "CameraX",
                        "4K recording floor check skipped because bound resolution is unknown"
                    )
                }
            }
        }

        // Rotation is refreshed right before start so the recording uses the latest device
        // orientation.
        updateVideoTargetRotation(videoCapture)

        // The result of StorageDirs.getFilterDir is used directly as the output file; only when it
        // is null does a timestamped VIDEO_ file in filesDir take its place.
        val baseDir = StorageDirs.getFilterDir(CameraSettings.getCurrentFilterName()) ?: File(activity.filesDir, "VIDEO_${System.currentTimeMillis()}.mp4")
        val outputFile = baseDir
        // recordingFile is set before the start attempt, and the failure path below does not clear
        // it.
        recordingFile = outputFile

        // 设置输出
        val outputOptions = FileOutputOptions.Builder(outputFile).build()

        try {
            // 独立 4K 录制请求音频焦点
            val focusGranted = requestAudioFocus()
            // A denied audio focus request is only logged; recording still starts.
            if (!focusGranted) {
                MediaImageUtils.logWarningWithTag(
                    "CameraX",
                    "Failed to acquire audio focus for independent 4K recording"
                )
            }

            // 使用 withAudioEnabled() 启用音频，必须在 RECORD_AUDIO 权限授予后调用。
            val recording: Recording =
                videoCapture.output.prepareRecording(activity, outputOptions)
                    .withAudioEnabled()
                    .start(
                        ContextCompat.getMainExecutor(activity),
                        VideoRecordConsumer(0, this, outputFile)::accept
                    )
            // Recording events arrive on the main executor at a VideoRecordConsumer given this
            // instance and the output file; the Recording is stored so pause, resume and stop can
            // reach it.
            independentRecording = recording
        } catch (e: Exception) {
            // 录制启动失败，清理引用并通知错误
            independentRecording = null
            // Every recording flag and the audio focus are reset so a later start is not blocked,
            // then the failure is reported and rethrown with its cause.
            recordingActive = false
            independentRecordingPaused = false
            independentRecordingStopping = false
            abandonAudioFocus()
            val errormsg = "Failed to start independent 4K recording: ${e.message}"
            MediaImageUtils.logErrorWithThrowable("CameraX", errormsg, e)
            videoRecordListener?.onVideoRecordingError(errormsg)
            throw IOException(errormsg, e)
        }
    }

    /**
     * Runs the screenshot on the effect's GL thread; without an effect the callback is not invoked
     * and only a warning is logged.
     */
    override fun takeEffectScreenshot(callback: BitmapCaptureCallback) {
        val effect = videoCaptureCameraEffect
        if (effect != null) {
            val processor = effect.processor
            processor.glHandler.post(CallbackTask(13, processor, callback))
            return
        }
        MediaImageUtils.logWarningWithTag("CameraX", "takeEffectScreenshot failed: videoCaptureCameraEffect is null")
    }

    /**
     * Only a CameraX Recording can be paused; the paused flag changes only when pause() returns
     * without throwing.
     */
    override fun pauseRecording(): Boolean {
        val logger = RenderRegistry.logger
        logger.setTag("CameraX")
        logger.debug("pauseRecording called - isRecording=${recordingActive}, muxerVideoRecorder=false")
        val currentRecording = independentRecording
        if (currentRecording != null) {
            return try {
                currentRecording.pause()
                independentRecordingPaused = true
                true
            } catch (e: Exception) {
                RenderRegistry.logger.errorWithThrowable(e, "Failed to pause independent 4K recording")
                false
            }
        }
        logger.info("Cannot pause: isRecording=${recordingActive}, muxerVideoRecorder=false")
        return false
    }

    /**
     * Mirrors pauseRecording: false without a Recording or when resume() throws.
     */
    override fun resumeRecording(): Boolean {
        val logger = RenderRegistry.logger
        logger.setTag("CameraX")
        logger.debug("resumeRecording called - isRecording=${recordingActive}, muxerVideoRecorder=false")
        val currentRecording = independentRecording
        if (currentRecording != null) {
            return try {
                currentRecording.resume()
                independentRecordingPaused = false
                true
            } catch (e: Exception) {
                RenderRegistry.logger.errorWithThrowable(e, "Failed to resume independent 4K recording")
                false
            }
        }
        logger.info("Cannot resume: isRecording=${recordingActive}, muxerVideoRecorder=false")
        return false
    }

    /**
     * A leftover paused flag does not count once the Recording reference is gone.
     */
    override fun isRecordingPaused(): Boolean = independentRecording != null && independentRecordingPaused

    override fun hasVideoCapture(): Boolean = videoCapture != null

    override fun setAutoExposure(enabled: Boolean) {
        exposureCallbackEnabled = enabled
    }

    /**
     * True once a Live Photo muxer exists, even when it is not recording.
     */
    fun shouldUseNativeVideoConsumer(): Boolean = muxerVideoRecorder != null

    /**
     * True while a filter effect is held, in photo and video binds alike.
     */
    fun useSharedCameraUseCase(): Boolean = videoCaptureCameraEffect != null

    // Finalize ends the stop that stopRecording requested and gives back the audio focus.
    fun onRecordingFinalized() {
        independentRecordingStopping = false
        abandonAudioFocus()
    }

    /**
     * 执行拍照
     *
     * 根据闪光灯设置配置拍照参数，并在拍照完成后触发回调
     */
    override fun takeImage(callback: ImageCaptureCallback) {
        // Without an ImageCapture, as in video mode, the callback gets null immediately.
        val capture = imageCapture ?: run {
            callback.invoke(null)
            return
        }

        MediaImageUtils.logDebugWithTag("CameraX", "Photo capture  === TAKE IMAGE START ===")
        MediaImageUtils.logDebugWithTag("CameraX", "当前画幅比例: ${cameraSettings.photoRatioType}")

        // 检查当前闪光灯设置，在拍摄时临时启用闪光灯参数
        val currentFlashMode = try {
            FlashMode.valueOf(CameraSettings.getFlashStatus())
        } catch (e: Exception) {
            FlashMode.OFF
        }

        // 在拍摄过程中临时设置闪光灯参数，如果不是OFF模式则设置
        val shouldRestoreFlash = currentFlashMode != FlashMode.OFF
        // For any mode other than OFF the state manager is marked as capturing for flash before
        // takePicture, and restoreFlashModeIfNeeded clears that mark on success and on error
        // alike.
        if (shouldRestoreFlash) {
            MediaImageUtils.logDebugWithTag("CameraX", "拍照过程中临时启用闪光灯参数: $currentFlashMode")
            // 设置闪光灯状态并标记为拍摄中
            val sm = stateManager
            sm.state.flashMode = currentFlashMode
            sm.state.isCapturingForFlash = true
            RenderRegistry.logger.debug("CaptureRequestStateManager: 为拍摄设置闪光灯模式: $currentFlashMode，标记为拍摄过程中")
            sm.applyCaptureRequest()
        }

        MediaImageUtils.logDebugWithTag("CameraX", "Photo capture takePicture")
        // 记录拍摄开始时间
        lastCaptureMillis = System.currentTimeMillis()

        capture.takePicture(
            ContextCompat.getMainExecutor(activity),
            object : ImageCapture.OnImageCapturedCallback() {
                override fun onCaptureSuccess(image: ImageProxy) {
                    // The image is converted before close(), since an ImageProxy's buffers cannot
                    // be read once it is closed.
                    callback.invoke(ImageConverter.toCameraImage(image))
                    image.close()
                    restoreFlashModeIfNeeded()
                }

                override fun onError(exception: ImageCaptureException) {
                    callback.invoke(null)
                    restoreFlashModeIfNeeded()
                }

                private fun restoreFlashModeIfNeeded() {
                    if (!shouldRestoreFlash) return
                    val sm = stateManager
                    sm.state.isCapturingForFlash = false
                    sm.applyCaptureRequest()
                }
            }
        )
    }

    /**
     * 释放资源
     */
    override fun release() {
        // Stops an active recording first, then stops the Recording directly unless a stop is
        // already pending, so a pending stop is not repeated. Unbinding and effect teardown go
        // through releaseVideoCaptureCameraEffect, and clearing initialized lets onResume start
        // the camera again. An exception skips the remaining steps and is only logged.
        try {
            if (recordingActive) {
                stopRecording()
            }
            independentRecording?.let {
                if (!independentRecordingStopping) {
                    it.stop()
                    independentRecording = null
                }
            }
            independentRecordingPaused = false
            videoCapture = null
            releaseVideoCaptureCameraEffect(cameraProvider, "releaseCamera")
            muxerVideoRecorder?.stopAndRelease()
            muxerVideoRecorder = null
            livePhotoPreviewRecording = false
            livePhotoStopCallback = null
            cameraProvider = null
            MediaImageUtils.logDebugWithTag("CameraX", "Recording timer stop delegated to GPUVideoRecorder")
            initialized = false
            Log.d("CameraX", "Camera released")
        } catch (e: Exception) {
            Log.e("CameraX", "Error releasing camera", e)
        }
    }

    /**
     * 暂停相机
     */
    override fun pausePreview() {
        // Does nothing before a provider exists. Unbinds all use cases and tears down the effect,
        // clears initialized so onResume restarts the camera, and stops the renderer's health
        // check.
        val provider = cameraProvider ?: return
        try {
            releaseVideoCaptureCameraEffect(provider, "pauseCamera")
            initialized = false
            glRender?.let {
                Log.d("GLCameraRender", "GLCameraRender paused - stopping health check")
                it.healthCheck.stop()
            }
            Log.d("CameraX", "Camera paused")
        } catch (e: Exception) {
            Log.e("CameraX", "Error pausing camera", e)
        }
    }

    /**
     * 恢复相机
     */
    override fun onResume() {
        // A restart needs both a cleared initialized flag and a known renderer; only when that
        // branch is not taken does a disconnected camera trigger reconnectCamera, so a restart
        // leaves cameraDisconnected as it was.
        if (!initialized && glRender != null) {
            startCamera(glRender!!)
            glRender?.let {
                Log.d("GLCameraRender", "GLCameraRender resumed - restarting health check")
                it.healthCheck.start()
            }
            Log.d("CameraX", "Camera resumed")
        } else if (cameraDisconnected) {
            Log.d("CameraX", "检测到相机断开状态，尝试重新连接")
            reconnectCamera()
        }
    }

    /**
     * 检查是否支持
     */
    override fun isSupported(): Boolean {
        return true
    }

    /**
     * Quality tiers that boundRecordingQualityOf assigns from a size's longest edge; UNKNOWN is
     * used when no size could be found.
     */
    enum class BoundRecordingQuality {
        UHD,
        FHD,
        HD,
        SD,
        UNKNOWN
    }

    companion object {
        /**
         * Log tag shared by the recording, Live Photo and effect-release paths.
         */
        private const val videoCaptureSystem = "CameraX"
        /**
         * Lives in the companion, so the capture time that takeImage writes is shared by every
         * instance.
         */
        var lastCaptureMillis = 0L

        /**
         * Uses the longest edge so portrait and landscape sizes rank the same: 3840x2160 and
         * 2160x3840 are UHD, 1920x1080 is FHD, 1440x1080 is HD, and 720x480 is SD.
         */
        fun boundRecordingQualityOf(size: Size): BoundRecordingQuality {
            val longestEdge = max(size.width, size.height)
            return when {
                longestEdge >= 2160 -> BoundRecordingQuality.UHD
                longestEdge >= 1920 -> BoundRecordingQuality.FHD
                longestEdge >= 1280 -> BoundRecordingQuality.HD
                else -> BoundRecordingQuality.SD
            }
        }

        /**
         * 处理 Live Photo 预览录制的停止结果，忽略过期录制器的回调。
         */
        fun handleLivePhotoStop(
            cameraX: CameraXImpl,
            expectedRecorder: MuxerVideoRecorder,
            recordingResult: VideoRecordingResult,
        ) {
            // A result from a recorder that a newer stop or a reset has replaced is dropped.
            if (cameraX.livePhotoRecorder !== expectedRecorder) {
                MediaImageUtils.logWarningWithTag(videoCaptureSystem, "Ignore stale Live Photo stop callback")
                return
            }

            // The fields are cleared before the callback runs, so the state is already clean when
            // it does; exceptions from the callback are caught and logged.
            val callback = cameraX.livePhotoStopCallback
            cameraX.livePhotoStopCallback = null
            cameraX.livePhotoRecorder = null
            callback?.let { cb ->
                runCatching { cb(recordingResult) }.onFailure { error ->
                    MediaImageUtils.logErrorWithThrowable(
                        videoCaptureSystem,
                        "Live Photo stop callback failed: ${error.message}",
                        error
                    )
                }
            }
        }
    }

    /**
     * Every caller also unbinds all use cases, even when there is no effect to release. The field
     * is cleared before teardown, and the processor's released flag prevents a second teardown of
     * the same processor.
     */
    fun releaseVideoCaptureCameraEffect(
        cameraProvider: ProcessCameraProvider?,
        reason: String,
    ) {
        cameraProvider?.unbindAll()
        val effect = videoCaptureCameraEffect
        videoCaptureCameraEffect = null
        effect?.let {
            MediaImageUtils.logDebugWithTag(videoCaptureSystem, "releaseVideoCaptureCameraEffect: reason=$reason")
        }
        if (effect != null) {
            val processor = effect.processor
            if (!processor.released) {
                processor.released = true
                processor.log(
                    "release start: hasInput=${processor.input != null}, outputCount=${processor.outputs.size}, glThreadAlive=${processor.glThread.isAlive}"
                )
                // 在 GL 线程上执行释放，并等待其完成
                val latch = CountDownLatch(1)
                // The release work must run on the GL thread: it runs inline when already there,
                // since waiting on itself would block, and is otherwise posted and awaited for up
                // to 1500 ms. When the thread is dead or the post fails, nothing waits.
                val releaseTask = CallbackTask(12, processor, latch)
                val glThread = processor.glThread
                if (Thread.currentThread() === glThread) {
                    releaseTask.run()
                } else if (glThread.isAlive) {
                    if (processor.glHandler.post(releaseTask)) {
                        // An interrupted wait counts as not released and only logs a warning.
                        val released = runCatching { latch.await(1500L, TimeUnit.MILLISECONDS) }.getOrDefault(false)
                        if (!released) {
                            MediaImageUtils.logWarningWithTag(
                                "VideoFilterCameraEffect",
                                "CameraEffect release timed out while waiting for GL thread"
                            )
                        }
                    } else {
                        MediaImageUtils.logWarningWithTag(
                            "VideoFilterCameraEffect",
                            "CameraEffect release post failed because GL thread is unavailable"
                        )
                        latch.countDown()
                    }
                } else {
                    latch.countDown()
                }
                // After the release task the coroutine scope and executor are stopped and the
                // looper quits safely, letting already queued messages run first; the thread is
                // then joined for up to 1500 ms, so a caller can block about 3 s in the worst
                // case.
                processor.scope.cancel()
                processor.executor.shutdown()
                processor.glThread.quitSafely()
                val finishedThread = processor.glThread
                if (Thread.currentThread() !== finishedThread) {
                    val joinFailure = runCatching { finishedThread.join(1500L) }.exceptionOrNull()
                    if (joinFailure != null) {
                        MediaImageUtils.logWarningWithTag(
                            "VideoFilterCameraEffect",
                            "Failed to join CameraEffect GL thread: ${joinFailure.message}"
                        )
                    }
                }
                processor.log("release end")
            }
        }
    }

    /**
     * True when any available range contains 60, such as [30, 60] or [60, 60]; [15, 30] does not,
     * and a null list or a failure gives false.
     */
    override fun supports60Fps(): Boolean {
        return try {
            val ranges = stateManager.findAvailableFpsRanges()
            if (ranges != null) {
                ranges.any { range ->
                    range.lower.toInt() <= 60 && range.upper.toInt() >= 60
                }
            } else {
                false
            }
        } catch (e: Exception) {
            MediaImageUtils.logErrorWithTag("CameraX", "Failed to query available FPS ranges: ${e.message}")
            false
        }
    }

    /**
     * Returns the first id in cameraIdList order whose LENS_FACING matches, so with several
     * cameras on one side later ones are not chosen; null on no match or any error.
     */
    fun findCameraIdByLensFacing(lensFacing: Int): String? {
        return try {
            val cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager

            for (id in cameraManager.cameraIdList) {
                val characteristics = cameraManager.getCameraCharacteristics(id)
                val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
                if (facing != null && facing == lensFacing) {
                    return id
                }
            }
            null
        } catch (e: Exception) {
            MediaImageUtils.logErrorWithTag("CameraX", "Error finding camera ID: ${e.message}")
            null
        }
    }
    /**
     * 获取设备当前旋转角度（度）
     * 优先使用已记录的设备方向，降级到 display 旋转
     */
    fun getDeviceRotationDegrees(): Int {
        // deviceRotation starts at -1, so until onDeviceRotation reports a value of 0 or more the
        // display rotation is used.
        if (deviceRotation >= 0) {
            return deviceRotation
        }

        // 降级方案：使用 Context 获取显示旋转
        return try {
            // Display rotation constants are translated to degrees; unexpected values and failures
            // give 0.
            val rotation = activity.display.rotation
            val degrees = when (rotation) {
                Surface.ROTATION_0 -> 0
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> 0
            }
            MediaImageUtils.logDebugWithTag("CameraX", "Device rotation from context.display: $degrees")
            degrees
        } catch (e: Exception) {
            MediaImageUtils.logErrorWithTag("CameraX", "Failed to get device rotation, defaulting to 0: ${e.message}")
            0
        }
    }

    fun buildCameraSelector(): CameraSelector {
        return CameraSelector.Builder()
            .requireLensFacing(lensFacing)
            .build()
    }

    /**
     * In video mode the base selector is always used. Devices needing special capture get the HDR
     * extension whenever it is available, while other devices also need image-analysis support for
     * it; any failure falls back to the base selector.
     */
    fun selectCameraSelector(extensionsManager: ExtensionsManager): CameraSelector {
        val baseSelector = buildCameraSelector()

        // 录制模式下禁止启用 HDR 扩展
        if (videoModeEnabled) {
            Log.d("CameraX", "Video mode active, skip HDR extension and use base camera selector.")
            return baseSelector
        }

        // 检查设备是否需要特殊处理（HDR/RAW/48MP）
        if (DeviceCapability.needsSpecialCapture()) {
            Log.d("CameraX", "强制开启 HDR 模式")
            try {
                if (extensionsManager.isExtensionAvailable(
                        baseSelector,
                        ExtensionMode.HDR
                    )
                ) {
                    Log.d("CameraX", "HDR extension is available, enabling HDR.")
                    return extensionsManager.getExtensionEnabledCameraSelector(
                        baseSelector,
                        ExtensionMode.HDR
                    )
                } else {
                    Log.w("CameraX", "HDR extension not available on this device, using base selector.")
                    return baseSelector
                }
            } catch (e: Exception) {
                Log.w("CameraX", "Failed to enable HDR extension", e)
                return baseSelector
            }
        }

        // 普通手机默认 HDR
        try {
            if (extensionsManager.isExtensionAvailable(
                    baseSelector,
                    ExtensionMode.HDR
                ) && extensionsManager.isImageAnalysisSupported(
                    baseSelector,
                    ExtensionMode.HDR
                )
            ) {
                Log.d("CameraX", "Using HDR extension.")
                return extensionsManager.getExtensionEnabledCameraSelector(
                    baseSelector,
                    ExtensionMode.HDR
                )
            } else {
                Log.d("CameraX", "Using base camera selector.")
                return baseSelector
            }
        } catch (e: Exception) {
            Log.w("CameraX", "HDR not supported or failed to load extension", e)
            Log.d("CameraX", "Using base camera selector.")
            return baseSelector
        }
    }

    /**
     * 安排相机重连任务
     */
    fun scheduleReconnect() {
        // Stops posting once the attempt count reaches the maximum; a pending task is removed
        // first, so at most one reconnect waits on mainHandler.
        if (reconnectAttempts >= maxReconnectAttempts) {
            Log.e("CameraX", "达到最大重连尝试次数($maxReconnectAttempts)，停止重连")
            return
        }

        // 取消之前的重连任务
        pendingReconnectTask?.let { task ->
            mainHandler.removeCallbacks(task)
        }

        // 安排新的重连任务
        pendingReconnectTask = CameraSwitchTask(
            this,
            3
        )

        mainHandler.postDelayed(pendingReconnectTask!!, reconnectDelayMillis)
        Log.d("CameraX", "安排相机重连，延迟${reconnectDelayMillis}ms后执行")
    }

    /**
     * 重新连接相机
     */
    fun reconnectCamera() {
        // Tears down the current binding and restarts through startCamera; success here only means
        // the restart was started, and it resets the disconnect flag and the attempt count.
        // Without a surface or renderer it throws into the catch, which schedules a retry while
        // attempts remain.
        try {
            Log.d("CameraX", "开始重新连接相机")

            // 清理现有的相机资源
            releaseVideoCaptureCameraEffect(cameraProvider, "reconnectCamera")

            // 重新初始化相机
            if (surfaceProvider != null && glRender != null) {
                // 使用现有的surface provider重新绑定
                startCamera(glRender!!)
                cameraDisconnected = false
                reconnectAttempts = 0
                Log.d("CameraX", "相机重连成功")
            } else {
                throw IllegalStateException("Surface provider or GL render is null")
            }
        } catch (e: Exception) {
            Log.e("CameraX", "相机重连失败: ${e.message}")
            if (reconnectAttempts < maxReconnectAttempts) {
                scheduleReconnect()
            }
        }
    }

    /**
     * Diagnostic logging only: reads the first camera with the current facing and logs the count
     * and range of preview and JPEG sizes. Preview sizes come from format 34, or from
     * SurfaceTexture sizes when that query returns null, and the 4K check accepts both
     * orientations.
     */
    fun logStreamConfig() {
        try {
            val cameraManager =
                activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val currentCameraId = findCameraIdByLensFacing(if (isFrontFacing()) CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK)

            currentCameraId?.let { cameraId ->
                val characteristics = cameraManager.getCameraCharacteristics(cameraId)
                val streamConfigurationMap =
                    characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)

                streamConfigurationMap?.let { map ->
                    val previewSizes =
                        map.getOutputSizes(34) ?: map.getOutputSizes(
                            SurfaceTexture::class.java
                        )
                    val photoSizes =
                        map.getOutputSizes(ImageFormat.JPEG)

                    RenderRegistry.logger.setTag("CameraX")
                    RenderRegistry.logger.debug("流配置信息: 预览分辨率数量=${previewSizes?.size ?: 0}, 拍照分辨率数量=${photoSizes?.size ?: 0}")

                    previewSizes?.let { sizes ->
                        val minSize = sizes.minByOrNull { it.width * it.height }
                        val maxSize = sizes.maxByOrNull { it.width * it.height }

                        val has4K = sizes.any { size ->
                            (size.width == 3840 && size.height == 2160) ||
                                    (size.width == 2160 && size.height == 3840)
                        }

                        RenderRegistry.logger.setTag("CameraX")
                        RenderRegistry.logger.debug("预览分辨率范围: ${minSize?.width}x${minSize?.height} - ${maxSize?.width}x${maxSize?.height}")
                        RenderRegistry.logger.setTag("CameraX")
                        RenderRegistry.logger.debug("Preview supports 4K (3840x2160/2160x3840): $has4K")
                    }
                }
            }
        } catch (e: Exception) {
            RenderRegistry.logger.setTag("CameraX")
            RenderRegistry.logger.error("记录流配置信息失败: ${e.message}")
        }
    }

    /**
     * Posts a main-thread action, then reports the ratio type and negotiated size to analytics; a
     * missing analytics instance throws inside the try and ends as a warning, so recording goes
     * on.
     */
    fun trackUnsupported4k(actualSize: String) {
        Handler(Looper.getMainLooper()).post(
            ActionRunnable(0)
        )
        try {
            val videoRatioType = CameraSettings.getVideoRatioType()
            val analytics = TaiCameraAnalytics.instance
                ?: throw IllegalStateException("TaiCameraAnalytics has not been initialized. Make sure Hilt is properly configured.")
            analytics.track4kNotSupportedWarning(
                videoRatioType,
                actualSize
            )
        } catch (e: Exception) {
            MediaImageUtils.logWarningWithTag("CameraX", "Failed to track 4k not supported warning: ${e.message}")
        }
    }

    /**
     * Refuses while an earlier Live Photo stop is unfinished, resetting the recorder so the next
     * attempt can start, and refuses during a CameraX recording. An existing muxer is reused, and
     * its listener is attached only when it is first created.
     */
    override fun startLivePhotoPreviewRecording(
        options: LivePhotoRecordingOptions,
        callback: (VideoRecordingResult) -> Unit,
    ): Boolean {
        if (livePhotoPreviewRecording) {
            MediaImageUtils.logWarningWithTag(
                videoCaptureSystem,
                "Live Photo preview recording rejected: isLivePhotoPreviewRecording=true (last stop not finalized)"
            )
            resetLivePhotoRecorder("start rejected: previous recording not finalized")
            return false
        }
        if (recordingActive || independentRecording != null) {
            MediaImageUtils.logWarningWithTag(
                videoCaptureSystem,
                "Live Photo preview recording rejected: isRecording=$recordingActive currentRecording=${independentRecording != null}"
            )
            return false
        }

        try {
            val liveRecorder =
                muxerVideoRecorder ?: MuxerVideoRecorder(activity).also { created ->
                    created.listener = ActionDispatcher(
                        11,
                        this,
                        created
                    )
                    muxerVideoRecorder = created
                }

            // The muxer is configured before starting: completion callback, the photo ratio
            // resolution, an optional rotation, and a refreshed watermark setup in the renderer.
            liveRecorder.onFinished = callback
            val resolution = CameraSettings.getResolution(cameraSettings.photoRatioType)
            liveRecorder.setVideoResolution(resolution.first, resolution.second)
            val rotationDegrees = options.rotationDegrees
            rotationDegrees?.let { liveRecorder.setRotation(it) }
            glRender?.refreshVideoWatermarkConfig()

            val started = liveRecorder.startRecordingWithOptions(options)
            // The flag is set only when the muxer reports a start; a false return or an exception
            // resets the recorder so no half-started state remains.
            if (started) {
                livePhotoPreviewRecording = true
                MediaImageUtils.logDebugWithTag(
                    videoCaptureSystem,
                    "Live Photo preview recording requested with options: size=${resolution.first}x${resolution.second} rotation=${rotationDegrees} filter=${CameraSettings.getCurrentFilterName()} output=${options.outputFile.absolutePath}"
                )
            } else {
                resetLivePhotoRecorder("start returned false")
            }
            return started
        } catch (e: Exception) {
            MediaImageUtils.logErrorWithThrowable(
                videoCaptureSystem,
                "Failed to start Live Photo preview recording with options: ${e.message}",
                e
            )
            resetLivePhotoRecorder("start exception: ${e.message}")
            return false
        }
    }

    /**
     * With no muxer, or with neither the flag nor the muxer recording, the callback is answered at
     * once with a result built from recordingFile, 0L and null. Otherwise the muxer is stopped
     * even when only one of the two says it is recording.
     */
    override fun stopLivePhotoPreviewRecording(callback: (VideoRecordingResult) -> Unit) {
        val currentRecorder = muxerVideoRecorder
        if (currentRecorder == null) {
            MediaImageUtils.logDebugWithTag(
                videoCaptureSystem,
                "Stop Live Photo preview recording called but not recording"
            )
            livePhotoPreviewRecording = false
            livePhotoStopCallback = null
            livePhotoRecorder = null
            callback(VideoRecordingResult(recordingFile, 0L, null))
            return
        }
        if (!livePhotoPreviewRecording && !currentRecorder.isRecording) {
            MediaImageUtils.logDebugWithTag(
                videoCaptureSystem,
                "Stop Live Photo preview recording called but not recording"
            )
            livePhotoStopCallback = null
            livePhotoRecorder = null
            callback(VideoRecordingResult(recordingFile, 0L, null))
            return
        }
        if (!livePhotoPreviewRecording && currentRecorder.isRecording) {
            MediaImageUtils.logWarningWithTag(
                videoCaptureSystem,
                "Live Photo recording flag is false but recorder is active, force stopping recorder"
            )
        }

        // Callback and recorder are stored before launching, so handleLivePhotoStop's identity
        // check matches this stop unless a newer stop or a reset replaces them.
        livePhotoStopCallback = callback
        livePhotoRecorder = currentRecorder

        // Stopping runs on the IO dispatcher and the result is delivered on the main thread; a
        // failed stop still reaches the callback through handleLivePhotoStop with an error result.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val result = currentRecorder.stopRecordingWithResult()
                withContext(Dispatchers.Main) {
                    handleLivePhotoStop(
                        this@CameraXImpl,
                        currentRecorder,
                        result
                    )
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    if (livePhotoRecorder !== currentRecorder) {
                        MediaImageUtils.logWarningWithTag(
                            videoCaptureSystem,
                            "Ignore stale Live Photo stop error callback"
                        )
                        return@withContext
                    }
                    MediaImageUtils.logErrorWithThrowable(
                        videoCaptureSystem,
                        "Error stopping Live Photo preview recording: ${e.message}",
                        e
                    )
                    val errorResult = VideoRecordingResult(recordingFile, 0L, null)
                    handleLivePhotoStop(
                        this@CameraXImpl,
                        currentRecorder,
                        errorResult
                    )
                }
            }
        }
    }

    /**
     * All Live Photo fields are cleared before the muxer is stopped, so a stop result still in
     * flight is dropped as stale; a release failure is only logged.
     */
    override fun resetLivePhotoRecorder(reason: String) {
        MediaImageUtils.logWarningWithTag(videoCaptureSystem, "Reset Live Photo preview recorder: $reason")
        val recorder = muxerVideoRecorder
        muxerVideoRecorder = null
        livePhotoStopCallback = null
        livePhotoRecorder = null
        livePhotoPreviewRecording = false
        val releaseFailure = recorder?.runCatching {
            stopAndRelease()
        }?.exceptionOrNull()
        if (releaseFailure != null) {
            MediaImageUtils.logErrorWithThrowable(
                videoCaptureSystem,
                "Failed to release Live Photo preview recorder during reset: ${releaseFailure.message}",
                releaseFailure
            )
        }
    }

    /**
     * Both properties report the same Live Photo flag.
     */
    override val isLivePhotoPreviewRecording: Boolean
        get() = livePhotoPreviewRecording

    override val isFrameRecording: Boolean
        get() = livePhotoPreviewRecording

    /**
     * Frames reach the muxer only while a Live Photo recording is flagged, and errors are logged
     * so the caller's frame loop keeps going.
     */
    override fun onRecordingFrame(texture: Int, width: Int, height: Int) {
        try {
            if (livePhotoPreviewRecording) {
                muxerVideoRecorder?.onFrame(texture, width, height)
            }
        } catch (e: Exception) {
            MediaImageUtils.logErrorWithThrowable(videoCaptureSystem, "ERROR processing texture for recording: ${e.message}", e)
        }
    }

    // The preview's CameraEffect reads the fitting on each frame.
    override fun usesDynamicFitting(): Boolean = videoCaptureCameraEffect != null

    /**
     * Does nothing unless recordingActive. With a CameraX Recording only one stop request is sent:
     * on success only the stopping flag is set here, and onRecordingFinalized later clears it and
     * returns audio focus, while a failed stop resets all recording state at once.
     */
    override fun stopRecording() {
        if (!recordingActive) {
            MediaImageUtils.logDebugWithTag(videoCaptureSystem, "Stop recording called but not recording")
            return
        }

        if (independentRecording != null) {
            try {
                if (independentRecordingStopping) {
                    MediaImageUtils.logDebugWithTag(videoCaptureSystem, "Independent 4K recording stop already requested")
                    return
                }
                independentRecordingStopping = true
                MediaImageUtils.logDebugWithTag(videoCaptureSystem, "Recording timer stop delegated to GPUVideoRecorder")
                independentRecording?.stop()
                MediaImageUtils.logDebugWithTag(videoCaptureSystem, "Independent 4K recording stop requested")
            } catch (e: Exception) {
                independentRecordingStopping = false
                recordingActive = false
                independentRecordingPaused = false
                abandonAudioFocus()
                MediaImageUtils.logErrorWithThrowable(videoCaptureSystem, "Error stopping independent 4K recording: ${e.message}", e)
            }
            return
        }

        // Without a CameraX Recording this path only logs, then resets recordingActive and audio
        // focus in the finally block.
        MediaImageUtils.logDebugWithTag(videoCaptureSystem, "Stopping Muxer video recording...")
        try {
            MediaImageUtils.logDebugWithTag(videoCaptureSystem, "Recording timer stop delegated to GPUVideoRecorder")
            MediaImageUtils.logDebugWithTag(videoCaptureSystem, "Muxer video recording stopped")
        } catch (e: Exception) {
            MediaImageUtils.logErrorWithThrowable(videoCaptureSystem, "Error stopping Muxer video recording: ${e.message}", e)
        } finally {
            recordingActive = false
            abandonAudioFocus()
            MediaImageUtils.logDebugWithTag(videoCaptureSystem, "Recording state reset complete")
        }
    }
}
