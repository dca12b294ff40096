/*
 * Shows one saved photo or video full-screen, with its filter label and share and close controls.
 * initView reads the URI from the intent, pulls a filter name out of an image's EXIF user comment
 * and sets up inset handling. It then either loops a video in the player view, or shows a static
 * image and, after a background lookup, plays any clip embedded in it. One ExoPlayer and one
 * completion listener are created lazily and reused by playVideo; startPlayback and the listener
 * swap between the image view and the player view. playerActive and isVideo decide
 * what onPause and onResume pause or resume, and onDestroy releases the player.
 */
package com.melravel.reefcolor.ui

import app.callbacks2.DispatchAction
import android.content.Intent
import android.graphics.Color
import android.media.ExifInterface
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.bumptech.glide.Glide
import com.melravel.reefcolor.R
import com.melravel.reefcolor.base.BaseActivity
import com.melravel.reefcolor.databinding.ActivityPhotoDetailBinding
import com.melravel.reefcolor.ExperimentFlagsKt.isEnabled
import app.ui.callbacks.FilterRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livephoto.MotionPhotoExtractor as MotionPhotoReader2

/**
 * Duration of the fade-out of the still preview that runs before a clip starts in startPlayback.
 */
private const val ANIM_FADE_MS = 160L

class PhotoDetailActivity : BaseActivity<ActivityPhotoDetailBinding>() {
    /**
     * Plays a clip found inside a still image. When playedOnce is true, the existing player is
     * rewound and restarted with no fade. Otherwise the still preview fades to transparent over
     * ANIM_FADE_MS, and only then is playVideo called with false, so the clip loops and playedOnce
     * stays false.
     */
    fun startPlayback(uri: Uri) {
        // In one-shot mode the player is already set up, so restart instantly without animations.
        if (playedOnce) {
            player?.seekTo(0)
            player?.playWhenReady = true
            player?.play()
            return
        }
        viewBinding.ivPreview.animate().alpha(0f).setDuration(ANIM_FADE_MS).withEndAction {
            playVideo(false, uri)
        }.start()
    }

    internal var mediaUri: Uri? = null
    internal var filterName: String? = null
    private var isVideo = false

    private var player: ExoPlayer? = null
    /**
     * True while the player view is in use; onPause and onResume also act on it for still images,
     * not only for videos.
     */
    private var playerActive = false
    /**
     * Copied from playVideo's first argument. When true, the completion listener returns to the
     * still image after one play, and startPlayback replays without fading.
     */
    private var playedOnce = false
    /**
     * Makes the automatic first play of an embedded clip happen at most once per initView.
     */
    private var animationStarted = false

    /**
     * Built on first access, which happens on the IO dispatcher inside initView.
     */
    private val motionExtractor by lazy {
        MotionPhotoReader2(this)
    }

    @Suppress("DEPRECATION")
    override fun initView() {
        // The intent's data URI is used first and the "media_uri" extra is the fallback; that
        // extra is read with the deprecated getParcelableExtra, hence the suppression.
        mediaUri = intent.data ?: intent.getParcelableExtra("media_uri")

        // Read the filter name from the EXIF UserComment ("...Filter: <name>")
        mediaUri?.let { uri ->
            val isImage = contentResolver.getType(uri)?.startsWith("image/") == true
            if (isImage) {
                // Example: a user comment of "... Filter: Coral" yields "Coral", and the match is
                // case-insensitive. A missing tag, an empty tail, any thrown error, or a name
                // absent from FilterRegistry.filtersByName leaves filterName null.
                filterName = (try {
                    contentResolver.openInputStream(uri)?.use { input ->
                        val exif = ExifInterface(input)
                        val userComment = exif.getAttribute(ExifInterface.TAG_USER_COMMENT)
                        userComment?.takeIf { it.isNotBlank() }?.let { comment ->
                            val idx = comment.indexOf("Filter:", ignoreCase = true)
                            if (idx >= 0) comment.substring(idx + "Filter:".length).trim().ifEmpty { null } else null
                        }
                    }
                } catch (e: Throwable) { null })
                    .takeIf { !it.isNullOrEmpty() && FilterRegistry.filtersByName.containsKey(it) }
            }
        }

        // A URI with no known MIME type counts as not a video.
        isVideo = mediaUri?.let {
            contentResolver.getType(it)?.startsWith("video/") == true
        } ?: false

        // Pad the top bar below the status bar and lift the bottom controls above the navigation bar
        val rootBinding = viewBinding
        // The original padding and margin are captured once, outside the listener, so each inset
        // dispatch sets base plus inset instead of adding to the last result. For example, 12 px
        // of padding with a 24 px status bar stays 36 px however often insets arrive.
        val topBarPaddingPx = rootBinding.topBar.paddingTop
        val controlsLp = rootBinding.bottomControls.layoutParams as? ViewGroup.MarginLayoutParams
        val controlsMarginPx = controlsLp?.bottomMargin ?: 0
        ViewCompat.setOnApplyWindowInsetsListener(rootBinding.photoDetailRoot) { v: View, insets: WindowInsetsCompat ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            rootBinding.topBar.updatePadding(top = systemBars.top + topBarPaddingPx)
            controlsLp?.let {
                it.bottomMargin = controlsMarginPx + systemBars.bottom
                rootBinding.bottomControls.layoutParams = it
            }

            // Returning CONSUMED keeps these insets from being dispatched on to child views.
            WindowInsetsCompat.CONSUMED
        }

        // Filter chip
        val hasFilter = !filterName.isNullOrBlank()
        viewBinding.filterChip.visibility = if (hasFilter) View.VISIBLE else View.GONE
        if (hasFilter) {
            val name = filterName!!
            val filter = FilterRegistry.filtersByName[name]
            viewBinding.tvFilterName.text = name
            // With no registry entry or no icon, the icon view is cleared.
            filter?.icon?.let { viewBinding.ivFilterIcon.setImageResource(it) } ?: run { viewBinding.ivFilterIcon.setImageDrawable(null) }
        }


        // Center button image
        viewBinding.btnGoShoot.setImageResource(R.drawable.instagram_reels_outline_24)

        val uri = mediaUri

        if (uri != null) {
            // Videos go straight to the looping player; still images take the branch below.
            if (isVideo) {
                playVideo(false, uri)
            } else {
                viewBinding.pvPreview.visibility = View.GONE
                viewBinding.ivLivePhotoBadge.visibility = View.GONE
                viewBinding.ivPreview.visibility = View.VISIBLE
                // Resets the playback flags, so a still image starts with no clip shown and allows
                // one automatic play.
                playerActive = false
                playedOnce = false
                animationStarted = false

                // Always show a static preview immediately
                Glide.with(this).asDrawable().load(uri)
                    .into(viewBinding.ivPreview)

                // Detect a motion photo to decide whether to enable long-press preview
                if (isEnabled()) {
                    // The launch is tied to the activity lifecycle, so the lookup is cancelled if
                    // the screen is destroyed. resolve runs on IO, and the view changes after it
                    // run back on the main thread.
                    lifecycleScope.launch {
                        val video = withContext(Dispatchers.IO) {
                            motionExtractor.extractVideoMetadata(uri)?.videoFile
                        }
                        // A null result, or one without videoFile, leaves the image static, with
                        // no badge and no long-press action.
                        if (video != null) {
                            val target = Uri.fromFile(video)
                            viewBinding.ivLivePhotoBadge.visibility = View.VISIBLE
                            // Long-press on the preview plays the embedded video
                            val replay = DispatchAction(10, this@PhotoDetailActivity, target)
                            viewBinding.ivPreview.setOnLongClickListener(LongClickActionListener(replay, 0))
                            viewBinding.previewContainer.setOnLongClickListener(LongClickActionListener(replay, 1))

                            // Play the embedded video once when it is first found
                            if (!animationStarted) {
                                animationStarted = true
                                startPlayback(target)
                            }
                        }
                    }
                }
            }
        }

        // Back returns to the album picker, the shoot button to the camera, the sea-filter
        // button opens the editor, and delete asks first.
        viewBinding.backContainer.setOnClickListener(PhotoDetailClickListener(this, 0))
        viewBinding.btnGoShoot.setOnClickListener(PhotoDetailClickListener(this, 1))

        viewBinding.btnSeaFilter.setOnClickListener(PhotoDetailClickListener(this, 2))
        viewBinding.btnShare.setOnClickListener(PhotoDetailClickListener(this, 3))
        viewBinding.ivDelete.setOnClickListener(PhotoDetailClickListener(this, 4))
    }

    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
        // Nulling the field after release keeps later player?. calls from reaching the released
        // instance.
        player = null
    }
    /**
     * Shows the player view and starts the given URI. With q = true the clip plays once (repeat
     * off) and the run is marked one-shot; with q = false it loops (repeat all). The player and
     * its listener are created on the first call and reused afterwards, so later calls only swap
     * the media item.
     */
    fun playVideo(q:Boolean, uri: Uri){
        // Play/loop video in PlayerView (no ImageView animation)
        viewBinding.ivPreview.visibility = View.GONE
        viewBinding.pvPreview.visibility = View.VISIBLE
        // Avoid showing any shutter/previews attached to the player view
        viewBinding.pvPreview.setShutterBackgroundColor(Color.TRANSPARENT)
        // Keeps the last frame on screen when the player is reset, instead of blanking the view.
        viewBinding.pvPreview.setKeepContentOnPlayerReset(true)

        playerActive = true
        playedOnce = q

        // Create the player once and reuse across videos to avoid surface churn
        val exo = player ?: ExoPlayer.Builder(this).build().also {
            player = it
        }
        // Ensure the view is using our single instance
        viewBinding.pvPreview.player = exo

        // Attach completion listener once
        if (!listenerAttached) {
            listenerAttached = true
            // On STATE_ENDED, only a one-shot clip over a still image returns to the still. A
            // looping item never reaches STATE_ENDED, and plain videos are left as they are.
            exo.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    if (state == Player.STATE_ENDED) {
                        // For images: after first completion, fade back to static so long-press can replay
                        if (playedOnce && !isVideo) {
                            val v = viewBinding
                            // Stop any running fade animations
                            v.ivPreview.animate().cancel()
                            v.pvPreview.animate().cancel()

                            // Prepare static image visible
                            v.ivPreview.visibility = View.VISIBLE
                            v.ivPreview.alpha = 1f

                            // Detach surface, stop player
                            v.pvPreview.player = null
                            v.pvPreview.alpha = 0f
                            v.pvPreview.visibility = View.GONE
                            player?.playWhenReady = false
                            player?.pause()
                            player?.seekTo(0)
                            // Reset overlay state
                            v.pvPreview.alpha = 1f
                            // End of one-shot interaction
                            playerActive = false
                            playedOnce = false
                        }
                    }
                }
            })
        }

        // Set the new media item
        exo.setMediaItem(MediaItem.fromUri(uri))
        exo.repeatMode = if (q) Player.REPEAT_MODE_OFF else Player.REPEAT_MODE_ALL
        // prepare must follow setMediaItem; with playWhenReady set, playback starts as soon as
        // enough is buffered.
        exo.prepare()
        exo.playWhenReady = true
    }
    /**
     * Without this guard, each playVideo call would add another listener to the reused player, and
     * the end handler would run several times.
     */
    private var listenerAttached = false


    override fun getStatusBarColor(): Int {
        return Color.TRANSPARENT
    }
    override fun getNavigationBarColor(): Int {
        return Color.BLACK
    }

    override fun onPause() {
        super.onPause()
        // Pauses only when this screen is using the player: for a plain video, or while a clip is
        // active for a still image.
        if (isVideo || playerActive) {
            player?.playWhenReady = false
            player?.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isVideo || playerActive) {
            // Only resume if we’re currently showing the video surface
            if (viewBinding.pvPreview.visibility == View.VISIBLE) {
                player?.playWhenReady = true
            }
        }
    }
}
