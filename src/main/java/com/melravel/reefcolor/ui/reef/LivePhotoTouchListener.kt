/*
 * Turns touches on the live photo into a long-press replay: a press starts a coroutine running
 * replayLivePhotoOnLongPress, and lifting, cancelling or leaving the view cancels it. The running
 * Job is kept in longPressJob so that the next event can cancel it.
 */
package com.melravel.reefcolor.ui.reef

import android.net.Uri
import android.view.MotionEvent
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.logging.RenderRegistry

/**
 * Touch listener for long-press replay of live-photo video.
 */
class LivePhotoTouchListener(
    val videoUri: MutableState<Any?>,
    val longPressJob: MutableState<Any?>,
    val replayState: MutableState<Any?>,
    val isPlaying: MutableState<Any?>,
    val viewModel: FilterPreviewViewModel,
    val scope: CoroutineScope,
) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // 0 is MotionEvent.ACTION_DOWN; any earlier job is cancelled first so that at most one
            // replay job is tracked.
            0 -> {
                RenderRegistry.helper.tag("PhotoEditorActivity")
                RenderRegistry.helper.debug("PhotoEditor live photo touch down schedule long press replay videoUri=${videoUri.value}")
                (longPressJob.value as? Job)?.cancel()
                longPressJob.value = scope.launch {
                    @Suppress("UNCHECKED_CAST")
                    replayLivePhotoOnLongPress(
                        viewModel = viewModel,
                        livePhotoPlayer = replayState as MutableState<ExoPlayer?>,
                        isLivePhotoPlaying = isPlaying as MutableState<Boolean>,
                        videoUri = videoUri as MutableState<Uri?>,
                    )
                }
            }
            // 1, 3 and 4 are ACTION_UP, ACTION_CANCEL and ACTION_OUTSIDE; other actions, such as
            // moves, leave the job running.
            1, 3, 4 -> {
                RenderRegistry.helper.tag("PhotoEditorActivity")
                RenderRegistry.helper.debug("PhotoEditor live photo touch end cancel long press videoUri=${videoUri.value}")
                (longPressJob.value as? Job)?.cancel()
                longPressJob.value = null
            }
            else -> Unit
        }
        // Returning true for every event, including the down, keeps the rest of the gesture coming
        // to this listener.
        return true
    }
}
