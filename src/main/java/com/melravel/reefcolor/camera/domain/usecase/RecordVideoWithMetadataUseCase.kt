/*
 * Stops a video recording, then post-processes the finished file off the main thread.
 * stopRecording checks the shared isRecording flag and asks the camera API to stop. It then blocks
 * while polling until the API no longer reports recording and clears the flag. Next it starts an
 * IO coroutine in the caller's lifecycle scope. That coroutine reads the recorder's output path,
 * writes a sidecar text metadata file, submits the video to the media scanner, and hands the path
 * (or null) to the callback on the main thread. updateResolution only forwards the new size to the
 * controller.
 */
package com.melravel.reefcolor.camera.domain.usecase

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.callbacks.SwitchCallback
import app.camera2.CameraConfig
import app.camera2.CameraController2
import app.device.MediaImageUtils
import app.device.MediaScanListener
import app.logging.RenderRegistry as LogUtil
import app.render.CameraRenderHolder
import com.melravel.reefcolor.MainActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 录制带元数据的视频
 */
class RecordVideoWithMetadataUseCase(
    private val activity: MainActivity,
    val cameraController: CameraController2,
    private val settings: CameraConfig
) {
    
    /**
     * stopRecording only reports null while this is false, and nothing in this class ever sets it
     * to true.
     */
    var isRecording = false
    
    /**
     * 停止视频录制
     */
    fun stopRecording(lifecycleOwner: LifecycleOwner, onComplete: SwitchCallback) {
        try {
            // When idle, the callback runs at once on the calling thread rather than from a
            // coroutine.
            if (!isRecording) {
                LogUtil.info("No recording in progress")
                onComplete.invoke(null)
                return
            }
            val stopProfiler = CameraRenderHolder(7)
            stopProfiler.beginStage("stopRecording")
            // 调用 CameraController 的停止录制方法
            try {
                // 使用 cameraApi 停止录制
                cameraController.cameraApi?.stopRecording()
            } catch (e: Exception) {
                MediaImageUtils.logError("Error stopping video recording: ${e.message}")
            }
            
            // 等待录制真正finalize
            waitForRecordingFinalize()
            
            // The flag is cleared even when the wait timed out or was interrupted.
            isRecording = false
            stopProfiler.beginStage("invoke main")
            // lifecycleScope is cancelled when the owner is destroyed, so onComplete may never run
            // if that happens before this coroutine finishes.
            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                // 后台处理录制完成的视频文件，然后在主线程回调
                val videoPath = cameraController.videoRecorder?.currentOutputFile()?.absolutePath
                if (videoPath != null) {
                    processRecordedVideo(videoPath)
                }
                stopProfiler.logStageTimings("RecordVideoWithMetadataUseCase")
                withContext(Dispatchers.Main) {
                    onComplete.invoke(videoPath)
                }
            }
        } catch (e: Exception) {
            LogUtil.error("Error stopping video recording: ${e.message}")
            isRecording = false
            onComplete.invoke(null)
        }
    }
    
    /**
     * 更新视频分辨率
     */
    fun updateResolution(width: Int, height: Int) {
        // Failures are only logged; the caller gets no result or exception.
        try {
            cameraController.setResolution(width, height)
            LogUtil.debug("Video resolution updated to ${width}x${height}")
        } catch (e: Exception) {
            LogUtil.error("Error updating video resolution: ${e.message}")
        }
    }
    
    /**
     * 等待CameraApi录制真正结束，最多等待timeoutMs毫秒
     */
    private fun waitForRecordingFinalize() {
        // With these values the loop makes at most about 100 polls.
        val timeoutMs = 5000L
        val stepMs = 50L
        val start = System.currentTimeMillis()
        // A null cameraApi counts as not recording, so the loop exits immediately.
        while (cameraController.cameraApi?.isRecording() == true) {
            if (System.currentTimeMillis() - start >= timeoutMs) break
            try {
                Thread.sleep(stepMs)
            } catch (_: InterruptedException) {
                // Restoring the interrupt status keeps it visible to callers; the early return
                // skips the timeout log.
                Thread.currentThread().interrupt()
                LogUtil.info("Interrupted while waiting camera recording finalize")
                return
            }
        }
        if (cameraController.cameraApi?.isRecording() == true) {
            LogUtil.info("Camera recording finalize wait timeout after ${timeoutMs}ms")
        }
    }
    
    /**
     * 处理录制完成的视频文件（添加元数据）
     */
    fun processRecordedVideo(videoPath: String) {
        // This runs synchronously on the caller's thread. A missing file is logged and neither the
        // metadata file nor the scan is done.
        try {
            val videoFile = File(videoPath)
            if (!videoFile.exists()) {
                LogUtil.error("Video file not found: $videoPath")
                return
            }
            
            // Each helper catches its own exceptions, so the scan still runs when the metadata
            // write fails.
            writeMetadataFile(videoFile)
            scanVideoToMediaStore(videoFile)
            
        } catch (e: Exception) {
            LogUtil.error("Error processing recorded video in background: ${e.message}")
        }
    }
    
    /**
     * 写入视频元数据文件
     */
    private fun writeMetadataFile(videoFile: File) {
        try {
            // The sidecar name drops the last extension: "clip.mp4" gives "clip_metadata.txt",
            // "a.b.mp4" gives "a.b_metadata.txt", and "clip" with no dot also gives
            // "clip_metadata.txt".
            val metadataFile = File(videoFile.parent, videoFile.name.substringBeforeLast(".") + "_metadata.txt")
            
            val filterName = settings.currentFilter
            // The timestamp is when this file is written, formatted in the device's default
            // locale.
            val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
            
            val metadata = buildString {
                appendLine("ReefColor Video Metadata")
                appendLine("======================")
                appendLine("Creation Time: $timestamp")
                appendLine("Filter Applied: $filterName")
                appendLine("Software: ReefColor Android v1.0")
                appendLine("Original File: ${videoFile.name}")
                appendLine("File Size: ${videoFile.length()} bytes")
                
                try {
                    // 简单的视频信息提取（轻量级）
                    val retriever = android.media.MediaMetadataRetriever()
                    try {
                    retriever.setDataSource(videoFile.absolutePath)
                    val duration = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION)
                    val width = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    val height = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                    appendLine("Duration: ${duration}ms")
                    appendLine("Resolution: ${width}x${height}")
                    } finally {
                        // Releasing in finally frees the retriever even when setDataSource throws.
                        retriever.release()
                    }
                } catch (e: Exception) {
                    // 如果提取失败，完全跳过，不影响录制流程
                    appendLine("Video info: Available after processing")
                    LogUtil.debug("Skipped video metadata extraction to improve performance: ${e.message}")
                }
            }
            
            // This overwrites any existing sidecar with the same name.
            metadataFile.writeText(metadata, Charsets.UTF_8)
            
            LogUtil.debug("Video metadata saved to: ${metadataFile.absolutePath}")
            
        } catch (e: Exception) {
            LogUtil.error("Error adding video metadata: ${e.message}")
        }
    }
    
    /**
     * 将视频文件扫描到MediaStore
     */
    private fun scanVideoToMediaStore(videoFile: File) {
        try {
            // scanFile returns immediately and the result reaches the listener asynchronously. The
            // MIME type is always video/mp4, whatever the file's extension.
            android.media.MediaScannerConnection.scanFile(
                activity,
                arrayOf(videoFile.absolutePath),
                arrayOf("video/mp4"),
                MediaScanListener(1)
            )
        } catch (e: Exception) {
            LogUtil.error("Error scanning video to media store: ${e.message}")
        }
    }
}
