/*
 * Declares the camera contract the camera screen works against: preview and recording start,
 * camera switching, photo capture and live-photo clips, plus manual exposure, focus, ISO, shutter,
 * white balance, zoom, torch and flash. Results come back through listener interfaces, through
 * one-shot callbacks such as ImageCaptureCallback and BitmapCaptureCallback, or through a nullable
 * MainActivityCallback. Many setters return nothing, while the focus, pause and resume calls and
 * startLivePhotoPreviewRecording report through a Boolean return whether the request was accepted.
 */
package com.melravel.reefcolor.camera

import android.opengl.GLSurfaceView
import app.capture.LivePhotoRecordingOptions
import app.recording.CameraReadyListener
import app.recording.CameraSwitchedListener
import app.recording.CaptureResultListener
import app.recording.FocusDistanceListener
import app.recording.PreviewOutput
import app.recording.VideoRecordListener
import app.recording.VideoRecordingResult
import com.melravel.reefcolor.MainActivityCallback
import com.melravel.reefcolor.camera.domain.usecase.BitmapCaptureCallback
import com.melravel.reefcolor.camera.domain.usecase.ImageCaptureCallback
import java.io.File

/**
 * The camera behind the camera screen (CameraXImpl).
 */
interface CameraApi {

    /**
     * Flash setting passed to setFlashMode.
     */
    enum class FlashMode { OFF, ON, AUTO }

    /**
     * Camera lifecycle states this interface can name.
     */
    enum class CameraStatus { OPENING, OPENED, CLOSED, DISCONNECTED, ERROR }

    val cameraId: String?
    fun getSensorOrientation(): Int
    fun isFrontFacing(): Boolean
    fun setExposureCompensation(value: Int)
    fun getExposureCompensation(): Int
    fun getExposureCompensationRange(): Pair<Int, Int>
    fun unlockExposureAndFocus()
    /**
     * Takes a tap point with the size of the view it was measured in, so an implementation can map
     * it onto the sensor; previewView may be null. The Boolean reports whether the request was
     * made.
     */
    fun focusAndMeteringAtPoint(
        x: Float,
        y: Float,
        viewWidth: Int,
        viewHeight: Int,
        isAutoMode: Boolean,
        previewView: GLSurfaceView?,
    ): Boolean
    fun logRawCaptureState()
    fun isRawCaptureEnabled(): Boolean
    fun supportsManualFocus(): Boolean
    fun isManualFocusSet(): Boolean
    fun resetFocusToAuto(): Boolean
    fun getFocusDistancePercent(): Int
    /**
     * Works in percent, the same unit that getFocusDistancePercent returns.
     */
    fun setManualFocusDistance(percent: Int): Boolean
    fun isRecording(): Boolean
    fun onDeviceRotation(rotation: Int)
    fun restartPreview()
    fun updateVideoResolution(width: Int, height: Int)
    fun setTorchEnabled(enabled: Boolean)
    fun isTorchOn(): Boolean
    fun setVideoMode(isVideo: Boolean)
    fun getZoomRange(): Pair<Float, Float>
    fun setZoomRatio(ratio: Float)
    fun getIsoRange(): Pair<Int, Int>
    fun getShutterSpeedRange(): Pair<Long, Long>
    fun getDisplayRotation(): Int
    fun correctRotation(rotation: Int): Int
    /**
     * Pairs with the switchInProgress property below, which reads the flag back.
     */
    fun setSwitchInProgress(inProgress: Boolean)
    val switchInProgress: Boolean
    fun setWhiteBalanceKelvin(kelvinTemperature: Int)
    fun setAutoWhiteBalance()
    fun setManualIso(sensitivity: Int)
    fun setManualShutterSpeed(denominator: Int)
    fun setFlashMode(flashMode: FlashMode)
    fun setPhotoRatioType(type: Int)
    fun setOnCameraReadyListener(listener: CameraReadyListener)
    fun setOnCameraSwitchedListener(listener: CameraSwitchedListener)
    fun setOnVideoRecordListener(listener: VideoRecordListener)
    fun setVideoFrameRate(frameRate: Int)
    /**
     * Null is allowed, so a caller can detach the activity callback.
     */
    fun setCallback(callback: MainActivityCallback?)
    /**
     * The add and remove calls take non-null listeners, while the matching set call takes a
     * nullable one.
     */
    fun addOnCaptureResultListener(listener: CaptureResultListener)
    fun removeOnCaptureResultListener(listener: CaptureResultListener)
    fun setOnCaptureResultListener(listener: CaptureResultListener?)
    fun addOnFocusDistanceListener(listener: FocusDistanceListener)
    fun removeOnFocusDistanceListener(listener: FocusDistanceListener)
    fun setOnFocusDistanceListener(listener: FocusDistanceListener?)
    fun getRecordingFile(): File?
    fun setPreviewRenderer(renderer: Any?)
    fun setRecordingRenderer(renderer: Any?)
    fun startCamera(previewOutput: PreviewOutput)
    fun switchCamera()
    fun startRecording()
    fun takeEffectScreenshot(callback: BitmapCaptureCallback)
    fun pauseRecording(): Boolean
    fun resumeRecording(): Boolean
    fun isRecordingPaused(): Boolean
    fun hasVideoCapture(): Boolean
    fun setAutoExposure(enabled: Boolean)
    fun takeImage(callback: ImageCaptureCallback)
    fun release()
    fun pausePreview()
    fun onResume()
    fun isSupported(): Boolean
    fun supports60Fps(): Boolean
    /**
     * The Boolean return reports whether the clip recording started; the clip itself arrives later
     * through callback as a VideoRecordingResult.
     */
    fun startLivePhotoPreviewRecording(
        options: LivePhotoRecordingOptions,
        callback: (VideoRecordingResult) -> Unit,
    ): Boolean
    /**
     * Delivers its result through the same callback type used by the start call.
     */
    fun stopLivePhotoPreviewRecording(callback: (VideoRecordingResult) -> Unit)
    fun resetLivePhotoRecorder(reason: String)
    val isLivePhotoPreviewRecording: Boolean
    val isFrameRecording: Boolean
    fun onRecordingFrame(texture: Int, width: Int, height: Int)
    fun stopRecording()
    /** True when the preview effect reads the fitting setting itself on each frame. */
    fun usesDynamicFitting(): Boolean
}
