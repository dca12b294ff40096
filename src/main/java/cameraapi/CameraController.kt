/*
 * Declares the calls made on the Camera2 camera: manual settings such as white balance, ISO,
 * shutter speed, zoom, focus distance and exposure compensation, listener registration, photo,
 * bitmap, video and Live Photo capture, and queries of capabilities and ranges. Several listener
 * kinds come in three forms: a set call that takes one listener or null, and add and remove calls
 * that keep several at once. Capture results come back through the callbacks passed in, not as
 * return values. Recording state is read through separate queries for muxing, the muxer, any
 * recording, video recording and Live Photo recording.
 */
package cameraapi

import android.opengl.GLSurfaceView
import app.recording.CameraReadyListener
import app.recording.CameraSwitchedListener
import app.recording.CaptureResultListener
import app.recording.FocusDistanceListener
import app.recording.PreviewOutput
import app.recording.VideoRecordListener
import callbacks.RecordingCallback
import com.melravel.reefcolor.ActivityCallback
import com.melravel.reefcolor.camera.CameraApi.FlashMode
import com.melravel.reefcolor.camera.domain.usecase.BitmapCaptureCallback
import com.melravel.reefcolor.camera.domain.usecase.ImageCaptureCallback
import java.io.File
import app.capture.LivePhotoRecordingOptions as LivePhotoRecordingRequest

/**
 * The Camera2 camera (Camera2Impl): preview into the GL renderer, photo, video and Live Photo
 * recording. Camera2Impl is also a CameraApi, so the camera screen can open it in place of CameraXImpl.
 */
interface CameraController {
    /**
     * Nullable, so callers must allow for a camera with no id yet.
     */
    val cameraId: String?
    fun useFrameByFrameColorMode(): Boolean
    fun canToggleMacro(): Boolean
    fun canToggleNearFocus(): Boolean
    fun isSupported60Fps(): Boolean
    fun setPreviewAspectRatio(ratio: Int)
    /**
     * Returns a Boolean, as clearHyperFocalDistance does, rather than reporting through a
     * listener.
     */
    fun setFocusDistance(distance: Int): Boolean
    fun clearHyperFocalDistance(): Boolean
    fun setLocationEnabled(enabled: Boolean)
    fun setZoomRatio(ratio: Float)
    fun captureBitmap(callback: BitmapCaptureCallback)
    fun closeCamera()
    fun releaseResources()
    fun attachPreview(viewfinder: PreviewOutput)
    fun isVideoRecorderStarted(): Boolean
    fun openCameraIfNeeded()
    fun isSupported4KRecording(): Boolean
    fun getExposureCompensation(): Int
    fun supportsHdrVideo(): Boolean
    fun setOnCameraReadyListener(listener: CameraReadyListener)
    fun setOnCameraSwitchedListener(listener: CameraSwitchedListener)
    fun setOnVideoRecordListener(listener: VideoRecordListener)
    /**
     * The set form takes null, while the add and remove forms beside it take only a listener.
     */
    fun setOnCaptureResultListener(listener: CaptureResultListener?)
    fun addOnCaptureResultListener(listener: CaptureResultListener)
    fun removeOnCaptureResultListener(listener: CaptureResultListener)
    /**
     * Focus distance listeners follow the same set, add and remove pattern as the capture result
     * listeners above.
     */
    fun addOnFocusDistanceListener(listener: FocusDistanceListener)
    fun removeOnFocusDistanceListener(listener: FocusDistanceListener)
    fun setOnFocusDistanceListener(listener: FocusDistanceListener?)
    fun setActivityCallback(onActivityInterface: ActivityCallback)
    fun stopVideoRecording()
    /**
     * Unlike stopVideoRecording, this stop takes a callback, which receives the recording's
     * result.
     */
    fun stopLivePhotoRecording(callback: RecordingCallback)
    fun getOutputFile(): File?
    fun startLivePhotoRecording(request: LivePhotoRecordingRequest, callback: RecordingCallback): Boolean
    fun resetLivePhotoRecorder(reason: String)
    fun isVideoMuxing(): Boolean
    fun isMuxerRunning(): Boolean
    fun isRecording(): Boolean
    fun isVideoRecording(): Boolean
    fun isLivePhotoRecording(): Boolean
    fun takePicture(callback: ImageCaptureCallback)
    fun startVideoRecording()
    fun setWhiteBalance(temp: Int)
    fun setFlashMode(mode: FlashMode)
    fun setShutterSpeed(speed: Int)
    fun setIso(iso: Int)
    fun setRotation(rotation: Int)
    fun getVideoRotation(): Int
    fun setVideoSize(width: Int, height: Int)
    /**
     * Takes a texture name along with the frame's width and height.
     */
    fun onPreviewFrame(textureId: Int, width: Int, height: Int)
    fun enableSlowMotion()
    fun setAutoWhiteBalance()
    fun cancelFocusLock()
    fun setAutoExposureLock(enabled: Boolean)
    fun isAutoExposureLocked(): Boolean
    fun getCaptureLatency(): Int
    fun supportsManualControls(): Boolean
    fun setExposureCompensation(value: Int)
    fun setMirrored(mirrored: Boolean)
    fun attachRenderer(arg: Any?)
    fun setSecondaryRenderer(arg: Any?)
    fun normalizeRotation(value: Int): Int
    fun recreateSession()
    /**
     * The point is given in the coordinates of a view of viewWidth by viewHeight pixels, and that
     * GLSurfaceView is passed along with it.
     */
    fun focusOnPoint(x: Float, y: Float, viewWidth: Int, viewHeight: Int, keepFocus: Boolean, view: GLSurfaceView): Boolean
    /**
     * Each range getter returns a Pair of two bounds, typed Int, Long or Float to match the value
     * it bounds.
     */
    fun getExposureCompensationRange(): Pair<Int, Int>
    fun getIsoRange(): Pair<Int, Int>
    fun getExposureTimeRange(): Pair<Long, Long>
    fun getZoomRatioRange(): Pair<Float, Float>
    fun getSensorOrientation(): Int
    fun switchCamera()
    fun setFrameRate(fps: Int)
}
