/*
 * Tears down live-photo playback when its disposable effect leaves composition. It logs the video
 * URI and the playback flags, cancels any pending job, resets the visible and auto-played flags
 * and releases the player.
 */
package com.melravel.reefcolor.ui.reef

import android.net.Uri
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import app.logging.RenderRegistry
import kotlinx.coroutines.Job

class FilterPreviewScreenLivePhotoDispose(
    private val videoUriState: MutableState<Uri?>,
    private val autoPlayedState: MutableState<Boolean>,
    private val visibleState: MutableState<Boolean>,
    private val saveJobState: MutableState<Job?>,
    private val playerState: MutableState<ExoPlayer?>
) : DisposableEffectResult {
    override fun dispose() {
        RenderRegistry.helper.tag("PhotoEditorActivity")
        RenderRegistry.helper.log(
            "PhotoEditor live photo dispose videoUri=${videoUriState.value} autoPlayed=${autoPlayedState.value} visible=${isLivePhotoVisible(visibleState)}"
        )
        saveJobState.value?.cancel()
        saveJobState.value = null
        visibleState.value = false
        autoPlayedState.value = false
        playerState.value?.release()
        // The state is nulled after release so no later read gets the released player.
        playerState.value = null
    }
}
