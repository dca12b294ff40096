/*
 * Builds one of two results through a single one-argument function, depending on which constructor
 * created the instance. In mode 0 it inflates a PlayerView for the given Context, attaches the
 * current player and adds a touch listener that shares the stored state holders, view model and
 * scope. In mode 1 it passes six stored account values, plus the argument, to
 * AccountViewModel.fillRequest.
 */
package app.ui.callbacks

import android.content.Context
import android.view.LayoutInflater
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.melravel.reefcolor.ui.account.AccountViewModel
import com.melravel.reefcolor.ui.reef.FilterPreviewViewModel
import com.melravel.reefcolor.ui.reef.LivePhotoTouchListener
import kotlinx.coroutines.CoroutineScope
import app.insets.CoroutineState as RequestScope

class PlayerViewFactory private constructor(
    val mode: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val sixth: Any?
) : (Any?) -> Any? {

    /**
     * Stores coroutineScope in fifth and viewModel in sixth, the reverse of the parameter order,
     * and invoke casts them back in that swapped order.
     */
    constructor(
        player: MutableState<ExoPlayer?>,
        state: MutableState<Any?>,
        toggleState: MutableState<Any?>,
        touchState: MutableState<Any?>,
        viewModel: FilterPreviewViewModel,
        coroutineScope: CoroutineScope
    ) : this(0, player, state, toggleState, touchState, coroutineScope, viewModel)

    constructor(
        first: String?,
        viewModel: AccountViewModel,
        third: String?,
        fourth: String,
        fifth: String,
        sixth: String
    ) : this(1, first, viewModel, third, fourth, fifth, sixth)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (mode) {
            0 -> { // Builds the player view
                val context = p1 as Context
                // Inflated with a null root, so the view gets no parent and no layout params from
                // inflation.
                val view = LayoutInflater.from(context).inflate(2131558602, null) as PlayerView
                view.setUseController(false)
                view.setResizeMode(0)
                // A color int of 0 has zero alpha, so the view's background is transparent.
                view.setBackgroundColor(0)
                val player = first as MutableState<ExoPlayer?>
                // The player is read once, when the view is created; a later change to the state
                // is not applied to this view here.
                view.setPlayer(player.value)
                view.bringToFront()
                view.setOnTouchListener(
                    LivePhotoTouchListener(
                        second as MutableState<Any?>,
                        third as MutableState<Any?>,
                        player as MutableState<Any?>,
                        fourth as MutableState<Any?>,
                        sixth as FilterPreviewViewModel,
                        fifth as CoroutineScope
                    )
                )
                return view
            }
            else -> {
                // Every mode other than 0 reaches this branch, and the argument must be a
                // RequestScope or the cast throws.
                return AccountViewModel.fillRequest(
                    first as String?,
                    second as AccountViewModel,
                    third as String?,
                    fourth as String,
                    fifth as String,
                    sixth as String,
                    p1 as RequestScope
                )
            }
        }
    }
}
