/*
 * Hosts the filter preview screen for a media URI and drives a Media3 ExoPlayer that feeds a
 * VideoFilterGLSurfaceView. The screen asks for playback through initVideoPlayer. It builds a
 * looping player whose listeners pass size, rotation and frame rate to the view and renderer, then
 * hands it to setUpWhenRendererReady, which polls waitForRenderer. Decoder failures reroute to
 * initVideoPlayerWithFallback with smaller buffers and a fixed 30 fps, and other errors rebuild
 * the primary player. Retries and polls are posted on mainHandler and check isReleased, which
 * onDestroy sets before releaseResources and cleanupTempFiles run.
 */
package com.melravel.reefcolor.ui.reef

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.util.Log
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import com.melravel.reefcolor.base.BaseComponentActivity
import app.callbacks.ActionDispatcher
import app.ui.callbacks.VideoPlayerSetup
import app.device.SystemBarsHelper
import filewalk.deleteIfTemp
import livephoto.LivePhotoCache
import logging.Logger

/**
 * Lifecycle owner for the preview: onCreate clears caches and sets the content, onPause pauses and
 * releases early when finishing, and onDestroy marks the activity released, frees players and
 * clears caches again.
 */
class PhotoEditorActivity : BaseComponentActivity() {
    /**
     * Zero as an ARGB int is fully transparent, so the status bar shows the content behind it.
     */
    override val statusBarColor: Int
        get() = 0
    override val navigationBarColor: Int
        get() = Color.Black.toArgb()

    /**
     * Shared with FilterPreviewScreen; the size listeners push the preview video's width, height
     * and rotation into it, and releaseResources cancels its video processing.
     */
    val filterViewModel: FilterPreviewViewModel by viewModels()
    /**
     * Holds the active player only after the renderer is ready; onPause, onResume and the screen's
     * start and stop callbacks act on it and do nothing while it is null.
     */
    @JvmField var exoPlayer: ExoPlayer? = null
    /**
     * Remembered by initVideoPlayer so releaseResources can free the view's resources; the
     * fallback path reuses the same view without setting it again.
     */
    private var videoSurface: VideoFilterGLSurfaceView? = null
    /**
     * Player that has been built but not yet handed over because the renderer is not ready;
     * cleared both when it is handed over and when it is released.
     */
    private var pendingPlayer: ExoPlayer? = null
    /**
     * Set first thing in onDestroy; the state, size, discontinuity and primary error listeners,
     * the posted retries and the renderer polls check it, so none of them rebuilds a player or
     * touches the view afterwards.
     */
    @JvmField internal var isReleased = false
    /**
     * All delayed retries and renderer polls are posted here, which lets releaseResources drop
     * every one of them with a single call.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Deletes leftover files in the edit cache directory and clears the Live Photo cache, logging
     * both counts; any exception is logged and swallowed so startup and teardown continue.
     */
    private fun cleanupTempFiles() {
        try {
            val cacheDir = getEditCacheDir(this)

            // count tallies only files for which deleteIfTemp returns true; if listFiles gives
            // null, as for a directory that cannot be read, the total is 0.
            val deleted = getEditCacheDir(this)
                .listFiles()
                ?.count { file -> file.deleteIfTemp() } ?: 0
            val liveCacheCleared = LivePhotoCache.clearCache(this)

            Logger.d("Cleanup temp files done, deleted=$deleted in ${cacheDir.absolutePath}")
            Logger.d("Cleanup Live Photo cache done, deleted=$liveCacheCleared")
        } catch (e: Exception) {
            Logger.e("Cleanup temp files error: ${e.message}")
        }
    }

    /**
     * Tears down playback in the order handler, view model, players, surface and window flag. It
     * can run twice, from onPause when finishing and again from onDestroy, because the second pass
     * finds the fields already null.
     */
    private fun releaseResources() {
        try {
            Logger.d("Starting immediate resource cleanup")
            // Passing null removes every pending callback and message, so queued player retries
            // and renderer polls cannot fire after teardown.
            mainHandler.removeCallbacksAndMessages(null)

            // Video work in the view model is cancelled before the players it may depend on are
            // released.
            filterViewModel.cancelVideoProcessing()

            // Each release step has its own try, so a failure in the player release still lets
            // the surface be released.
            exoPlayer?.let {
                try {
                    // stop and clearVideoSurface come before release so the player detaches from
                    // the view before the view's own resources are freed below.
                    it.stop()
                    it.clearVideoSurface()
                    it.release()
                    Logger.d("ExoPlayer released")
                } catch (e: Exception) {
                    Logger.e("Error releasing ExoPlayer: ${e.message}")
                }
            }

            try {
                // A player still waiting for the renderer never reached exoPlayer, so it is freed
                // here; nulling it also makes the waiting callback's identity check fail.
                pendingPlayer?.release()
            } catch (e: Exception) {
                Logger.e("Error releasing pending ExoPlayer: ${e.message}")
            }
            pendingPlayer = null

            videoSurface?.let {
                try {
                    it.releaseResources()
                    Logger.d("GLSurfaceView cleanup completed")
                } catch (e: Exception) {
                    Logger.e("Error cleaning up GLSurfaceView: ${e.message}")
                }
            }

            // Undoes the keep-screen-on flag that initVideoPlayer adds.
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            // Nulled only after every release attempt, so onPause and onResume see no player
            // afterwards.
            exoPlayer = null
            videoSurface = null

            System.gc()
            Logger.d("Immediate resource cleanup completed")
        } catch (e: Exception) {
            Logger.e("Error during immediate resource cleanup: ${e.message}")
        }
    }

    /**
     * Builds a replacement player after a decoder failure, with smaller buffers, a shorter joining
     * time and a fixed 30 fps render rate. It has no loop-reset, discontinuity or retry handling,
     * and its errors are only logged. It registers through setUpWhenRendererReady with kind 1.
     */
    private fun initVideoPlayerWithFallback(view: VideoFilterGLSurfaceView, mediaUri: String) {
        if (isReleased) return

        Logger.tag("VideoPlayer")
        Logger.d("Initializing video player with fallback settings for high frame rate HEVC")

        try {
            // Arguments are min buffer, max buffer, buffer to start and buffer after rebuffer in
            // ms: 10 s, 30 s, 1.5 s and 3 s, each smaller than the primary player's 15 s, 50 s,
            // 2.5 s and 5 s.
            val loadControl =
                DefaultLoadControl.Builder()
                    .setBufferDurationsMs(10000, 30000, 1500, 3000)
                    .build()

            val player =
                ExoPlayer.Builder(this)
                    .setLoadControl(loadControl)
                    .setRenderersFactory(
                        DefaultRenderersFactory(this).apply {
                            // Decoder fallback lets the renderer try another decoder when the
                            // first fails to initialize; the joining time is 2 s here against 5 s
                            // in the primary player.
                            setEnableDecoderFallback(true)
                            setAllowedVideoJoiningTimeMs(2000)
                        },
                    )
                    .build()
                    .apply {
                        setMediaItem(MediaItem.fromUri(mediaUri))
                        // REPEAT_MODE_ALL loops the single item; speed and pitch are pinned to
                        // 1.0.
                        repeatMode = Player.REPEAT_MODE_ALL
                        playbackParameters = PlaybackParameters(1.0f, 1.0f)

                        prepare()

                        // Sets the Media3 library's static log level, which applies to every
                        // player in the process, not only this one.
                        Log.setLogLevel(Log.LOG_LEVEL_ALL)

                        addAnalyticsListener(
                            object : AnalyticsListener {
                                override fun onDroppedVideoFrames(
                                    eventTime: AnalyticsListener.EventTime,
                                    droppedFrames: Int,
                                    elapsedMs: Long,
                                ) {
                                    Logger.tag("PhotoEditorActivity")
                                    Logger.w("Dropped frames: $droppedFrames, elapsedMs: $elapsedMs")
                                }

                                override fun onPlayWhenReadyChanged(
                                    eventTime: AnalyticsListener.EventTime,
                                    playWhenReady: Boolean,
                                    reason: Int,
                                ) {
                                    Logger.tag("PhotoEditorActivity")
                                    Logger.d("PlayWhenReady changed: $playWhenReady, reason: $reason")
                                }

                                override fun onPlayerError(
                                    eventTime: AnalyticsListener.EventTime,
                                    error: PlaybackException,
                                ) {
                                    Logger.tag("PhotoEditorActivity")
                                    Logger.error(error, "Player error: ${error.message}")
                                }
                            },
                        )

                        addListener(
                            object : Player.Listener {
                                override fun onPlaybackStateChanged(playbackState: Int) {
                                    if (isReleased) return

                                    when (playbackState) {
                                        Player.STATE_BUFFERING -> {
                                            Logger.tag("VideoPlayer")
                                            Logger.d("Fallback player buffering...")
                                        }

                                        Player.STATE_READY -> {
                                            // this@apply names the player being built, since plain
                                            // this inside the listener object is the listener.
                                            val width = this@apply.videoSize.width
                                            val height = this@apply.videoSize.height
                                            // A zero width or height means no video dimensions are
                                            // known yet; the view is left unchanged until a READY
                                            // with real dimensions.
                                            if (width > 0 && height > 0) {
                                                view.setVideoSize(width, height)
                                                view.queueEvent(Runnable { view.onResume() })
                                                // Frame rate and render cap are both fixed at 30
                                                // regardless of the source rate, unlike the primary
                                                // path, which reads them from the format.
                                                view.setVideoFrameRate(30f)
                                                view.setMaxRenderFrameRate(30f)
                                                Logger.tag("VideoPlayer")
                                                Logger.d("Fallback: Video size: ${width}x$height, forced 30fps")
                                            }
                                        }
                                    }
                                }

                                // Only logged; there is no further retry on this path, so playback
                                // stays stopped.
                                override fun onPlayerError(error: PlaybackException) {
                                    Logger.tag("VideoPlayer")
                                    Logger.e("Fallback player also failed: ${error.errorCodeName} - ${error.message}")
                                }

                                override fun onVideoSizeChanged(videoSize: VideoSize) {
                                    if (isReleased) return

                                    // unappliedRotationDegrees is the rotation the player leaves
                                    // for the output to apply; it goes to both the view model and
                                    // the renderer.
                                    val rotationDegrees = videoSize.unappliedRotationDegrees
                                    val width = videoSize.width
                                    val height = videoSize.height

                                    filterViewModel.setPreviewVideoInfo(
                                        width = width,
                                        height = height,
                                        rotation = rotationDegrees,
                                    )

                                    // The renderer update goes through queueEvent so it runs from
                                    // the view's event queue rather than inside the player
                                    // callback.
                                    view.queueEvent(
                                        Runnable {
                                            view.renderer.setExpectedVideoMetadata(
                                                width = width,
                                                height = height,
                                                rotationDegrees = rotationDegrees,
                                            )
                                        },
                                    )

                                    Logger.tag("VideoPlayer")
                                    Logger.d("Fallback: Rotation: $rotationDegrees, size: $width x $height")
                                }
                            },
                        )
                    }

            // Wait for renderer to be initialized before setting the player
            setUpWhenRendererReady(player, view, 1)
        } catch (e: Exception) {
            Logger.tag("VideoPlayer")
            Logger.e("Error initializing fallback video player: ${e.message}")
        }
    }

    /**
     * Entry point from the screen: builds the primary player for mediaUri with listeners for size,
     * frame rate, looping, discontinuities and errors, then registers it with kind 0. Its own
     * error handling calls back into this method or the fallback, so it is called repeatedly for
     * the same view.
     */
    internal fun initVideoPlayer(view: VideoFilterGLSurfaceView, mediaUri: String) {
        if (isReleased) return

        videoSurface = view

        // Frees players from any earlier call, including one still waiting for the renderer,
        // before a new one is built; error retries come back through here.
        exoPlayer?.release()
        pendingPlayer?.release()
        pendingPlayer = null

        // Kept on while video plays; releaseResources clears it.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        try {
            // Min 15 s and max 50 s of buffer; playback starts after 2.5 s is buffered and resumes
            // after 5 s following a rebuffer.
            val loadControl =
                androidx.media3.exoplayer.DefaultLoadControl.Builder()
                    .setBufferDurationsMs(15000, 50000, 2500, 5000)
                    .build()

            val player =
                ExoPlayer.Builder(this)
                    .setLoadControl(loadControl)
                    .setRenderersFactory(
                        androidx.media3.exoplayer.DefaultRenderersFactory(this).apply {
                            setEnableDecoderFallback(true)
                            // Allows up to 5 s of frame joining when the video renderer is enabled
                            // mid-playback.
                            setAllowedVideoJoiningTimeMs(5000)
                        },
                    )
                    .build()
                    .apply {
                        setMediaItem(MediaItem.fromUri(mediaUri))
                        repeatMode = androidx.media3.common.Player.REPEAT_MODE_ALL
                        playbackParameters = androidx.media3.common.PlaybackParameters(1.0f, 1.0f)

                        prepare()

                        addAnalyticsListener(
                            object : androidx.media3.exoplayer.analytics.AnalyticsListener {
                                override fun onDroppedVideoFrames(
                                    eventTime: androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime,
                                    droppedFrames: Int,
                                    elapsedMs: Long,
                                ) {
                                    Logger.tag("PhotoEditorActivity")
                                    Logger.w("Dropped frames: $droppedFrames, elapsedMs: $elapsedMs")
                                }

                                override fun onPlayWhenReadyChanged(
                                    eventTime: androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime,
                                    playWhenReady: Boolean,
                                    reason: Int,
                                ) {
                                    Logger.tag("PhotoEditorActivity")
                                    Logger.d("PlayWhenReady changed: $playWhenReady, reason: $reason")
                                }

                                override fun onPlayerError(
                                    eventTime: androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime,
                                    error: androidx.media3.common.PlaybackException,
                                ) {
                                    Logger.tag("PhotoEditorActivity")
                                    Logger.error(error, "Player error: ${error.message}")
                                }
                            },
                        )

                        addListener(
                            object : androidx.media3.common.Player.Listener {
                                override fun onPlaybackStateChanged(playbackState: Int) {
                                    if (isReleased) return

                                    when (playbackState) {
                                        androidx.media3.common.Player.STATE_BUFFERING -> {
                                            Logger.tag("VideoPlayer")
                                            Logger.d("Buffering...")
                                        }

                                        androidx.media3.common.Player.STATE_READY -> {
                                            val videoSize = this@apply.videoSize
                                            // Same zero-size guard as in the fallback: dimensions
                                            // are forwarded only when both are positive.
                                            if (videoSize.width > 0 && videoSize.height > 0) {
                                                view.setVideoSize(videoSize.width, videoSize.height)
                                                Logger.tag("VideoPlayer")
                                                Logger.d("Video size: ${videoSize.width}x${videoSize.height}")

                                                try {
                                                    val videoFormat = this@apply.videoFormat
                                                    // 30 fps is assumed only when the player reports no
                                                    // video format at all.
                                                    val actualFrameRate = videoFormat?.frameRate ?: 30f
                                                    Logger.tag("VideoPlayer")
                                                    Logger.d("Detected frame rate: $actualFrameRate fps")

                                                    view.queueEvent(Runnable { view.onResume() })
                                                    view.setVideoFrameRate(actualFrameRate)

                                                    // The render rate is capped at 60: a 120 fps clip
                                                    // renders at most 60 frames a second, while a 30 fps
                                                    // clip keeps 30 as its cap.
                                                    if (actualFrameRate > 60f) {
                                                        Logger.tag("VideoPlayer")
                                                        Logger.d("High frame rate video detected, applying optimizations")
                                                        view.setMaxRenderFrameRate(60f)
                                                    } else {
                                                        view.setMaxRenderFrameRate(actualFrameRate)
                                                    }
                                                } catch (e: Exception) {
                                                    Logger.tag("VideoPlayer")
                                                    Logger.e("Error getting video format: ${e.message}")
                                                }
                                            }
                                        }

                                        // If playback ends, the renderer's loop bookkeeping is
                                        // reset so counting starts over on the next pass.
                                        androidx.media3.common.Player.STATE_ENDED -> {
                                            if (!isReleased) {
                                                Logger.tag("VideoPlayer")
                                                Logger.d("Video ended, resetting frame count for next loop")
                                                view.renderer.forceLoopReset("video ended")
                                            }
                                        }
                                    }
                                }

                                // Errors are routed by code: decoder failures switch to the
                                // fallback player and anything else rebuilds the primary one; both
                                // retries are delayed and skipped once the activity is released.
                                override fun onPlayerError(error: androidx.media3.common.PlaybackException) {
                                    if (isReleased) return
                                    Logger.tag("VideoPlayer")
                                    Logger.e("ExoPlayer error: ${error.errorCodeName} - ${error.message}")

                                    val handler = mainHandler
                                    if (error.errorCode == androidx.media3.common.PlaybackException.ERROR_CODE_DECODING_FAILED ||
                                        error.errorCode == androidx.media3.common.PlaybackException.ERROR_CODE_DECODER_INIT_FAILED
                                    ) {
                                        Logger.tag("VideoPlayer")
                                        Logger.w("Decoding failed for high frame rate video, attempting recovery...")
                                        // Pausing stops further decoding during the 2 s wait
                                        // before this player is released and replaced.
                                        pause()
                                        handler.postDelayed(
                                            {
                                                if (!isReleased) {
                                                    this@apply.release()
                                                    initVideoPlayerWithFallback(view, mediaUri)
                                                }
                                            },
                                            2000,
                                        )
                                    } else {
                                        // After 1 s the same URI is tried again through
                                        // initVideoPlayer, which first releases whatever sits in
                                        // exoPlayer and pendingPlayer.
                                        handler.postDelayed(
                                            {
                                                if (!isReleased) {
                                                    Logger.tag("VideoPlayer")
                                                    Logger.d("Attempting to recover from error...")
                                                    initVideoPlayer(view, mediaUri)
                                                }
                                            },
                                            1000,
                                        )
                                    }
                                }

                                override fun onPositionDiscontinuity(
                                    oldPosition: androidx.media3.common.Player.PositionInfo,
                                    newPosition: androidx.media3.common.Player.PositionInfo,
                                    reason: Int,
                                ) {
                                    if (isReleased) return

                                    // Absolute jump in ms between the old and new positions; for
                                    // example, 9800 to 200 gives 9600.
                                    val positionJump =
                                        Math.abs(newPosition.positionMs - oldPosition.positionMs)
                                    // Resets on a loop wrap (auto transition), a seek, or any jump
                                    // over 5 s. With the example above, 9600 > 5000 resets even
                                    // for another reason, while a 3000 ms jump for another reason
                                    // is ignored.
                                    if (reason == androidx.media3.common.Player.DISCONTINUITY_REASON_AUTO_TRANSITION ||
                                        reason == androidx.media3.common.Player.DISCONTINUITY_REASON_SEEK ||
                                        positionJump > 5000
                                    ) {
                                        Logger.tag("VideoPlayer")
                                        Logger.w(
                                            """
                                        Position discontinuity detected:
                                        - reason: $reason
                                        - oldPosition: ${oldPosition.positionMs}ms
                                        - newPosition: ${newPosition.positionMs}ms
                                        - positionJump: ${positionJump}ms
                                        - Resetting frame count
                                    """.trimIndent(),
                                        )
                                        view.renderer.forceLoopReset("position discontinuity (reason: $reason)")
                                    }
                                }

                                override fun onVideoSizeChanged(videoSize: VideoSize) {
                                    if (isReleased) return

                                    val rotationDegrees = videoSize.unappliedRotationDegrees
                                    val width = videoSize.width
                                    val height = videoSize.height

                                    // Same metadata path as the fallback: the view model first,
                                    // then the renderer through queueEvent.
                                    filterViewModel.setPreviewVideoInfo(
                                        width = width,
                                        height = height,
                                        rotation = rotationDegrees,
                                    )

                                    view.queueEvent(
                                        Runnable {
                                            view.renderer.setExpectedVideoMetadata(
                                                width = width,
                                                height = height,
                                                rotationDegrees = rotationDegrees,
                                            )
                                        },
                                    )

                                    Logger.d("Rotation: $rotationDegrees, rotationDegrees $rotationDegrees: $width x $height")
                                }
                            },
                        )
                    }

            // Wait for renderer to be initialized before setting the player
            setUpWhenRendererReady(player, view, 0)
        } catch (e: Exception) {
            Logger.tag("VideoPlayer")
            Logger.e("Error initializing ExoPlayer: ${e.message}")

            // A failure while building is retried every 100 ms until it succeeds or the activity
            // is released.
            if (!isReleased) {
                val handler = mainHandler
                handler.postDelayed(
                    {
                        if (!isReleased) {
                            initVideoPlayer(view, mediaUri)
                        }
                    },
                    100,
                )
            }
        }
    }

    /**
     * exoPlayer is assigned only once the renderer is ready. Until then, onPause and onResume do
     * not see the player; releaseResources releases it through pendingPlayer. A player that is no
     * longer pendingPlayer when the renderer gets ready is not set up.
     */
    private fun setUpWhenRendererReady(player: ExoPlayer, view: VideoFilterGLSurfaceView, kind: Int) {
        // Recording the player before waiting is what lets releaseResources or a newer
        // initVideoPlayer call free it.
        pendingPlayer = player
        waitForRenderer(view) {
            // Identity check: a newer initVideoPlayer call has already released and replaced this
            // player, so a stale callback must not set it up.
            if (pendingPlayer === player) {
                pendingPlayer = null
                VideoPlayerSetup(this, player, view, kind).invoke()
            }
        }
    }

    /**
     * Polls view.renderer.ready every 100 ms through mainHandler and runs onInitialized at most
     * once, either right away or from a posted retry. Polling stops when the activity finishes or
     * is released, and onInitialized then never runs.
     */
    internal fun waitForRenderer(
        view: VideoFilterGLSurfaceView,
        onInitialized: () -> Unit,
    ) {
        if (isReleased) return

        if (view.renderer.ready) {
            Logger.tag("VideoPlayer")
            Logger.d("Renderer already initialized")
            onInitialized()
        } else {
            if (!isFinishing && !isReleased) {
                Logger.tag("VideoPlayer")
                Logger.d("Waiting for renderer initialization...")
                val handler = mainHandler
                handler.postDelayed(
                    {
                        // Checked again at run time because the activity may finish or be
                        // destroyed during the 100 ms delay.
                        if (!isReleased && !isFinishing) {
                            waitForRenderer(view, onInitialized)
                        }
                    },
                    100,
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        SystemBarsHelper.applySystemBars(this, 0, 0, false)

        // 预清理：清除上次编辑遗留的临时文件
        cleanupTempFiles()

        // The URI comes from the intent data, or else from the "media_uri" extra; if both are
        // absent the screen receives null.
        val intentUri = intent.data ?: intent.getParcelableExtra<Uri>("media_uri")

        // onVideoProgress starts playback for a given view and URI. Stop and start map to pause
        // and play on the current player and do nothing while it is still pending.
        setContent {
            FilterPreviewScreen(
                viewModel = filterViewModel,
                uri = intentUri,
                initialFilterName = "Original",
                debounceMs = 0L,
                onVideoProgress = { view, mediaUri ->
                    initVideoPlayer(view, mediaUri)
                },
                onVideoStop = { exoPlayer?.pause() },
                onVideoStart = { exoPlayer?.play() },
                onSaveSuccess = ActionDispatcher(this, 4) as (String?) -> Unit,
            )
        }
    }

    override fun onDestroy() {
        // Set before super and the release so that listeners and posted runnables firing during
        // teardown see the activity as gone.
        isReleased = true
        super.onDestroy()
        releaseResources()

        // 再次清理临时文件
        cleanupTempFiles()
    }

    override fun onPause() {
        super.onPause()
        exoPlayer?.pause()

        // When finishing, resources are freed at pause time instead of waiting for onDestroy,
        // which then finds the fields already null.
        if (isFinishing) {
            releaseResources()
        }
    }

    override fun onResume() {
        super.onResume()
        // After onDestroy no player is restarted, even if a resume arrives.
        if (!isReleased) {
            exoPlayer?.play()
        }
    }
}
