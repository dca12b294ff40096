/*
 * Records frames that arrive as OpenGL textures into a video file through a MediaMuxerWrapper,
 * with a VideoEncoder and optionally an AudioEncoder. A start call builds a RecordingStartConfig,
 * and startWithConfig applies the key-frame and frame-rate settings. prepareRecording then creates
 * the encoding HandlerThread, the muxer and the encoders, and only after that are the recording
 * flags and counters reset. Each onFrame call passes pause, post-resume, frame-rate and warm-up
 * filters before binding the EGL context or texture and posting work to the encoding thread.
 * togglePause tracks paused time for the duration, and stopRecording drains the encoders and ends
 * in releaseResources, which clears the thread, encoders and muxer.
 */
package app.recording

import app.camera2.CameraSettings
import app.capture.LivePhotoRecordingOptions
import app.device.MediaImageUtils
import app.dispatch.CallbackTask
import com.melravel.reefcolor.MainActivity
import kotlin.Function1 as ValueCallback
import popup.drag.CleanupRunnable
import java.io.IOException

/**
 * Keeps all recording state in mutable fields, and one instance can record again after a stop
 * because startWithConfig rebuilds the thread, muxer and encoders and resets the counters each
 * time.
 */
class MuxerVideoRecorder(activity: MainActivity) {

    /**
     * This runs before the property initializers below, because Kotlin runs init blocks and
     * initializers in declaration order, so targetFrameRate reads CameraSettings.getVideoFrameRate()
     * only after the lock is initialized.
     */
    init {
        CameraSettings.lock.getInstance()
    }

    /**
     * Wall-clock time of the last successful start, or 0 when idle; a duration is now minus this,
     * minus pausedTotalMillis, minus any pause still running.
     */
    var recordingStartMillis: Long = 0L
    /**
     * Sum of finished pauses, added to when togglePause resumes and reset to 0 by startWithConfig.
     */
    var pausedTotalMillis: Long = 0L
    /**
     * Start of the current pause, or 0 when not paused; togglePause adds to the total only when
     * this is positive.
     */
    var pauseStartMillis: Long = 0L

    /**
     * Fixed settings for this path: audio off, a 0.3 s key-frame interval (300 ms once converted)
     * and 30 fps, which makes setTargetFrameRate set the bounds to a 33 ms target, a 26 ms minimum
     * and a 66 ms maximum. Returns false without touching state while a recording runs.
     */
    fun startRecordingWithOptions(options: LivePhotoRecordingOptions): Boolean {
        if (isRecording) {
            MediaImageUtils.logWarningWithTag(TAG, "Already recording (isRecording=true), ignoring start request with options output=${options.outputFile.absolutePath}")
            return false
        }
        
        MediaImageUtils.logDebugWithTag(TAG, "=== STARTING MUXER VIDEO RECORDING WITH OPTIONS ===")
        MediaImageUtils.logDebugWithTag(TAG, "Recording parameters - resolution: ${outputWidth}x${outputHeight}, target frame rate: ${targetFrameRate}fps")
        MediaImageUtils.logDebugWithTag(TAG, "Output file: ${options.outputFile.absolutePath}")
        
        // 将 LivePhotoRecordingOptions 转换为 RecordingStartConfig
        // 注意：LivePhotoRecordingOptions 不包含 audioEnabled、keyFrameIntervalSec、targetFps
        // 这些参数使用固定值
        val config = RecordingStartConfig(
            filterName = options.fileName,
            outputFile = options.outputFile,
            audioEnabled = false,
            keyFrameIntervalSec = 0.3f,
            encodedSampleListener = options.encodedSampleListener,
            writeToFile = options.writeToFile,
            targetFps = 30
        )
        
        return startWithConfig(config)
    }

    /**
     * statsStartMillis is the base for the average FPS, and lastStatsMillis is when the last stats
     * line was logged, so onFrame logs at most once per 5 s.
     */
    var statsStartMillis = 0L
    var lastStatsMillis = 0L

    /**
     * The encoder gets this size only at the next prepareRecording, but onFrame's crop reads it
     * whenever the input size changes.
     */
    var outputWidth = 1080
    var outputHeight: Int = 1440
    /**
     * Stored by setRotation and passed to the muxer only inside prepareRecording.
     */
    var rotationDegrees: Int = 0
    var muxerWrapper: MediaMuxerWrapper? = null
    var videoEncoder: VideoEncoder? = null

    var audioEncoder: AudioEncoder? = null

    /**
     * Thread and handler that receive each frame's task; both are null outside a recording, so
     * onFrame's post is then skipped.
     */
    var encodingThread: android.os.HandlerThread? = null
    var encodingHandler: android.os.Handler? = null

    /**
     * Invoked with 0L by stopRecording and again by releaseResources when set; nothing here clears
     * it.
     */
    var flushCallback: ValueCallback<Any?, Any?>? = null

    /**
     * droppedFrames counts frames rejected by the minimum-interval check, and lastFrameMillis is
     * the arrival time of the last accepted frame, 0 before the first; recordedFrames also counts
     * the warm-up frames that are skipped.
     */
    var droppedFrames = 0
    var lastFrameMillis = 0L
    var recordedFrames = 0

    /**
     * Runs frameTickRunnable on the main looper; removeCallbacks in stop and release keeps the
     * runnable from firing after the recording ends.
     */
    val mainHandler = android.os.Handler(android.os.Looper.getMainLooper())

    var frameTickRunnable: CleanupRunnable? = null

    /**
     * Minimum gap between requestSyncFrame calls in onFrame, where 0 disables them; a
     * lastKeyFrameRequestMillis of 0 makes the next encoded frame request one at once.
     */
    var keyFrameIntervalMillis = 0L
    var lastKeyFrameRequestMillis = 0L

    
    /**
     * Renames the generated JVM setter so it does not clash with the explicit
     * setTargetFrameRate(Int), which would otherwise have the same JVM signature.
     */
    @set:JvmName("assignTargetFrameRate")

    
    var targetFrameRate: Int = CameraSettings.getVideoFrameRate()
    /**
     * Example at 30 fps: 1000 / 30 = 33 ms target, 33 × 0.85 = 28 ms minimum and 33 × 1.5 = 49 ms
     * maximum; setTargetFrameRate uses the factors 0.80 and 2.0, so the bounds change once any
     * positive rate is applied.
     */
    var targetFrameIntervalMillis: Long = 1000L / targetFrameRate
    var minFrameIntervalMillis: Long = (targetFrameIntervalMillis * 0.85).toLong()
    var maxFrameIntervalMillis: Long = (targetFrameIntervalMillis * 1.5).toLong()

    /**
     * Texture id last handed to the encoder, or -1 for none; togglePause resets it to -1 so the
     * next frame takes the rebind branch.
     */
    var boundTextureId = -1

    @Volatile
    var eglContextSet = false

    /**
     * The first three accepted frames of each recording are counted but not encoded.
     */
    val initialFramesToSkip = 3
    var skippedInitialFrames = 0

    /**
     * Column-major 4×4 texture transform that starts as identity and is rewritten in place by
     * onFrame only when the input size changes; lastInputWidth and lastInputHeight hold that size
     * and are 0 before any frame.
     */
    val textureMatrix = FloatArray(16).apply { android.opengl.Matrix.setIdentityM(this, 0) }
    var lastInputWidth: Int = 0
    var lastInputHeight: Int = 0
    val keepAspectRatio: Boolean = true
    
    /**
     * togglePause sets this to 2, and onFrame counts it down before the rate check, so these
     * frames neither move lastFrameMillis nor count as recorded.
     */
    var postResumeFramesToSkip = 0
    /**
     * Turns true only after prepareRecording succeeds and false first thing in stopRecording and
     * releaseResources; onFrame ignores frames outside that window.
     */
    var isRecording = false
    var listener: ActionListener? = null
    var isPaused = false
    /**
     * Called near the end of stopRecording, unless an earlier step there throws, with the output
     * file and the duration.
     */
    var onFinished: ((VideoRecordingResult) -> Unit)? = null
    var useTimestamp = false
    var frameTimestamp = 0L
    var droppedFrameCount = 0

    /**
     * Tears down in a fixed order: the tick and flush first, then the wait for the encoding
     * thread, then the encoders, then the muxer. It runs after every stop, on failed starts and
     * from stopAndRelease, and each step is skipped when its reference is already null.
     */
    fun releaseResources() {
        MediaImageUtils.logDebugWithTag(TAG, "Cleaning up resources...")

        // Clearing the flags first makes any onFrame call that arrives during teardown return at
        // once.
        isRecording = false
        isPaused = false
        recordingStartMillis = 0L

        logThreadStatus("Before cleanup")

        try {
            frameTickRunnable?.let {
                mainHandler.removeCallbacks(it)
                frameTickRunnable = null
            }

            flushCallback?.invoke(0L)

            // quitSafely still runs the frame tasks already queued, and the join waits up to 3 s;
            // a thread that is still alive is interrupted and given 2 s more. The caller blocks
            // for at most about 5 s, and the reference is dropped even if the thread lives on.
            encodingThread?.let { thread ->
                if (thread.isAlive) {
                    MediaImageUtils.logDebugWithTag(TAG, "Encoding thread still alive, requesting graceful quit...")

                    thread.quitSafely()

                    try {
                        thread.join(3000)

                        if (thread.isAlive) {
                            MediaImageUtils.logWarningWithTag(TAG, "Encoding thread did not exit gracefully, forcing interrupt...")
                            thread.interrupt()

                            thread.join(2000)

                            if (thread.isAlive) {
                                MediaImageUtils.logErrorWithTag(TAG, "WARNING: Encoding thread refused to terminate - potential memory leak!")
                                MediaImageUtils.logErrorWithTag(TAG, "Thread state - alive: ${thread.isAlive}, interrupted: ${thread.isInterrupted}")
                            } else {
                                MediaImageUtils.logDebugWithTag(TAG, "Encoding thread terminated after interrupt")
                            }
                        } else {
                            MediaImageUtils.logDebugWithTag(TAG, "Encoding thread terminated gracefully")
                        }
                    } catch (e: InterruptedException) {
                        MediaImageUtils.logWarningWithTag(TAG, "Interrupted while waiting for encoding thread termination")
                        // join clears the interrupt flag when it throws, so it is set again for
                        // the caller to see.
                        Thread.currentThread().interrupt()
                    }
                } else {
                    MediaImageUtils.logDebugWithTag(TAG, "Encoding thread already terminated")
                }
            }

            encodingThread = null
            // With the handler gone, onFrame's post finds nothing to post to.
            encodingHandler = null

            MediaImageUtils.logDebugWithTag(TAG, "Clearing encoder and muxer references...")

            // Audio goes first: an audio encoder that never started is detached before the video
            // encoder's stop, so that stop releases the muxer.
            muxerWrapper?.let { muxer ->
                muxer.audioEncoder?.stopRecording()
                muxer.audioEncoder = null
                muxer.videoEncoder?.stopRecording()
                muxer.videoEncoder = null
            }
            videoEncoder = null
            audioEncoder = null

            muxerWrapper?.let { muxer ->
                MediaImageUtils.logDebugWithTag(TAG, "Final muxer cleanup - output path: ${muxer.outputPath}")
            }
            muxerWrapper = null

            keyFrameIntervalMillis = 0L
            lastKeyFrameRequestMillis = 0L

            MediaImageUtils.logDebugWithTag(TAG, "Resource cleanup completed")
            MediaImageUtils.logDebugWithTag(TAG, "Final thread status check - encodingThread reference set to null")

        } catch (e: Exception) {
            // A failure is only logged: the steps after the one that failed are skipped, and the
            // fields they would clear keep their values.
            MediaImageUtils.logErrorWithThrowable(TAG, "Error during cleanup: ${e.message}", e)
            logThreadStatus("After cleanup error")
        }
    }

    /**
     * Prepare recording with configuration
     */
    @Throws(IOException::class)
    fun prepareRecording(config: RecordingStartConfig) {
        // Builds the pipeline in dependency order: the thread, the muxer, the rotation hint while
        // the muxer is not started, the encoders bound to that muxer, then prepare and start. On
        // any exception it releases what was built and rethrows it to startWithConfig.
        MediaImageUtils.logDebugWithTag(TAG, "=== INITIALIZING MUXER RECORDING ===")

        try {
            encodingThread = android.os.HandlerThread("MuxerVideoRecorder-Encoding")
            // start() must come before looper, which returns null for a thread that was never
            // started.
            encodingThread!!.start()
            encodingHandler = android.os.Handler(encodingThread!!.looper)

            logThreadStatus("After thread creation")

            // Create MediaMuxerWrapper
            muxerWrapper = if (config.outputFile != null) {
                MediaImageUtils.logDebugWithTag(TAG, "Using custom output file: ${config.outputFile.absolutePath}")
                MediaMuxerWrapper(config.outputFile, config.writeToFile)
            } else {
                MediaMuxerWrapper(config.filterName)
            }
            // The sample listener is attached before any encoder is created or started.
            muxerWrapper?.encodedSampleListener = config.encodedSampleListener

            
            // Called here because applyOrientationHint acts only while the muxer is ready and not
            // yet started.
            applyOrientationHint(rotationDegrees)
            MediaImageUtils.logDebugWithTag(TAG, "MediaMuxerWrapper created, output: ${muxerWrapper?.outputPath}, rotation: $rotationDegrees degrees")

            val texUtils: Any? = null

            // Create video encoder with optional key frame interval
            videoEncoder = if (config.keyFrameIntervalSec > 0.0f) {
                VideoEncoder(
                    muxerWrapper, texUtils, outputWidth, outputHeight, config.keyFrameIntervalSec
                )
            } else {
                VideoEncoder(
                    muxerWrapper, texUtils, outputWidth, outputHeight, -1.0f
                )
            }
            MediaImageUtils.logDebugWithTag(
                TAG,
                "MediaVideoEncoder created with resolution: ${outputWidth}x${outputHeight} keyFrameInterval=${
                    if (config.keyFrameIntervalSec > 0.0f) "${config.keyFrameIntervalSec}s" else "default"
                }"
            )

            // Create audio encoder only if enabled
            if (config.audioEnabled) {
                // A failed audio encoder is only logged, and the recording goes on with video
                // alone.
                try {
                    val encoder = AudioEncoder(muxerWrapper, texUtils)
                    encoder.externalInput = null
                    encoder.frameDurationUs = maxOf(1L, 23219L)
                    audioEncoder = encoder
                    MediaImageUtils.logDebugWithTag(TAG, "MediaAudioEncoder created successfully")
                } catch (e: Exception) {
                    MediaImageUtils.logWarningWithTag(TAG, "Failed to create audio encoder: ${e.message}")
                }
            } else {
                audioEncoder = null
                MediaImageUtils.logDebugWithTag(TAG, "Audio encoder disabled for this recording")
            }

            // Prepare the encoders, then start them
            muxerWrapper?.let { muxer ->
                muxer.videoEncoder?.prepare()
                muxer.audioEncoder?.prepare()
            }
            muxerWrapper?.let { muxer ->
                muxer.videoEncoder?.startRecording()
                muxer.audioEncoder?.startRecording()
            }

            MediaImageUtils.logDebugWithTag(TAG, "=== MUXER RECORDING INITIALIZATION COMPLETED ===")

        } catch (e: Exception) {
            // Releases and rethrows; startWithConfig then catches the exception, releases again
            // and calls onError.
            MediaImageUtils.logErrorWithThrowable(TAG, "Failed to initialize recording: ${e.message}", e)
            releaseResources()
            throw e
        }
    }

    /**
     * Logs the encoding thread's liveness and interrupt flag under the given label, or that no
     * thread exists.
     */
    fun logThreadStatus(context: String) {
        val thread = encodingThread
        if (thread != null) {
            MediaImageUtils.logDebugWithTag(TAG, "$context - Encoding thread status: alive=${thread.isAlive}, interrupted=${thread.isInterrupted}")
        } else {
            MediaImageUtils.logDebugWithTag(TAG, "$context - Encoding thread is null")
        }
    }

    /**
     * The EGL context passed to the encoder is whatever eglGetCurrentContext returns on the
     * calling thread, so onFrame must be called on the GL thread that owns the textures. Checks
     * run in order: not recording or paused, post-resume skip, too-fast frame, warm-up frame.
     */
    fun onFrame(textureId: Int, inputWidth: Int, inputHeight: Int) {
        if (!isRecording || isPaused) {
            return

        }

        // 跳过恢复后的帧
        if (postResumeFramesToSkip > 0) {
            postResumeFramesToSkip--
            MediaImageUtils.logDebugWithTag(TAG, "Skipping post-resume frame, remaining=$postResumeFramesToSkip")
            return
        }
        
        // Frame rate control
        val currentTimeMillis = System.currentTimeMillis()
        // For the first frame Long.MAX_VALUE passes the minimum check, and the lastFrameMillis > 0
        // tests keep it out of both interval checks.
        val intervalSinceLastFrame = if (lastFrameMillis > 0) currentTimeMillis - lastFrameMillis else Long.MAX_VALUE
        
        // Reject frames that arrive too quickly
        if (intervalSinceLastFrame < minFrameIntervalMillis && lastFrameMillis > 0) {
            droppedFrames++
            if (droppedFrames % 30 == 0) { // Log every 30 dropped frames
                MediaImageUtils.logWarningWithTag(TAG, 
                    "Frame rate control: dropped $droppedFrames frames, interval=${intervalSinceLastFrame}ms (min=${minFrameIntervalMillis}ms, target=${targetFrameRate}fps)")
            }
            return
        }
        
        // Accept frame if interval is within acceptable range or it's the first frame
        if (intervalSinceLastFrame > maxFrameIntervalMillis && lastFrameMillis > 0) {
            // Log but don't reject large intervals
            MediaImageUtils.logWarningWithTag(TAG, 
                "Large frame interval detected: ${intervalSinceLastFrame}ms (expected ~${targetFrameIntervalMillis}ms)")
        }
        
        // From here the frame counts as recorded even if the warm-up check skips it, so the FPS
        // figures include those frames.
        lastFrameMillis = currentTimeMillis
        recordedFrames++
        
        if (recordedFrames == 1) {
            MediaImageUtils.logDebugWithTag(
                TAG, 
                "First frame input size: ${inputWidth}x${inputHeight}, target video size: ${outputWidth}x${outputHeight}"
            )
        }

        // 跳过前几帧以避免黑帧
        if (skippedInitialFrames < initialFramesToSkip) {
            skippedInitialFrames++
            MediaImageUtils.logDebugWithTag(TAG, "Skipping initial frame $skippedInitialFrames/$initialFramesToSkip to avoid black frames")
            return
        }

        try {
                // With no encoder the call ends here, although the frame was already counted.
                val encoder = videoEncoder ?: return

                // Runs once per recording, when the first frame to get here supplies both the EGL
                // context and the first texture; with no current context the frame is skipped and
                // the next one tries again.
                if (!eglContextSet) {
                    val eglContext = try {
                        android.opengl.EGL14.eglGetCurrentContext()
                    } catch (e: Exception) {
                        MediaImageUtils.logErrorWithThrowable(TAG, "Error getting EGL context: ${e.message}", e)
                        return
                    }

                    if (eglContext == null || eglContext == android.opengl.EGL14.EGL_NO_CONTEXT) {
                        MediaImageUtils.logWarningWithTag(TAG, "No valid EGL context available")
                        return
                    }

                    encoder.setEglContext(eglContext, textureId)

                    boundTextureId = textureId

                    eglContextSet = true
                    MediaImageUtils.logDebugWithTag(TAG, "EGL context set for encoder textureId = $textureId")
                }

                // Covers a texture change during recording and the forced rebind after a resume.
                // The surface's textureId is written under surface.lock, and not at all once the
                // surface is released.
                if (boundTextureId != textureId) {
                    try {
                        // Hand the new texture to the encoder's input surface under its lock
                        if (encoder.inputSurface != null && textureId != encoder.inputTextureId) {
                            encoder.inputTextureId = textureId
                            val surface = encoder.inputSurface!!
                            synchronized(surface.lock) {
                                if (!surface.released) {
                                    surface.textureId = textureId
                                }
                            }
                        }

                        // Updated even when the encoder has no input surface, so the rebind is not
                        // tried again for this texture.
                        boundTextureId = textureId
                        MediaImageUtils.logDebugWithTag(TAG, "Rebound input texture to encoder: id=$textureId")
                    } catch (e: Exception) {
                        MediaImageUtils.logWarningWithTag(TAG, "Failed to update input texture: ${e.message}")
                    }
                }

                // Recomputes a center crop only when the input size changes. Example: a 1920×1080
                // input (aspect 1.78) into 1080×1440 (aspect 0.75) gives scaleX = 0.75 / 1.78 ≈
                // 0.42 and offsetX ≈ 0.29, so u maps to 0.29 + 0.42u; equal aspects leave the
                // identity.
                if (keepAspectRatio && inputWidth > 0 && inputHeight > 0 && (inputWidth != lastInputWidth || inputHeight != lastInputHeight)) {
                    lastInputWidth = inputWidth
                    lastInputHeight = inputHeight

                    val inputAspect = inputWidth.toFloat() / inputHeight.toFloat()
                    val outputAspect = outputWidth.toFloat() / outputHeight.toFloat()

                    val matrix = textureMatrix
                    android.opengl.Matrix.setIdentityM(matrix, 0)

                    when {
                        inputAspect > outputAspect -> {
                            val scaleX = outputAspect / inputAspect
                            val offsetX = (1f - scaleX) * 0.5f
                            android.opengl.Matrix.translateM(matrix, 0, offsetX, 0f, 0f)
                            android.opengl.Matrix.scaleM(matrix, 0, scaleX, 1f, 1f)
                        }
                        inputAspect < outputAspect -> {
                            val scaleY = inputAspect / outputAspect
                            val offsetY = (1f - scaleY) * 0.5f
                            android.opengl.Matrix.translateM(matrix, 0, 0f, offsetY, 0f)
                            android.opengl.Matrix.scaleM(matrix, 0, 1f, scaleY, 1f)
                        }
                    }
                }

                // Example with the 0.3 s interval: keyFrameIntervalMillis is 300, so the first
                // encoded frame requests a sync frame, and later frames request one only once 300
                // ms have passed since the last request.
                if (keyFrameIntervalMillis > 0L) {
                    val lastReq = lastKeyFrameRequestMillis
                    if ((lastReq == 0L) || (currentTimeMillis - lastReq) >= keyFrameIntervalMillis) {
                        encoder.requestSyncFrame()
                        lastKeyFrameRequestMillis = currentTimeMillis
                    }
                }

                val now = System.currentTimeMillis()
                // Example: 150 recorded and 10 dropped frames 5000 ms after the start give 30 FPS,
                // a drop rate of 10 × 100 / 160 = 6% after truncation, and a 33 ms frame interval.
                if ((now - lastStatsMillis) >= 5000) {
                    val elapsed = now - statsStartMillis
                    if (elapsed > 0) {
                        val fps = (recordedFrames * 1000.0 / elapsed).toInt()
                        val totalFrames = recordedFrames + droppedFrames
                        val dropRate = if (totalFrames > 0) (droppedFrames * 100.0 / totalFrames).toInt() else 0
                        
                        MediaImageUtils.logDebugWithTag(
                            TAG,
                            "Recording stats: $recordedFrames frames in ${elapsed}ms, " +
                            "current FPS: $fps (target: ${targetFrameRate}fps), " +
                            "dropped: $droppedFrames ($dropRate%), " +
                            "frame interval: ${if (recordedFrames > 1) (elapsed * 1.0 / recordedFrames).toInt() else 0}ms"
                        )
                    }
                    lastStatsMillis = now
                }

                // Posts the frame's work, built from this recorder and the encoder, to the
                // encoding thread; nothing is posted when there is no handler.
                encodingHandler?.post(CallbackTask(5, this, encoder))

        } catch (e: Exception) {
            MediaImageUtils.logErrorWithThrowable(TAG, "Error processing texture: ${e.message}", e)
        }
    }

    
    /**
     * When recording, this stops first so the listener and onFinished still run; stopRecording
     * already ends in releaseResources, so the second release here mostly finds cleared
     * references.
     */
    fun stopAndRelease() {
        if (isRecording) {
            stopRecording()
        }
        releaseResources()
    }

    /**
     * Audio on, no key-frame pacing, and targetFps 0, which keeps the current frame-rate bounds; a
     * null outputFile makes prepareRecording build the muxer from filterName alone.
     */
    fun startRecording(filterName: String): Boolean {
        if (isRecording) {
            MediaImageUtils.logWarningWithTag(TAG, "Already recording, ignoring start request")
            return false
        }

        MediaImageUtils.logDebugWithTag(TAG, "=== STARTING MUXER VIDEO RECORDING ===")
        MediaImageUtils.logDebugWithTag(TAG, "Recording parameters - resolution: ${outputWidth}x${outputHeight}, target frame rate: ${targetFrameRate}fps")
        MediaImageUtils.logDebugWithTag(TAG, "Frame interval settings - target: ${targetFrameIntervalMillis}ms, min: ${minFrameIntervalMillis}ms, max: ${maxFrameIntervalMillis}ms")

        val config = RecordingStartConfig(
            filterName = filterName,
            outputFile = null,
            audioEnabled = true,
            keyFrameIntervalSec = -1.0f,
            encodedSampleListener = null,
            writeToFile = true,
            targetFps = 0
        )

        return startWithConfig(config)
    }
    
    /**
     * 开始视频录制
     */
    fun startWithConfig(config: RecordingStartConfig): Boolean {
        // Pacing and frame rate are set before prepareRecording, and the flags and counters are
        // reset only after it succeeds, so onFrame keeps ignoring frames during setup. Any failure
        // releases everything, calls onError and returns false, while onRecordingStarted runs only
        // on success.
        return try {
            // Initialize key frame interval from config
            keyFrameIntervalMillis = if (config.keyFrameIntervalSec > 0.0f) {
                (config.keyFrameIntervalSec * 1000f).toLong().coerceAtLeast(100L)
            } else 0L

            if (config.targetFps > 0) {
                setTargetFrameRate(config.targetFps)
            }

            prepareRecording(config)

            isRecording = true
            isPaused = false
            recordingStartMillis = System.currentTimeMillis()
            pausedTotalMillis = 0L
            pauseStartMillis = 0L
            // Cleared so the first frame of this recording hands its EGL context and texture to
            // the new encoder.
            eglContextSet = false
            droppedFrames = 0
            lastFrameMillis = 0L

            skippedInitialFrames = 0
            recordedFrames = 0
            statsStartMillis = System.currentTimeMillis()
            lastStatsMillis = statsStartMillis
            lastKeyFrameRequestMillis = 0L

            // A new tick runnable is made for each recording and removed by stopRecording or
            // releaseResources.
            frameTickRunnable = CleanupRunnable(this, 3)
            mainHandler.post(frameTickRunnable!!)
            
            // 通知回调
            listener?.onRecordingStarted(muxerWrapper?.outputPath ?: "")
            
            MediaImageUtils.logDebugWithTag(TAG, "=== MUXER VIDEO RECORDING STARTED SUCCESSFULLY ===")
            true
        } catch (e: Exception) {
            MediaImageUtils.logErrorWithThrowable(TAG, "Failed to start recording: ${e.message}", e)
            releaseResources()
            listener?.onError("录制启动失败: ${e.message}", e)
            false
        }
    }

    /**
     * 应用视频旋转角度
     */
    fun applyOrientationHint(degrees: Int) {
        // 通过 MediaMuxerWrapper 设置旋转角度
        muxerWrapper?.let { wrapper ->
            // 验证旋转角度
            val validDegrees = when (degrees) {
                // Only the four right-angle values pass; any other value is logged, and the hint
                // is left unset.
                0, 90, 180, 270 -> degrees
                else -> {
                    android.util.Log.w("MediaMuxerWrapper", "Invalid orientation hint: $degrees, must be 0, 90, 180, or 270")
                    return@let
                }
            }

            // 检查muxer状态，setOrientationHint只能在muxer start之前调用
            if (!wrapper.muxerReady) {
                // When the wrapper is not ready the hint is skipped; in this class the method is
                // called only from prepareRecording, so the rotation is then not applied to that
                // file.
                return@let
            }
            val mediaMuxer = wrapper.muxer ?: return@let
            if (!wrapper.isMuxerStarted) {
                mediaMuxer.setOrientationHint(validDegrees)
            } else {
                android.util.Log.w("MediaMuxerWrapper", "Cannot set orientation hint after muxer has started")
            }
        }
        // Logs the requested value even when it was rejected or not applied.
        MediaImageUtils.logDebugWithTag(TAG, "setRotation $degrees")
    }


    /**
     * Update target frame rate dynamically
     */
    fun setTargetFrameRate(frameRate: Int) {
        // Zero or negative rates are ignored, which also keeps the division below from being by
        // zero. Example: 60 fps gives a 16 ms target, a 12 ms minimum and a 32 ms maximum, used by
        // the next onFrame call even during a recording.
        if (frameRate <= 0) return
        
        MediaImageUtils.logDebugWithTag(TAG, "Updating target frame rate to: $frameRate fps")
        targetFrameRate = frameRate
        targetFrameIntervalMillis = 1000L / frameRate
        minFrameIntervalMillis = (targetFrameIntervalMillis * 0.80).toLong()
        maxFrameIntervalMillis = (targetFrameIntervalMillis * 2.0).toLong()
    }

    /**
     * Update video resolution dynamically
     */
    fun setVideoResolution(width: Int, height: Int) {
        // No checks are made; the encoder gets the new size at the next prepareRecording, and
        // onFrame's crop uses it at the next input-size change.
        MediaImageUtils.logDebugWithTag(TAG, "Setting video resolution: ${width}x${height}")
        outputWidth = width
        outputHeight = height
    }

    /** The pause still running when the recording stops, which pausedTotalMillis doesn't hold yet. */
    private fun ongoingPauseMillis() =
        if (isPaused && pauseStartMillis > 0L) System.currentTimeMillis() - pauseStartMillis else 0L

    /** Stops like [stopRecording] and returns the file and duration the recording ended with. */
    fun stopRecordingWithResult(): VideoRecordingResult {
        // Path and duration are read before stopRecording, which releases the muxer and zeroes
        // recordingStartMillis. Example: a start at T with 2000 ms of finished pauses and a pause
        // begun at T+9000, stopped at T+10000, gives 10000 − 2000 − 1000 = 7000 ms; after a
        // release the result is a null file and 0 ms.
        val outputPath = muxerWrapper?.outputPath
        val durationMs = if (recordingStartMillis > 0L) {
            System.currentTimeMillis() - recordingStartMillis - pausedTotalMillis - ongoingPauseMillis()
        } else 0L
        stopRecording()
        return VideoRecordingResult(outputPath?.let { java.io.File(it) }, durationMs, null)
    }

    /**
     * 停止视频录制
     */
    fun stopRecording() {
        // A stop while idle does nothing, so a second stop fires no callbacks.
        if (!isRecording) {
            MediaImageUtils.logWarningWithTag(TAG, "Not recording, ignoring stop request")
            return
        }
        
        MediaImageUtils.logDebugWithTag(TAG, "=== STOPPING MUXER VIDEO RECORDING ===")
        logThreadStatus("Before stopping recording")
        
        // Read before anything is torn down, with the same formula stopRecordingWithResult uses.
        val outputPath = muxerWrapper?.outputPath
        val durationMs = if (recordingStartMillis > 0L) {
            System.currentTimeMillis() - recordingStartMillis - pausedTotalMillis - ongoingPauseMillis()
        } else 0L
        
        try {
            // Clearing the flags first keeps onFrame from queuing new work while the encoders
            // drain.
            isRecording = false
            isPaused = false

            frameTickRunnable?.let {
                mainHandler.removeCallbacks(it)
                frameTickRunnable = null
            }

            flushCallback?.invoke(0L)

            MediaImageUtils.logDebugWithTag(TAG, "Waiting for encoders to finish...")

            // Requests a sync frame and blocks the caller for 80 ms before the encoders stop; a
            // failure is only logged, and the stop goes on.
            try {
                videoEncoder?.requestSyncFrame()
                Thread.sleep(80)
            } catch (e: Exception) {
                MediaImageUtils.logWarningWithTag(TAG, "Failed to request sync frame before stop: ${e.message}")
            }

            MediaImageUtils.logDebugWithTag(TAG, "Calling mediaMuxerWrapper.stopRecording()...")
            // Stop and detach both encoders
            muxerWrapper?.let { muxer ->
                muxer.videoEncoder?.stopRecording()
                muxer.videoEncoder = null
                muxer.audioEncoder?.stopRecording()
                muxer.audioEncoder = null
            }


            // The thread reference is kept after this wait, so releaseResources can interrupt the
            // thread if it is still alive after 5 s.
            encodingThread?.let { thread ->
                if (thread.isAlive) {
                    MediaImageUtils.logDebugWithTag(TAG, "Waiting for encoding thread to finish...")
                    try {

                        thread.quitSafely()

                        thread.join(5000)
                        if (thread.isAlive) {
                            MediaImageUtils.logWarningWithTag(TAG, "Encoding thread did not finish in 5s, will be handled in cleanup")
                        } else {
                            MediaImageUtils.logDebugWithTag(TAG, "Encoding thread finished successfully")
                        }
                    } catch (e: InterruptedException) {
                        MediaImageUtils.logWarningWithTag(TAG, "Interrupted while waiting for encoding thread")
                        Thread.currentThread().interrupt()
                    }
                } else {
                    MediaImageUtils.logDebugWithTag(TAG, "Encoding thread already finished")
                }
            }

            MediaImageUtils.logDebugWithTag(TAG, "Allowing time for file system operations...")
            // Blocks the caller 200 ms more; with the 80 ms above and up to 5 s of join, a stop
            // can hold its thread that long.
            Thread.sleep(200)

            // Example: 300 recorded frames over 10000 ms log 30 fps, with warm-up frames included
            // in the count.
            val actualFps = if (durationMs > 0) (recordedFrames * 1000.0 / durationMs).toInt() else 0
            // The listener and onFinished get the same path and duration; if anything earlier in
            // the try throws, neither runs and onError is called instead.
            listener?.onRecordingStopped(durationMs, outputPath ?: "")
            onFinished?.invoke(VideoRecordingResult(outputPath?.let { java.io.File(it) }, durationMs, null))

            MediaImageUtils.logDebugWithTag(TAG, "Recording stopped successfully, duration: ${durationMs}ms, file: $outputPath, recorded frames: $recordedFrames, dropped frames: $droppedFrames, actual frame rate: ${actualFps}fps (target: ${targetFrameRate}fps)")
            
        } catch (e: Exception) {
            MediaImageUtils.logErrorWithThrowable(TAG, "Error stopping recording: ${e.message}", e)
            listener?.onError("停止录制失败: ${e.message}", e)
        } finally {
            // Runs on both paths, so the recorder is idle and can start again after any stop.
            releaseResources()
        }
    }

    /**
     * 暂停/恢复录制
     */
    fun togglePause(): Boolean {
        // Returns true for both pause and resume, and false only when not recording.
        if (!isRecording) {
            MediaImageUtils.logWarningWithTag(TAG, "Not recording, cannot pause/resume")
            return false
        }

        return if (isPaused) {
            // Resume recording
            MediaImageUtils.logDebugWithTag(TAG, "Resuming recording")


            // Example: a pause begun at time P and resumed at P+3000 adds 3000 ms to
            // pausedTotalMillis.
            if (pauseStartMillis > 0L) {
                pausedTotalMillis += System.currentTimeMillis() - pauseStartMillis
                pauseStartMillis = 0L
            }
            isPaused = false


            audioEncoder?.resume()
            videoEncoder?.resume()
            MediaImageUtils.logDebugWithTag(TAG, "Audio and video encoders resumed")


            // 恢复时重新绑定纹理
            boundTextureId = -1  // 强制重新绑定
            // These frames are dropped before the rate check and are not counted anywhere.
            postResumeFramesToSkip = 2  // 跳过恢复后的2帧
            MediaImageUtils.logDebugWithTag(TAG, "Post-resume: will rebind texture on next frame and skip 2 frames")

            listener?.onRecordingResumed()


            true
        } else {
            // Pause recording
            MediaImageUtils.logDebugWithTag(TAG, "Pausing recording")

            // From here until resume, onFrame returns at its first check.
            isPaused = true
            pauseStartMillis = System.currentTimeMillis()

            audioEncoder?.pause()
            videoEncoder?.pause()
            MediaImageUtils.logDebugWithTag(TAG, "Audio and video encoders paused")

            listener?.onRecordingPaused()

            true
        }
    }


    /**
     * 设置视频旋转角度（仅支持 0/90/180/270）。
     * 说明：该设置会影响输出视频的旋转元数据。
     */
    fun setRotation(degrees: Int) {
        // 验证参数
        if (degrees !in listOf(0, 90, 180, 270)) {
            MediaImageUtils.logWarningWithTag(TAG, "Invalid rotation degrees: $degrees, must be 0, 90, 180, or 270")
            return
        }

        MediaImageUtils.logDebugWithTag(TAG, "Setting video rotation: $degrees degrees")
        // Only stored here; it reaches the muxer at the next prepareRecording, so it must be set
        // before starting to affect that file.
        rotationDegrees = degrees
    }

    companion object {
        private const val TAG = "MuxerVideoRecorder"
    }
}
