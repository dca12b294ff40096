/*
 * Consumes the outcome of three asynchronous CameraX steps, chosen by type. The first is recording
 * events for the separate recording. The second is the result of providing a surface to the effect
 * processor. The third is a surface-request result, after which a Surface and its SurfaceTexture
 * are released. For recordings it keeps the camera's recordingActive, paused and pause-trigger
 * flags in step with Start, Pause, Resume and Finalize, and reports progress in milliseconds. On
 * Finalize it clears the recording and reports completion or an error to the camera's listener.
 */
package app.camera

import android.graphics.SurfaceTexture
import android.view.Surface
import androidx.camera.core.SurfaceRequest
import androidx.camera.video.VideoRecordEvent
import androidx.core.util.Consumer
import app.device.MediaImageUtils
import com.melravel.reefcolor.camera.api.camerax.CameraXImpl
import com.melravel.reefcolor.camera.api.camerax.CameraEffectProcessor
import java.io.File

/**
 * 统一封装的Consumer类
 */
class VideoRecordConsumer(
  private val type: Int,
  private val arg1: Any?,
  private val arg2: Any?
) : Consumer<Any?> {
    /**
     * The type decides how the arguments are cast. For 0 they are CameraXImpl, File and
     * VideoRecordEvent. For 1 they are processor, SurfaceRequest and Result. For 2 they are
     * Surface, SurfaceTexture and Result. Other types do nothing. A mismatch throws
     * ClassCastException.
     */
    override fun accept(input: Any?) {
        when(type) {
            0 -> {  // 视频录制事件处理
                val camera = arg1 as CameraXImpl
                val videoFile = arg2 as File
                when (val videoEvent = input as VideoRecordEvent) {
                    is VideoRecordEvent.Start -> {
                        // Start resets both pause flags, so a new session never inherits a paused
                        // state. recordingActive is the flag CameraSwitchTask checks before
                        // rebinding the preview.
                        camera.recordingActive = true
                        camera.independentRecordingPaused = false
                        camera.isPauseTriggered = false
                        MediaImageUtils.logDebugWithTag("CameraX", "Independent 4K recording started: ${videoFile.absolutePath}")
                    }
                    is VideoRecordEvent.Status -> {
                        val videoRecordingProgress = videoEvent.recordingStats.recordedDurationNanos
                        // Nanoseconds become milliseconds by integer division: 2,500,000,000 ns
                        // reports 2500. If no progress callback is set, the value is dropped.
                        val progressMs = videoRecordingProgress / 1_000_000

                        camera.recordingProgressCallback?.invoke(progressMs)
                    }
                    is VideoRecordEvent.Pause -> {
                        camera.independentRecordingPaused = true
                    }
                    is VideoRecordEvent.Resume -> {
                        camera.independentRecordingPaused = false
                    }
                    is VideoRecordEvent.Finalize -> {
                        val videoDuration = videoEvent.recordingStats.recordedDurationNanos / 1_000_000
                        val videoFileUri = videoFile.absolutePath

                        // 清理独立录制状态
                        camera.independentRecording = null
                        // The flags are cleared before onRecordingFinalized and the listener
                        // calls, so any code those calls run sees no active recording.
                        camera.recordingActive = false
                        camera.independentRecordingPaused = false
                        camera.isPauseTriggered = false

                        camera.onRecordingFinalized()
                        if (videoEvent.hasError()) {
                            val errorMsg = "4K recording failed: ${videoEvent.error}"

                            // 出错但文件已完整写出时仍按成功处理，仅当文件缺失/过小才判为失败
                            val fileSize = if (videoFile.exists()) videoFile.length() else 0L
                            // A finalize with an error still counts as saved when the file exists
                            // and is larger than 1024 bytes. For example, a 5 MB file goes to
                            // onVideoRecordingCompleted, while a missing file (size 0) or an
                            // 800-byte file goes to onVideoRecordingError.
                            val muxerFileValid = fileSize > 1024L  // 大于 1KB 视为有效完整文件

                            if (muxerFileValid) {
                                MediaImageUtils.logWarningWithTag("CameraX", "$errorMsg, keep finalized file: $videoFileUri, size=$fileSize")
                                // 有完整文件 → 仍走成功回调(onVideoSaved)
                                camera.videoRecordListener?.onVideoRecordingCompleted(videoDuration, videoFileUri)
                            } else {
                                MediaImageUtils.logErrorWithTag("CameraX", errorMsg)
                                camera.videoRecordListener?.onVideoRecordingError(errorMsg)  // 文件缺失/过小 → 真录制失败
                            }
                        } else {
                            MediaImageUtils.logDebugWithTag("CameraX", "Independent 4K recording completed: $videoFileUri")

                            camera.videoRecordListener?.onVideoRecordingCompleted(videoDuration, videoFileUri)
                        }

                    }
                }
            }
            1 -> {  // Video Filter Camera Effect完成状态回调
                val result: SurfaceRequest.Result = input as SurfaceRequest.Result
                MediaImageUtils.logDebugWithTag("VideoFilterCameraEffect", "provideSurface result=${result.resultCode}")
                if (result.resultCode != SurfaceRequest.Result.RESULT_SURFACE_USED_SUCCESSFULLY) {
                    MediaImageUtils.logWarningWithTag("VideoFilterCameraEffect", "CameraEffect input surface finished, result=${result.resultCode}")
                }
                val processor = arg1 as CameraEffectProcessor
                // Whatever the result code, the follow-up task is posted to the processor's
                // handler, so it runs on that handler's thread rather than on the thread that
                // delivered this result.
                processor.handler.post(SurfaceRequestTask(processor, arg2 as SurfaceRequest, 0))
            }
            2 -> {  // Surface 请求结果回调
                val surfaceTexture: SurfaceTexture = arg2 as SurfaceTexture
                val t = input as SurfaceRequest.Result
                (arg1 as Surface).release()
                surfaceTexture.release()
            }
        }
    }
}
