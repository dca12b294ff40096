/*
 * Runs one Camera2 device behind a GL-rendered preview, and also takes still photos and records
 * through two muxer recorders: one for regular video and one for Live Photo preview clips. Every
 * settings setter writes into captureState, which settingsHolder holds, and then calls
 * updateRepeatingRequest. That call applies the state to the current request builder only when a
 * session and a builder both exist. Opening runs from attachPreview or openCamera through
 * DeviceStateCallback and createCaptureSession to SessionStateCallback; both callbacks receive
 * this instance and run on the background handler. Rendered frames come back through
 * onPreviewFrame, which feeds the Live Photo recorder ahead of the video recorder. The owner's
 * lifecycle closes the camera on pause and releases everything on destroy, and the CameraApi
 * overrides at the end forward to the Camera2 members.
 */
package com.melravel.reefcolor.camera.api.camera2

import cameraapi.CameraController
import app.recording.CameraReadyListener
import app.recording.CameraSwitchedListener
import app.recording.CaptureResultListener
import app.recording.FocusDistanceListener
import app.recording.VideoRecordListener
import app.recording.PreviewOutput
import app.recording.MuxerVideoRecorder
import app.recording.VideoRecordingResult
import app.camera.capture.StillCaptureConfig
import app.camera.capture.SessionStateCallback
import app.camera.capture.AutoFocusCaptureCallback
import app.camera.capture.DeviceStateCallback
import app.camera.capture.FrameImageListener as ImageAvailableListener
import camera2kit.CallbackTaskStatus
import app.bridge.ActionDispatcher
import app.camera.capture.RequestState
import app.camera2.CameraSettings
import platform.isAndroid29Q
import app.capture.LivePhotoRecordingOptions as LivePhotoRecordingRequest
import callbacks.RecordingCallback
import app.logging.Logger2
import com.melravel.reefcolor.ActivityCallback
import com.melravel.reefcolor.MainActivityCallbacks2 as CameraReadyHandler
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.MainActivityCallback
import com.melravel.reefcolor.camera.CameraApi
import com.melravel.reefcolor.camera.CameraApi.CameraStatus
import com.melravel.reefcolor.camera.CameraApi.FlashMode
import com.melravel.reefcolor.camera.api.camerax.GLCameraRender
import com.melravel.reefcolor.camera.domain.usecase.BitmapCaptureCallback
import com.melravel.reefcolor.camera.domain.usecase.ImageCaptureCallback
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.MeteringRectangle
import android.hardware.camera2.params.OutputConfiguration
import android.hardware.camera2.params.SessionConfiguration
import android.media.ImageReader
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Size
import android.view.Surface
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.io.File
import java.util.concurrent.Executor

/**
 * 基于 Camera2 API 的相机实现，同时负责视频录制与 Live Photo 预览录制。
 */
class Camera2Impl(context: MainActivity, owner: MainActivity, internal val cameraSettings: CameraSettings) : CameraController, CameraApi, DefaultLifecycleObserver {

    /**
     * The activity is used to construct recorders and supplies the fallback preview view in
     * focusAndMeteringAtPoint.
     */
    internal val activity = context
    /**
     * Listener callbacks and status updates are posted through this handler, so they run on the
     * main looper rather than the camera's background thread.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())
    internal val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    // Helper to manage settings
    internal val settingsHolder = ActionDispatcher(context)
    /**
     * Re-read on every access by casting settingsHolder.target, so a target of any other type
     * throws ClassCastException at the first setter or getter that touches it.
     */
    internal val captureState get() = settingsHolder.target as RequestState

    /**
     * Replaced during construction by initCameraId; switchCamera later flips it between "0" and
     * "1" only.
     */
    override var cameraId: String = "0"
    /**
     * createCaptureSession reads this to decide whether to add high-frame-rate session parameters
     * (at 60 or above), and both recorders receive it as their target rate.
     */
    internal var frameRate: Int = 30

    /**
     * A non-null device counts as opened; together with opening, it stops openCamera from starting
     * a second open.
     */
    internal var cameraDevice: CameraDevice? = null
    internal var captureSession: CameraCaptureSession? = null
    internal var requestBuilder: CaptureRequest.Builder? = null
    /**
     * Each createCaptureSession closes the previous reader and replaces it with a new one sized by
     * chooseStillSize.
     */
    internal var imageReader: ImageReader? = null // For photo
    /**
     * Set only from attachPreview; createCaptureSession, startPreview and onResume do nothing
     * until it is present.
     */
    internal var previewSurface: Surface? = null

    internal var videoRecorder: MuxerVideoRecorder? = null
    /**
     * Kept so that a video recorder created later by startVideoRecording receives the size set
     * before it existed.
     */
    private var videoSize: Pair<Int, Int>? = null

    // Live Photo 预览录制使用独立的录制器
    internal var livePhotoRecorder: MuxerVideoRecorder? = null
    /**
     * Set true only after startRecordingWithOptions succeeds; resetLivePhotoRecorder and
     * releaseResources clear it, and while it is true, onPreviewFrame sends frames only to the
     * Live Photo recorder.
     */
    internal var livePhotoRecording: Boolean = false

    internal var activityCallback: ActivityCallback? = null

    /**
     * True from a successful startVideoRecording until stopVideoRecording. startPreview reads it
     * to choose TEMPLATE_RECORD over TEMPLATE_PREVIEW.
     */
    internal var recording = false
    internal var mirrored = false
    internal var glRender: GLCameraRender? = null
    /**
     * Always stored; the video recorder receives it at start and, while recording, on every
     * setRotation.
     */
    internal var rotation = 0
    /**
     * Set before the asynchronous open begins; cleared here on an open failure and by closeCamera.
     */
    internal var opening = false

    /**
     * A single background looper that receives device callbacks, session callbacks, repeating
     * requests, capture callbacks and image-reader callbacks.
     */
    internal var backgroundThread: HandlerThread? = null
    internal var backgroundHandler: Handler? = null

    internal var outputFile: File? = null

    internal var cameraReadyListener: CameraReadyListener? = null
    internal var videoRecordListener: VideoRecordListener? = null

    /**
     * Registering as a lifecycle observer here makes onResume, onPause and onDestroy follow the
     * owning activity. The background thread is started before anything that needs its handler.
     */
    init {
        owner.lifecycle.addObserver(this)
        // The field is declared null above, so this branch runs exactly once for each instance.
        if (backgroundThread == null) {
            val thread = HandlerThread("Camera2Background")
            thread.start()
            backgroundThread = thread
            backgroundHandler = Handler(thread.looper)
        }
        // The camera is chosen before the settings sync, although the values synced below do not
        // depend on the camera id.
        initCameraId()

        // 初始化设置：将 CameraSettings 中的值同步到 settingsHolder
        try {
            // 1. 归一化 Flash 模式，无法解析时使用 OFF
            val flashMode = runCatching { FlashMode.valueOf(CameraSettings.getFlashStatus()) }
                .getOrDefault(FlashMode.OFF)
            // A stored flash string that does not match any FlashMode constant falls back to OFF
            // instead of throwing.
            captureState.flashMode = flashMode

            // 2. 归一化 Exposure ISO
            if (cameraSettings.iso > 0) {
                // Only a positive ISO switches auto-exposure off; a value of 0 or below leaves the
                // default AE mode untouched.
                captureState.aeMode = CaptureRequest.CONTROL_AE_MODE_OFF
                captureState.sensitivity = cameraSettings.iso
            }

            // 3. 归一化 White Balance
            if (cameraSettings.whiteBalance > 0) {
                // A white balance of 0 or below is skipped, so the colour temperature stays at
                // whatever settingsHolder starts with.
                settingsHolder.setColorTemperature(cameraSettings.whiteBalance)
            }

            // 4. 镜像默认值
            captureState.mirror = mirrored

            Logger2.tag("Camera2Impl")
            Logger2.info("Initial settings synced: Flash=$flashMode, ISO=${cameraSettings.iso}, WB=${cameraSettings.whiteBalance}")
        } catch (e: Exception) {
            // A failure partway through is only logged. Any values written before the failing step
            // stay in captureState, and construction still completes.
            Logger2.tag("Camera2Impl")
            Logger2.error(e, "syncInitialSettings failed")
        }
    }

    override fun useFrameByFrameColorMode() = false
    /**
     * Returns true only when the current lens faces front; if the characteristics lookup fails it
     * returns false. isFrontFacing below reuses this answer.
     */
    override fun canToggleMacro(): Boolean {
        return try {
            val chars = cameraManager.getCameraCharacteristics(cameraId)
            val facing = chars.get(CameraCharacteristics.LENS_FACING)
            facing == CameraCharacteristics.LENS_FACING_FRONT
        } catch (e: Exception) {
            false
        }
    }
    override fun canToggleNearFocus() = true
    /**
     * Reports support when any advertised AE target range reaches 60: ranges [15,30] and [30,60]
     * give true. A missing list or a lookup failure gives false.
     */
    override fun isSupported60Fps(): Boolean {
        return try {
            val chars = cameraManager.getCameraCharacteristics(cameraId)
            val fpsRanges = chars.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)

            val isSupported60fps = fpsRanges?.any { it.upper >= 60 } ?: false

            isSupported60fps
        } catch (e: Exception) {
            false
        }
    }
    override fun setPreviewAspectRatio(ratio: Int) {}
    /**
     * Takes tenths of a diopter: 25 becomes 2.5f and switches to manual focus, while 0 or a
     * negative value returns to continuous autofocus. It returns true even when no session exists
     * to apply the change.
     */
    override fun setFocusDistance(distance: Int): Boolean {
        val focusDistance = distance / 10.0f
        val state = captureState
        // 距离大于 0 时切换为手动对焦，否则恢复连续对焦
        if (focusDistance > 0.0f) {
            state.afMode = CaptureRequest.CONTROL_AF_MODE_OFF
            state.focusDistance = focusDistance
        } else {
            state.afMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
            state.focusDistance = null
        }
        // With no session yet, the values wait in captureState until startPreview applies them.
        updateRepeatingRequest()
        return true
    }
    override fun clearHyperFocalDistance(): Boolean {
        captureState.afMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
        captureState.focusDistance = null
        updateRepeatingRequest()
        return true
    }
    override fun setLocationEnabled(enabled: Boolean) {}
    /**
     * The characteristics lookup here sits outside any try, so a failure propagates to the caller,
     * unlike the query methods that fall back to defaults.
     */
    override fun setZoomRatio(ratio: Float) {
        val chars = cameraManager.getCameraCharacteristics(cameraId)
        // Prefer CONTROL_ZOOM_RATIO_RANGE (Android 11+), otherwise fall back to a crop region
        val zoomRange = chars.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE)
        if (zoomRange != null) {
            // precise zoom (Android 11+)
            val validZoom = ratio.coerceIn(zoomRange.lower, zoomRange.upper)
            captureState.zoomRatio = validZoom
            captureState.zoomRect = null
            updateRepeatingRequest()
            return
        }
        // calculate crop region (Android < 11)
        val activeRect = chars.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
        // If there is no active array size, neither zoom field changes, but the repeating request
        // is still reissued below.
        if (activeRect != null) {
            // Worked example: a 4000x3000 active array at ratio 2 gives half-sizes of 1000 and
            // 750, so the crop is (1000,750,3000,2250), centred and half as wide and tall. The
            // ratio is not clamped in this branch.
            val doubledRatio = 2 * ratio
            val halfWidth = (activeRect.width() / doubledRatio).toInt()
            val halfHeight = (activeRect.height() / doubledRatio).toInt()
            val newCropRect = Rect(
                activeRect.centerX() - halfWidth,
                activeRect.centerY() - halfHeight,
                activeRect.centerX() + halfWidth,
                activeRect.centerY() + halfHeight
            )
            captureState.zoomRect = newCropRect
            captureState.zoomRatio = null
        }
        updateRepeatingRequest()
    }
    /**
     * Only one pending callback is kept; a second call before the renderer reads a frame replaces
     * the first.
     */
    override fun captureBitmap(callback: BitmapCaptureCallback) {
        // The renderer reads the next frame it draws (the one the recording takes) back into it.
        glRender?.screenshotCallback = callback
    }

    @SuppressLint("MissingPermission")
    fun openCamera() {
        // A call while an open is pending, or while a device is already open, returns without
        // doing anything.
        if (opening || cameraDevice != null) return
        try {
            opening = true
            // The status goes out through mainHandler, so observers see OPENING on the main
            // thread.
            postStatus(CameraStatus.OPENING, null)
            cameraReadyListener?.let {
                // The ready listener is cast to CameraReadyHandler; any other listener type throws
                // here, and the catch below clears opening and posts ERROR. The renderer's
                // counters are reset and it is told to discard the first five frames after the
                // open.
                val rule = (it as CameraReadyHandler).activity.glRender
                if (rule != null) {
                    rule.resetPending = true
                    rule.discardPending = true
                    rule.framesToDiscard = 5
                    rule.frameCount = 0
                    rule.skippedFrameCount = 0
                    rule.drawnFrameCount = 0
                }
            }
            // The open completes asynchronously: DeviceStateCallback gets this instance and is
            // called on backgroundHandler.
            cameraManager.openCamera(cameraId, DeviceStateCallback(this), backgroundHandler)
        } catch (e: Exception) {
            // Clearing the flag lets a later openCamera try again after a synchronous failure.
            opening = false
            postStatus(CameraStatus.ERROR, e.message)
        }
    }

    /**
     * The session is closed before the device, and both fields are nulled. CLOSED is posted even
     * when nothing was open.
     */
    override fun closeCamera() {
        captureSession?.close()
        captureSession = null
        cameraDevice?.close()
        cameraDevice = null
        opening = false
        postStatus(CameraStatus.CLOSED, null)
    }

    /**
     * Returns silently when either the device or the preview surface is missing, so callers may
     * call it before the camera is ready.
     */
    fun createCaptureSession() {
        val device = cameraDevice ?: return
        val surface = previewSurface ?: return
        try {
            // 优先尝试 HDR (JPEG_R) 拍照输出，不支持时回退到 JPEG
            val chars = cameraManager.getCameraCharacteristics(cameraId)
            // Picks JPEG_R or JPEG and the largest size for that format, for the still-capture
            // reader.
            val captureConfig = chooseStillSize(chars)

            // The session gets exactly two outputs, the preview surface and a new still reader
            // holding at most two images; the old reader is closed as the new one takes its place.
            val targets = listOfNotNull(surface, captureConfig.size.let {
                Logger2.tag("Camera2Impl")
                Logger2.info("Still capture output: ${captureConfig.label} ${it.width}x${it.height}")
                ImageReader.newInstance(it.width, it.height, captureConfig.format, 2)
                    .also { r -> imageReader?.close(); imageReader = r }.surface
            })

            // Each target surface gets its own OutputConfiguration, in the order listed: preview
            // first, then still capture.
            val outputConfigs = targets.map { target -> OutputConfiguration(target) }
            // Session callbacks are posted to backgroundHandler; if the handler is null, the safe
            // call drops the command.
            val executor = Executor { command -> backgroundHandler?.post(command) }
            val sessionConfig = SessionConfiguration(
                SessionConfiguration.SESSION_REGULAR,
                outputConfigs,
                executor,
                SessionStateCallback(this)
            )

            // 配置高帧率 Session Parameters
            if (this.frameRate >= 60) {
                // 尝试找到一个支持该帧率的 Range：优先 minFps >= 15，否则只要上限达到 60 就行
                val fpsRanges = chars.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
                // With ranges [10,60], [30,60] and [60,60], the first pass picks [30,60]. If only
                // [10,60] exists, the second pass accepts it, and if nothing reaches 60 no session
                // parameters are set.
                val targetRange = fpsRanges?.find { it.upper >= 60 && it.lower >= 15 }
                    ?: fpsRanges?.find { it.upper >= 60 }

                if (targetRange != null) {
                    // This local builder only carries the session parameters; it shadows the
                    // requestBuilder field, which startPreview fills later.
                    val requestBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
                    requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, targetRange)
                    sessionConfig.setSessionParameters(requestBuilder.build())
                    Logger2.tag("Camera2Impl")
                    Logger2.info("Session parameters set for 60fps: $targetRange")
                }
            }

            // The session is created asynchronously; SessionStateCallback receives this instance.
            // Failures thrown synchronously are only logged.
            device.createCaptureSession(sessionConfig)
        } catch (e: Exception) {
            Logger2.tag("Camera2Impl")
            Logger2.error(e, "createCaptureSession failed")
        }
    }

    /**
     * Closes the camera, the still reader and the Live Photo recorder. The video recorder and the
     * background thread are left for onDestroy to release.
     */
    override fun releaseResources() {
        closeCamera()
        imageReader?.close()
        imageReader = null
        livePhotoRecorder?.stopAndRelease()
        livePhotoRecorder = null
        livePhotoRecording = false
    }

    // 实现 CameraController 接口
    override fun attachPreview(viewfinder: PreviewOutput) {
        // Called either right away with an existing surface or later from the renderer's
        // surfaceListeners once initSurface produces one.
        val onSurface: (Surface) -> Unit = { surface ->
            // 拿到有效 Surface 后保存，并打开相机或重建 session
            previewSurface = surface
            if (cameraDevice == null && !opening) {
                openCamera()
            } else {
                createCaptureSession()
            }
        }
        // The viewfinder must be a GLCameraRender; any other PreviewOutput throws
        // ClassCastException here.
        val render = viewfinder as GLCameraRender
        Logger2.tag("GLCameraRender")
        Logger2.info("onSurfaceRequested: Camera layer is asking for Surface")
        val existingSurface = render.surface
        if (existingSurface != null && existingSurface.isValid) {
            Logger2.tag("GLCameraRender")
            Logger2.debug("onSurfaceRequested: Returning existing valid Surface")
            onSurface(existingSurface)
        } else {
            // Additions take the list's own monitor, so they do not race with the thread that
            // drains the listeners.
            synchronized(render.surfaceListeners) {
                render.surfaceListeners.add(onSurface)
            }
            Logger2.tag("GLCameraRender")
            Logger2.debug("onSurfaceRequested: Surface not ready, added to listeners. Attempting manual init.")
            // Surface creation is queued on the render thread; the listener added above receives
            // the surface when it is ready.
            render.runOnRenderThread { render.initSurface() }
        }

        // This repeats what onSurface already did when the existing-surface branch ran. openCamera
        // then returns early because opening is set, and with an open device createCaptureSession
        // runs a second time.
        val currentSurface = render.surface
        if (currentSurface != null && currentSurface.isValid) {
            previewSurface = currentSurface
        }
        val device = cameraDevice
        if (device == null && !opening) {
            openCamera()
            return
        }
        // A session is built here only for an already-open device with a valid surface; a device
        // still opening relies on its own callback.
        if (device != null) {
            val surface = previewSurface
            if (surface != null && surface.isValid) {
                createCaptureSession()
            }
        }
    }

    /**
     * True only while a video recorder exists and reports that it is recording; a recorder that
     * has been created but not started gives false.
     */
    override fun isVideoRecorderStarted(): Boolean {
        return videoRecorder?.isRecording ?: false
    }

    override fun openCameraIfNeeded() {
        if (cameraDevice == null && !opening) {
            openCamera()
        }
    }

    /**
     * Fixed answers that are not checked against the device.
     */
    override fun isSupported4KRecording() = true

    /**
     * Returns the stored value, not one read back from the camera.
     */
    override fun getExposureCompensation() = captureState.exposureCompensation

    override fun supportsHdrVideo() = false

    override fun setOnCameraReadyListener(listener: CameraReadyListener) {
        cameraReadyListener = listener
    }
    /**
     * These registrations are accepted and discarded; only the ready and video-record listeners
     * are kept.
     */
    override fun setOnCameraSwitchedListener(listener: CameraSwitchedListener) {}
    override fun setOnVideoRecordListener(listener: VideoRecordListener) {
        videoRecordListener = listener
    }
    override fun setOnCaptureResultListener(listener: CaptureResultListener?) {}
    override fun addOnCaptureResultListener(listener: CaptureResultListener) {}
    override fun removeOnCaptureResultListener(listener: CaptureResultListener) {}
    override fun addOnFocusDistanceListener(listener: FocusDistanceListener) {}
    override fun removeOnFocusDistanceListener(listener: FocusDistanceListener) {}

    override fun setOnFocusDistanceListener(listener: FocusDistanceListener?) {}
    /**
     * Also passed to an existing video recorder right away; startVideoRecording passes it again on
     * every start.
     */
    override fun setActivityCallback(onActivityInterface: ActivityCallback) {
        activityCallback = onActivityInterface
        videoRecorder?.flushCallback = onActivityInterface
    }

    /**
     * The recorder is stopped first, then recording is cleared before startPreview, so the rebuilt
     * repeating request uses TEMPLATE_PREVIEW again.
     */
    override fun stopVideoRecording() {
        // Stop recording
        videoRecorder?.stopRecording()
        recording = false

        // Restart preview session
        startPreview()
    }

    /**
     * Every path calls the callback exactly once with outputFile and a duration of 0; only the
     * exception path passes an error.
     */
    override fun stopLivePhotoRecording(callback: RecordingCallback) {
        val recorder = livePhotoRecorder
        // With no recorder, the flag is cleared and success is reported without stopping anything.
        if (recorder == null) {
            livePhotoRecording = false
            callback(VideoRecordingResult(outputFile, 0L, null))
            return
        }

        // When neither the flag nor the recorder shows an active recording, nothing is stopped,
        // but the callback still fires.
        if (!livePhotoRecording && !recorder.isRecording) {
            callback(VideoRecordingResult(outputFile, 0L, null))
            return
        }

        // A recorder that is still running while the flag is false falls through and is stopped
        // anyway.
        if (!livePhotoRecording && recorder.isRecording) {
            Logger2.warn("Camera2 Live Photo recording flag is false but recorder is active, force stopping recorder")
        }

        try {
            // On success the recorder instance is kept for reuse by the next
            // startLivePhotoRecording; this path does not change the flag.
            recorder.stopRecording()
            callback(VideoRecordingResult(outputFile, 0L, null))
        } catch (e: Exception) {
            Logger2.error(e, "Error stopping Camera2 Live Photo preview recording")
            // The reset runs only if no other call has replaced the recorder in the meantime, so a
            // newer recorder is not torn down.
            if (livePhotoRecorder === recorder) {
                resetLivePhotoRecorder("stop exception: ${e.message}")
            }
            callback(VideoRecordingResult(outputFile, 0L, e))
        }
    }

    /**
     * Returns whatever startVideoRecording last stored, or null before any recording.
     */
    override fun getOutputFile() = outputFile

    /**
     * Needs a device, a session and a preview surface; if any is missing it returns and the
     * previous repeating request stays in place.
     */
    fun startPreview() {
        val device = cameraDevice ?: return
        captureSession ?: return
        val surface = previewSurface ?: return

        try {
            // A fresh builder is made on every call, so anything written straight onto the
            // previous builder (focus regions, AF trigger, the keys set in cancelFocusLock) is
            // dropped. Only state held in captureState is put back, by
            // updateRepeatingRequest.
            requestBuilder = device.createCaptureRequest(if (recording) CameraDevice.TEMPLATE_RECORD else CameraDevice.TEMPLATE_PREVIEW).apply {
                // Only the preview surface is a target; the still reader is fed by separate
                // one-shot requests in takePicture.
                addTarget(surface)
            }
            // This applies all of captureState to the new builder and starts it repeating.
            updateRepeatingRequest()
        } catch (e: Exception) {
            Logger2.tag("Camera2Impl")
            Logger2.error(e, "startPreview failed")
        }
    }

    /**
     * This does nothing until both a session and a builder exist. The setters still record their
     * values in captureState, and those values take effect once startPreview builds a
     * request and calls this.
     */
    fun updateRepeatingRequest() {
        val session = captureSession ?: return
        val builder = requestBuilder ?: return
        try {
            // The current camera's characteristics are passed along with the builder, so
            // settingsHolder works against the lens that is open now.
            val chars = cameraManager.getCameraCharacteristics(cameraId)
            settingsHolder.applyCaptureSettings(builder, chars)
            // Replaces any previous repeating request; no capture callback is attached.
            session.setRepeatingRequest(builder.build(), null, backgroundHandler)
        } catch (e: Exception) {
            Logger2.tag("Camera2Impl")
            Logger2.error(e, "updateCaptureRequest failed")
        }
    }

    /**
     * A start while the flag is still true is refused, but the reset clears it, so the next call
     * gets a fresh recorder.
     */
    override fun startLivePhotoRecording(request: LivePhotoRecordingRequest, callback: RecordingCallback): Boolean {
        if (livePhotoRecording) {
            Logger2.warn("Camera2 Live Photo preview recording rejected: isLivePhotoPreviewRecording=true (last stop not finalized)")
            resetLivePhotoRecorder("start rejected: previous recording not finalized")
            return false
        }
        // Refused during regular video recording, so the two recorders are never both started.
        if (recording) {
            Logger2.warn("Camera2 Live Photo preview recording rejected: isRecording=true")
            return false
        }

        return try {
            // An existing recorder is reused; otherwise one is created and its listener is bound
            // to both this instance and the new recorder.
            val recorder = livePhotoRecorder ?: MuxerVideoRecorder(activity).also { created ->
                created.listener = ActionDispatcher(6, this, created)
                livePhotoRecorder = created
            }

            // The finish callback is replaced on every start, so only the latest caller hears
            // about completion.
            recorder.onFinished = callback

            // The clip resolution comes from the photo ratio type, not from videoSize. A null
            // request rotation falls back to 0.
            val maxRes = CameraSettings.getResolution(cameraSettings.photoRatioType)
            recorder.setVideoResolution(maxRes.first, maxRes.second)
            val requestRotation = request.rotationDegrees ?: 0
            recorder.setRotation(requestRotation)
            recorder.setTargetFrameRate(frameRate)

            val success = recorder.startRecordingWithOptions(request)
            // The flag is raised only after a successful start, so onPreviewFrame never feeds a
            // recorder that did not start.
            if (success) {
                livePhotoRecording = true
                Logger2.debug("Camera2 Live Photo preview recording started: ${request.outputFile.absolutePath}, rotation=$requestRotation")
            } else {
                // A false return discards the recorder, so a half-started one is never reused.
                resetLivePhotoRecorder("start returned false")
            }
            success
        } catch (e: Exception) {
            Logger2.error(e, "Failed to start Camera2 Live Photo preview recording")
            // An exception from any step above also discards the recorder and reports false.
            resetLivePhotoRecorder("start exception: ${e.message}")
            false
        }
    }

    /**
     * The fields are cleared before the release, so the state is already reset even if
     * stopAndRelease throws; any Throwable from it is only logged.
     */
    override fun resetLivePhotoRecorder(reason: String) {
        Logger2.warn("Reset Camera2 Live Photo preview recorder: $reason")
        val recorder = livePhotoRecorder
        livePhotoRecorder = null
        livePhotoRecording = false
        recorder?.let {
            try {
                it.stopAndRelease()
            } catch (e: Throwable) {
                Logger2.error(e, "Failed to release Camera2 Live Photo preview recorder during reset")
            }
        }
    }

    /**
     * This and isMuxerRunning give the same answer, both taken from the video recorder.
     */
    override fun isVideoMuxing() = videoRecorder?.isRecording ?: false

    override fun isMuxerRunning() = videoRecorder?.isRecording ?: false

    /**
     * Both report the flag, not the recorder's own state; isVideoRecorderStarted asks the recorder
     * instead.
     */
    override fun isRecording() = recording

    override fun isVideoRecording() = recording

    override fun isLivePhotoRecording() = livePhotoRecording

    /**
     * With no session, device or reader it returns without calling the callback at all. Otherwise
     * an AE precapture request goes out first, and the still request is handed to
     * AutoFocusCaptureCallback.
     */
    override fun takePicture(callback: ImageCaptureCallback) {
        val session = captureSession ?: return
        val device = cameraDevice ?: return
        val reader = imageReader ?: return

        try {
            val chars = cameraManager.getCameraCharacteristics(cameraId)
            // The reader's listener is replaced on every call, so it delivers to this callback
            // with the current characteristics.
            reader.setOnImageAvailableListener(ImageAvailableListener(chars, this, callback), backgroundHandler)

            val captureBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
                addTarget(reader.surface)
                // Apply Settings
                settingsHolder.applyCaptureSettings(this, chars)
                // ON and AUTO both request a single flash for the still frame; other modes keep
                // whatever applyCaptureSettings set.
                if (captureState.flashMode == FlashMode.ON || captureState.flashMode == FlashMode.AUTO) {
                    set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE)
                }
            }

            // 先在预览 Surface 上发送 AE 预捕获请求
            val precaptureBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                // A null preview surface throws here, and the catch turns that into
                // callback(null).
                addTarget(previewSurface!!)
                settingsHolder.applyCaptureSettings(this, chars)
                set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START)
            }
            // In this constructor the session comes before the builder, the reverse of the order
            // in focusOnPoint.
            session.capture(precaptureBuilder.build(), AutoFocusCaptureCallback(session, captureBuilder, this), backgroundHandler)

        } catch (e: Exception) {
            // Any failure while building or sending the requests gives the caller a null result.
            callback(null) // Error
        }
    }

    /**
     * The recorder is created once and reused. Its finish handler posts completion to the main
     * thread, with an empty path when the result has no file.
     */
    override fun startVideoRecording() {
        if (recording) return
        try {
            if (videoRecorder == null) {
                val recorder = MuxerVideoRecorder(activity)
                recorder.onFinished = { result ->
                    mainHandler.post { videoRecordListener?.onVideoRecordingCompleted(result.durationMs, result.file?.absolutePath ?: "") }
                }
                // The stored size is applied only when the recorder is created; setVideoSize
                // updates an existing recorder directly.
                videoSize?.let { (w, h) -> recorder.setVideoResolution(w, h) }
                videoRecorder = recorder
            }
            videoRecorder?.setRotation(rotation)
            videoRecorder?.setTargetFrameRate(frameRate)
            activityCallback?.let { callback ->
                videoRecorder?.flushCallback = callback
            }
            // The current filter name is passed to the recorder at start.
            if (videoRecorder?.startRecording(CameraSettings.getCurrentFilterName()) == true) {
                recording = true
                outputFile = videoRecorder?.muxerWrapper?.outputFile // the recording's file (getRecordingFile)
                // Runs after recording is set, so the rebuilt repeating request uses
                // TEMPLATE_RECORD.
                startPreview()
            } else {
                // A false return is turned into an exception so that it goes through the same
                // error path as a thrown failure.
                throw IllegalStateException("Muxer video recording failed to start")
            }
        } catch (e: Exception) {
            // The flag is cleared, the listener is told on the main thread, and the exception is
            // still rethrown to the caller.
            recording = false
            Logger2.error(e, "Failed to start Camera2 recording")
            mainHandler.post { videoRecordListener?.onVideoRecordingError(e.message ?: "") }
            throw e
        }
    }

    override fun setWhiteBalance(temp: Int) {
        settingsHolder.setColorTemperature(temp)
        updateRepeatingRequest()
    }
    override fun setFlashMode(mode: FlashMode) {
        val builder = captureState
        builder.flashMode = mode
        updateRepeatingRequest()
    }
    /**
     * The speed is a denominator: 250 gives 1_000_000_000 / 250 = 4_000_000 ns. Zero or a negative
     * value returns to auto and clears both ISO and exposure time.
     */
    override fun setShutterSpeed(speed: Int) {
        val exposureTime = if (speed > 0) 1_000_000_000L / speed else 0L
        val builder = captureState

        // Manual exposure keeps whatever sensitivity is already stored.
        if (exposureTime > 0L) {
            builder.aeMode = CaptureRequest.CONTROL_AE_MODE_OFF
            builder.exposureTimeNs = exposureTime
        } else {
            // Reset to auto
            builder.aeMode = CaptureRequest.CONTROL_AE_MODE_ON
            builder.sensitivity = null
            builder.exposureTimeNs = null
        }
        updateRepeatingRequest()
    }
    /**
     * A positive ISO such as 400 turns AE off and keeps the stored exposure time. Zero or a
     * negative value restores AE and clears both manual values.
     */
    override fun setIso(iso: Int) {
        val builder = captureState
        if (iso > 0) {
            builder.aeMode = CaptureRequest.CONTROL_AE_MODE_OFF
            builder.sensitivity = iso
        } else {
            // Reset to auto
            builder.aeMode = CaptureRequest.CONTROL_AE_MODE_ON
            builder.sensitivity = null
            builder.exposureTimeNs = null
        }
        updateRepeatingRequest()
    }
    /**
     * The rotation is always stored; the recorder gets it right away only while recording, and
     * startVideoRecording applies it otherwise.
     */
    override fun setRotation(rotation: Int) {
        this.rotation = rotation
        if (recording) {
            videoRecorder?.setRotation(rotation)
        }
    }
    override fun getVideoRotation() = rotation
    /**
     * Stored for a recorder created later and also pushed to any existing recorder.
     */
    override fun setVideoSize(width: Int, height: Int) {
        videoSize = Pair(width, height)
        videoRecorder?.setVideoResolution(width, height)
    }
    /**
     * Live Photo recording takes precedence, so during it the video recorder gets no frames; with
     * neither recording active, frames are dropped.
     */
    override fun onPreviewFrame(textureId: Int, width: Int, height: Int) {
        if (livePhotoRecording) {
            livePhotoRecorder?.onFrame(textureId, width, height)
        } else if (recording) {
            videoRecorder?.onFrame(textureId, width, height)
        }
    }
    override fun enableSlowMotion() {
        // NO-OP for Camera2
    }
    /**
     * Manual gains are cleared and AWB returns to auto, so any earlier colour-temperature setting
     * stops applying.
     */
    override fun setAutoWhiteBalance() {
        val builder = captureState
        builder.awbMode = CaptureRequest.CONTROL_AWB_MODE_AUTO
        builder.colorCorrectionGains = null
        builder.colorCorrectionMode = 1
        updateRepeatingRequest()
    }
    /**
     * The AF mode goes onto the current builder only, not into captureState, so the next
     * startPreview drops it. The AE lock is also cleared in captureState.
     */
    override fun cancelFocusLock() {
        // 解除曝光(AE)锁定，并恢复连续自动对焦
        requestBuilder?.apply {
            set(CaptureRequest.CONTROL_AE_LOCK, false)
            set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
        }
        // Only the AE lock is stored; the AF mode written on the line above lasts until the next
        // startPreview.
        captureState.aeLock = false
        updateRepeatingRequest()
    }
    override fun setAutoExposureLock(enabled: Boolean) {
        captureState.aeLock = enabled
        updateRepeatingRequest()
    }
    override fun isAutoExposureLocked() = captureState.aeLock
    /**
     * Fixed answers; no latency is measured.
     */
    override fun getCaptureLatency() = 0
    override fun supportsManualControls() = true
    /**
     * The value is stored without clamping to the range reported by getExposureCompensationRange.
     */
    override fun setExposureCompensation(value: Int) {
        captureState.exposureCompensation = value
        updateRepeatingRequest()
    }
    /**
     * Stored in three places: the field, captureState for requests, and the renderer for the
     * on-screen image.
     */
    override fun setMirrored(mirrored: Boolean) {
        this.mirrored = mirrored
        captureState.mirror = mirrored
        glRender?.setMirrored(mirrored)
    }
    /**
     * Anything other than a GLCameraRender is ignored. A renderer attached later gets the current
     * mirror state at once.
     */
    override fun attachRenderer(arg: Any?) {
        if (arg is GLCameraRender) {
            glRender = arg
            arg.setMirrored(mirrored)
        }
    }
    override fun setSecondaryRenderer(arg: Any?) {}
    /**
     * Only right angles pass through; for example, 45 or -90 becomes 0.
     */
    override fun normalizeRotation(value: Int) = when (value) {
        0, 90, 180, 270 -> value
        else -> 0
    }
    override fun recreateSession() {
        createCaptureSession()
    }

    /**
     * Needs an existing session and request builder; otherwise it returns false without doing
     * anything.
     */
    override fun focusOnPoint(x: Float, y: Float, viewWidth: Int, viewHeight: Int, keepFocus: Boolean, view: GLSurfaceView): Boolean {
        val session = captureSession ?: return false
        val builder = requestBuilder ?: return false
        try {
            val activeRect = cameraManager.getCameraCharacteristics(cameraId)
                .get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
            if (activeRect != null) {
                // 将屏幕坐标映射到传感器坐标（传感器方向与屏幕相差 90 度）
                val centerX = (y / viewHeight * activeRect.width()).toInt()
                val centerY = ((1 - x / viewWidth) * activeRect.height()).toInt()
                val left = (centerX - 100).coerceAtLeast(0)
                val top = (centerY - 100).coerceAtLeast(0)
                val right = (centerX + 100).coerceAtMost(activeRect.width())
                val bottom = (centerY + 100).coerceAtMost(activeRect.height())
                val region = MeteringRectangle(Rect(left, top, right, bottom), 1000)
                builder.set(CaptureRequest.CONTROL_AF_REGIONS, arrayOf(region))
                builder.set(CaptureRequest.CONTROL_AE_REGIONS, arrayOf(region))
                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO)
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START)
                // The regions and trigger are written onto the shared builder, then sent once with
                // AutoFocusCaptureCallback.
                session.capture(builder.build(), AutoFocusCaptureCallback(builder, session, this), backgroundHandler)
                return true
            }
        } catch (e: Exception) {
        }
        // Reached when the active array size is unavailable or any step above throws.
        return false
    }

    /**
     * These three ranges are fixed and not read from the device.
     */
    override fun getExposureCompensationRange() = Pair(-12, 12)
    override fun getIsoRange() = Pair(100, 3200)
    override fun getExposureTimeRange() = Pair(1L, 1_000_000_000L)
    /**
     * Uses the device zoom range when present, otherwise 1 up to the maximum digital zoom, or 10
     * if that is missing. A lookup failure gives 1 to 10.
     */
    override fun getZoomRatioRange() = try {
        val chars = cameraManager.getCameraCharacteristics(cameraId)
        val range = chars.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE)
        if (range != null) Pair(range.lower, range.upper)
        else Pair(1.0f, chars.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) ?: 10.0f)
    } catch (e: Exception) { Pair(1f, 10f) }

    /**
     * Falls back to 90 when the value is missing or the lookup fails.
     */
    override fun getSensorOrientation() = try {
        cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 90
    } catch (e: Exception) { 90 }

    /**
     * Only toggles between "0" and "1"; any other id becomes "0". The preview surface survives
     * releaseResources, so the new device can reuse it.
     */
    override fun switchCamera() {
        cameraId = if (cameraId == "0") "1" else "0"
        releaseResources()
        openCamera()
    }

    /**
     * Starts with the first listed id, then takes the first back-facing camera. On an exception
     * the previous id is kept.
     */
    fun initCameraId() {
        try {
            val ids = cameraManager.cameraIdList
            if (ids.isNotEmpty()) {
                cameraId = ids[0]
                // Simple heuristic: Prefer back camera
                for (id in ids) {
                    val chars = cameraManager.getCameraCharacteristics(id)
                    val facing = chars.get(CameraCharacteristics.LENS_FACING)
                    if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                        cameraId = id
                        break
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.tag("Camera2Impl")
            Logger2.error(e, "initCameraId failed")
        }
    }

    /**
     * With ranges [10,60], [15,60] and [60,60], asking for 60 picks [15,60]. Asking for 24 with no
     * range ending at 24 stores null, just like fps 0 or below. The session is then rebuilt so
     * that frame rates of 60 and above get session parameters.
     */
    override fun setFrameRate(fps: Int) {
        frameRate = fps
        if (fps <= 0) {
            captureState.targetFpsRange = null
        } else {
            val chars = cameraManager.getCameraCharacteristics(cameraId)
            val fpsRanges = chars.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
            // 优先选择上限等于目标帧率且下限不低于 15 的区间
            captureState.targetFpsRange = fpsRanges?.find { it.upper == fps && it.lower >= 15 }
                ?: fpsRanges?.find { it.upper == fps }
        }
        createCaptureSession()
    }

    /**
     * The camera is reopened only if a preview surface is already known; otherwise attachPreview
     * opens it later.
     */
    override fun onResume(owner: LifecycleOwner) {
        if (cameraDevice == null) {
            if (previewSurface != null) openCamera()
        }
    }
    /**
     * Closing on pause frees the device, and onResume reopens it.
     */
    override fun onPause(owner: LifecycleOwner) { closeCamera() }
    /**
     * All camera resources are released before the background thread quits, so posts made during
     * release can still run.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        releaseResources()
        videoRecorder?.stopAndRelease()
        videoRecorder = null
        recording = false
        backgroundThread?.quitSafely()
    }

    /**
     * CallbackTaskStatus gets this instance, the status and the message, and runs on the main
     * looper.
     */
    fun postStatus(status: CameraStatus, msg: String?) {
        mainHandler.post(CallbackTaskStatus(this, status, msg))
    }

    // ---- CameraApi: the camera screen's calls, answered by the Camera2 members above ----
    override var switchInProgress: Boolean = false
        /**
         * Only setSwitchInProgress can change it.
         */
        private set
    override fun setSwitchInProgress(inProgress: Boolean) { switchInProgress = inProgress }
    override fun isFrontFacing() = canToggleMacro()
    override fun unlockExposureAndFocus() = cancelFocusLock()
    /**
     * A null preview view is replaced by the activity's own preview view.
     */
    override fun focusAndMeteringAtPoint(x: Float, y: Float, viewWidth: Int, viewHeight: Int, isAutoMode: Boolean, previewView: GLSurfaceView?) =
        focusOnPoint(x, y, viewWidth, viewHeight, !isAutoMode, previewView ?: activity.binding.previewView)
    override fun logRawCaptureState() {}
    override fun isRawCaptureEnabled() = false
    /**
     * Read from the characteristics on every access; a missing value becomes 0.
     */
    private val minFocusDistance: Float
        get() = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) ?: 0f
    /** A lens reporting a minimum focus distance of 0 (fixed focus) has no manual focus. */
    override fun supportsManualFocus() = minFocusDistance > 0f
    /**
     * Manual focus counts as set whenever AF is off, which setFocusDistance does for any positive
     * distance.
     */
    override fun isManualFocusSet() = captureState.afMode == CaptureRequest.CONTROL_AF_MODE_OFF
    override fun resetFocusToAuto() = clearHyperFocalDistance()
    // Percent runs against distance as in CameraXImpl: 0 % is the closest focus, 100 % infinity;
    // setFocusDistance takes tenths of a diopter.
    override fun getFocusDistancePercent(): Int {
        val distance = captureState.focusDistance ?: return 0
        // Example: minimum 10 and stored 2.5 give (1 - 0.25) * 100 = 75. No stored distance, or a
        // minimum of 0, gives 0.
        return if (minFocusDistance <= 0f) 0 else ((1f - distance / minFocusDistance) * 100f).toInt().coerceIn(0, 100)
    }
    override fun setManualFocusDistance(percent: Int): Boolean {
        if (!supportsManualFocus()) return false
        // The percent is capped at 99, so the distance stays positive. For example, minimum 5 at
        // 99 gives 0.05, which becomes 0.5 tenths, truncated to 0 and raised to 1, so manual focus
        // stays on.
        val distance = minFocusDistance * (1f - percent.coerceIn(0, 99) / 100f)
        return setFocusDistance((distance * 10f).toInt().coerceAtLeast(1))
    }
    /**
     * Non-right angles are normalized to 0 before they are stored.
     */
    override fun onDeviceRotation(rotation: Int) = setRotation(normalizeRotation(rotation))
    override fun restartPreview() = recreateSession()
    override fun updateVideoResolution(width: Int, height: Int) = setVideoSize(width, height)
    /**
     * Takes effect through captureState the next time a request is applied.
     */
    override fun setTorchEnabled(enabled: Boolean) {
        captureState.isTorchOn = enabled
        updateRepeatingRequest()
    }
    override fun isTorchOn() = captureState.isTorchOn
    /**
     * Only stored; no request or session is rebuilt here.
     */
    override fun setVideoMode(isVideo: Boolean) {
        cameraSettings.videoMode = isVideo
        captureState.isVideoMode = isVideo
    }
    override fun getZoomRange() = getZoomRatioRange()
    override fun getShutterSpeedRange() = getExposureTimeRange()
    override fun getDisplayRotation() = rotation
    /**
     * Example: 90 becomes 270, and 0 stays 0 because of the final modulo.
     */
    override fun correctRotation(rotation: Int) = (360 - normalizeRotation(rotation)) % 360
    override fun setWhiteBalanceKelvin(kelvinTemperature: Int) = setWhiteBalance(kelvinTemperature)
    override fun setManualIso(sensitivity: Int) = setIso(sensitivity)
    override fun setManualShutterSpeed(denominator: Int) = setShutterSpeed(denominator)
    /**
     * The ratio is saved to settings; the preview call that follows does nothing in this class.
     */
    override fun setPhotoRatioType(type: Int) {
        cameraSettings.setRatioType(type)
        setPreviewAspectRatio(type)
    }
    override fun setVideoFrameRate(frameRate: Int) = setFrameRate(frameRate)
    override fun setCallback(callback: MainActivityCallback?) {}
    override fun getRecordingFile() = getOutputFile()
    override fun setPreviewRenderer(renderer: Any?) = attachRenderer(renderer)
    override fun setRecordingRenderer(renderer: Any?) = setSecondaryRenderer(renderer)
    /**
     * The renderer is attached before the preview, so the mirror state is set before the surface
     * is requested.
     */
    override fun startCamera(previewOutput: PreviewOutput) {
        attachRenderer(previewOutput)
        attachPreview(previewOutput)
    }
    override fun startRecording() = startVideoRecording()
    override fun takeEffectScreenshot(callback: BitmapCaptureCallback) = captureBitmap(callback)
    /**
     * Returns false with no recorder or when already paused; otherwise it returns the result of
     * togglePause. resumeRecording mirrors this for the paused state.
     */
    override fun pauseRecording() = videoRecorder?.let { !it.isPaused && it.togglePause() } ?: false
    override fun resumeRecording() = videoRecorder?.let { it.isPaused && it.togglePause() } ?: false
    override fun isRecordingPaused() = videoRecorder?.isPaused ?: false
    override fun hasVideoCapture() = cameraSettings.videoMode
    /**
     * The flag is inverted: enabling auto exposure turns the AE lock off.
     */
    override fun setAutoExposure(enabled: Boolean) = setAutoExposureLock(!enabled)
    override fun takeImage(callback: ImageCaptureCallback) = takePicture(callback)
    override fun release() = releaseResources()
    // As in CameraXImpl, the preview watchdog runs while the camera is resumed.
    override fun pausePreview() {
        // The camera is closed before the renderer's health check stops.
        closeCamera()
        glRender?.healthCheck?.stop()
    }
    /**
     * The camera reopens only if no device is open or opening, and then the health check restarts.
     */
    override fun onResume() {
        openCameraIfNeeded()
        glRender?.healthCheck?.start()
    }
    override fun isSupported() = true
    override fun supports60Fps() = isSupported60Fps()
    /**
     * The Live Photo aliases map directly onto the Camera2 recorder methods above.
     */
    override fun startLivePhotoPreviewRecording(options: LivePhotoRecordingRequest, callback: (VideoRecordingResult) -> Unit) =
        startLivePhotoRecording(options, callback)
    override fun stopLivePhotoPreviewRecording(callback: (VideoRecordingResult) -> Unit) = stopLivePhotoRecording(callback)
    override val isLivePhotoPreviewRecording: Boolean
        get() = livePhotoRecording
    override val isFrameRecording: Boolean
        get() = recording
    override fun onRecordingFrame(texture: Int, width: Int, height: Int) = onPreviewFrame(texture, width, height)
    override fun stopRecording() = stopVideoRecording()
    override fun usesDynamicFitting() = false

    companion object {
        /**
         * 选择静态拍照的输出格式与最大尺寸；HDR 开启且设备支持时使用 JPEG_R。
         */
        @JvmStatic
        internal fun chooseStillSize(
            characteristics: CameraCharacteristics
        ): StillCaptureConfig {
            // The configuration map can be null; every lookup on it below is a safe call.
            val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            // JPEG_R is considered only when isAndroid29Q() holds and the SDK is at least Android
            // 14, and the device must list output sizes for it. Any lookup failure counts as no
            // support.
            val supportsJpegR = if (isAndroid29Q()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // Android 14+ 支持 JPEG_R
                    val jpegRSupported = runCatching { map?.getOutputSizes(ImageFormat.JPEG_R) }
                        .getOrNull()?.isNotEmpty() ?: false
                    Logger2.tag("Camera2Impl")
                    Logger2.info("Camera2 JPEG_R 支持检测: $jpegRSupported")
                    jpegRSupported
                } else {
                    // Android 14 以下，使用常规 JPEG 作为回退
                    Logger2.tag("Camera2Impl")
                    Logger2.info("当前系统低于 Android 14，Camera2 HDR 拍照回退到 JPEG")
                    false
                }
            } else {
                false
            }

            // 尝试 JPEG_R，如果失败则回退到 JPEG
            val format = if (supportsJpegR) ImageFormat.JPEG_R else ImageFormat.JPEG
            // A failed size lookup becomes null and goes to the fallback branch.
            val sizes = runCatching { map?.getOutputSizes(format) }.getOrNull()
            // The largest size by pixel area wins: from 4000x3000, 1920x1080 and 4032x3024 it
            // picks 4032x3024, and on equal areas the earlier entry stays.
            val targetSize = if (sizes != null && sizes.isNotEmpty()) {
                sizes.fold(sizes.first()) { largest, candidate ->
                    if (largest.width * largest.height < candidate.width * candidate.height) candidate else largest
                }
            } else {
                // With no usable size for the chosen format, the largest JPEG size is used, or
                // 1920x1080 when JPEG lists none.
                val jpegSizes = map?.getOutputSizes(ImageFormat.JPEG)
                val fallbackSize = jpegSizes?.takeIf { it.isNotEmpty() }?.fold(jpegSizes.first()) { largest, candidate ->
                    if (largest.width * largest.height < candidate.width * candidate.height) candidate else largest
                }
                    ?: Size(1920, 1080)

                // 如果是从 JPEG_R 回退到 JPEG，记录日志
                if (supportsJpegR) {
                    Logger2.tag("Camera2Impl")
                    Logger2.warn("Camera2 HDR 已开启，但 JPEG_R 尺寸列表为空，回退到 JPEG")
                }

                // The fallback always reports JPEG, even when JPEG_R was detected as supported.
                return StillCaptureConfig(ImageFormat.JPEG, fallbackSize, "JPEG")
            }
            // The label matches the chosen format and is written to the log in
            // createCaptureSession.
            return StillCaptureConfig(format, targetSize, if (supportsJpegR) "JPEG_R" else "JPEG")
        }
    }
}
