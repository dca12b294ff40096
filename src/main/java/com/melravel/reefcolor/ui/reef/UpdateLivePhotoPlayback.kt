/*
 * Keeps one ExoPlayer, held in livePhotoPlayer, in step with the current clip. For a live photo it
 * creates the player on first use, reloads the clip, and autoplays only while hasAutoPlayedOnce is
 * still false. Later calls leave the player prepared but paused, so the long-press replay can
 * start it. For other media it pauses whatever player exists.
 */
package com.melravel.reefcolor.ui.reef

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import logging.Logger as AppLogger

internal fun updateLivePhotoPlayback(
    isLivePhoto: Boolean,
    context: Context,
    videoUri: MutableState<Uri?>,
    isLivePhotoPlaying: MutableState<Boolean>,
    livePhotoPlayer: MutableState<ExoPlayer?>,
    hasAutoPlayedOnce: MutableState<Boolean>
) {
    // With no clip URI nothing changes, and a non-live photo's player is not paused either.
    val currentVideoUri = videoUri.value ?: return

    if (isLivePhoto) {
        val logger = AppLogger.tree
        logger.tag("PhotoEditorActivity")
        logger.log(
            "PhotoEditor live photo player prepare videoUri=$currentVideoUri autoPlayed=${hasAutoPlayedOnce.value} visible=${isLivePhotoPlaying.value}"
        )
        // A player is built only when the state holds none. The listener captures this call's
        // currentVideoUri, so its end log keeps naming the first clip after later reloads.
        val player = livePhotoPlayer.value ?: ExoPlayer.Builder(context).build().also { createdPlayer ->
            createdPlayer.repeatMode = Player.REPEAT_MODE_OFF
            createdPlayer.addListener(
                object : Player.Listener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        if (playbackState == Player.STATE_ENDED) {
                            val endLogger = AppLogger.tree
                            endLogger.tag("PhotoEditorActivity")
                            endLogger.log("PhotoEditor live photo playback ended videoUri=$currentVideoUri")
                            // At the end of a clip, the playing flag drops and the player rewinds
                            // without auto-starting, ready for a replay from frame zero.
                            isLivePhotoPlaying.value = false
                            createdPlayer.seekTo(0)
                            createdPlayer.playWhenReady = false
                        }
                    }
                }
            )
            livePhotoPlayer.value = createdPlayer
        }
        // A reused player is stopped and cleared first, so it holds only the new clip before
        // prepare.
        player.stop()
        player.clearMediaItems()
        player.setMediaItem(MediaItem.fromUri(currentVideoUri))
        player.prepare()
        if (!hasAutoPlayedOnce.value) {
            isLivePhotoPlaying.value = true
            hasAutoPlayedOnce.value = true
            logger.tag("PhotoEditorActivity")
            logger.log("PhotoEditor live photo autoplay once videoUri=$currentVideoUri")
            player.playWhenReady = true
            player.play()
        } else {
            logger.tag("PhotoEditorActivity")
            logger.log("PhotoEditor live photo player ready for long press replay videoUri=$currentVideoUri")
        }
    } else {
        isLivePhotoPlaying.value = false
        livePhotoPlayer.value?.playWhenReady = false
        livePhotoPlayer.value?.pause()
    }
}
