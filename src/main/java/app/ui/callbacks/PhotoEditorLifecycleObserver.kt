/*
 * Reacts to lifecycle events by reading two Compose states that arrive untyped: _f1 is cast to a
 * Boolean flag checked through isStateFlagSet, and _f2 to a nullable ExoPlayer holder. The casts
 * run only when a handled event arrives, so a wrong argument type fails then rather than at
 * construction.
 */
package app.ui.callbacks

import app.logging.RenderRegistry
import com.melravel.reefcolor.ui.reef.isLivePhotoVisible as isStateFlagSet

/**
 * LifecycleEventObserver whose behaviour is selected by [_kind].
 * Kind 0 pauses the live-photo ExoPlayer on ON_PAUSE and resumes it on ON_RESUME when visible.
 * Other kinds do nothing.
 */
internal class PhotoEditorLifecycleObserver(
    private val _kind: Int,
    private val _f1: Any,
    private val _f2: Any,
) : androidx.lifecycle.LifecycleEventObserver {

    override fun onStateChanged(
        source: androidx.lifecycle.LifecycleOwner,
        event: androidx.lifecycle.Lifecycle.Event,
    ) {
        when (_kind) {
            // Events other than ON_RESUME and ON_PAUSE fall to the empty branch.
            0 -> when (event) {
                androidx.lifecycle.Lifecycle.Event.ON_RESUME -> {
                    val vs = _f1 as androidx.compose.runtime.MutableState<Boolean>
                    // When the flag is not set, the player stays as it is, so ON_RESUME restarts
                    // nothing.
                    if (isStateFlagSet(vs)) {
                        RenderRegistry.logger.tag("PhotoEditorActivity")
                        RenderRegistry.logger.log("PhotoEditor live photo onResume resume playback")
                        val pl = _f2 as androidx.compose.runtime.MutableState<androidx.media3.exoplayer.ExoPlayer?>
                        // Null-safe calls make both steps no-ops while the state holds no player.
                        pl.value?.playWhenReady = true; pl.value?.play()
                    }
                }
                androidx.lifecycle.Lifecycle.Event.ON_PAUSE -> {
                    val vs = _f1 as androidx.compose.runtime.MutableState<Boolean>
                    val pl = _f2 as androidx.compose.runtime.MutableState<androidx.media3.exoplayer.ExoPlayer?>
                    RenderRegistry.logger.tag("PhotoEditorActivity")
                    RenderRegistry.logger.log("PhotoEditor live photo onPause visible=${isStateFlagSet(vs)} hasPlayer=${pl.value != null}")
                    // The pause runs whatever the flag is, and playWhenReady false also keeps a
                    // buffering player from starting once ready.
                    pl.value?.playWhenReady = false; pl.value?.pause()
                }
                else -> {}
            }
        }
    }
}
