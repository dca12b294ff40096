/*
 * Replays the live photo clip from its start after the system long-press timeout, but only if a
 * player exists and the filter named Original is selected.
 */
package com.melravel.reefcolor.ui.reef

import android.net.Uri
import android.view.ViewConfiguration
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay
import logging.Logger as AppLogger

internal suspend fun replayLivePhotoOnLongPress(
    viewModel: FilterPreviewViewModel,
    livePhotoPlayer: MutableState<ExoPlayer?>,
    isLivePhotoPlaying: MutableState<Boolean>,
    videoUri: MutableState<Uri?>
) {
    // Cancelling the coroutine during this wait skips the replay entirely.
    delay(ViewConfiguration.getLongPressTimeout().toLong())
    val player = livePhotoPlayer.value ?: return
    if (viewModel.currentFilterName() != "Original") return

    isLivePhotoPlaying.value = true
    val logger = AppLogger.tree
    logger.tag("PhotoEditorActivity")
    logger.log("PhotoEditor live photo long press replay videoUri=${videoUri.value}")
    player.seekTo(0)
    player.playWhenReady = true
    player.play()
}
