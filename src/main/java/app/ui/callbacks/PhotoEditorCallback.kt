package app.ui.callbacks

import com.melravel.reefcolor.ui.reef.FilterPreviewScreenPopupDispose as FilterPreviewDisposeEffect

/**
 * Single-argument callback bound to one [androidx.compose.runtime.MutableState].
 * [_kind] selects what is done with the argument: attach the player to a PlayerView,
 * create the dispose effect, or store the new String / Boolean value in the state.
 */
internal class PhotoEditorCallback(
    private val _state: androidx.compose.runtime.MutableState<Any?>,
    private val _kind: Int,
) : ((Any?) -> Any?) {

    override fun invoke(p1: Any?): Any? {
        when (_kind) {
            // A null state value clears the view's player, detaching it.
            0 -> (p1 as androidx.media3.ui.PlayerView).player = _state.value as androidx.media3.exoplayer.ExoPlayer?
            1 -> return FilterPreviewDisposeEffect(_state as androidx.compose.runtime.MutableState<com.melravel.reefcolor.ui.filter.FilterIntensityPopup?>)
            2 -> _state.value = p1 as String
            3 -> _state.value = p1 as String
            4 -> {
                // Keep digits only and ignore input longer than 11 digits
                val digits = (p1 as String).filter { it.isDigit() }
                // For example, "12-34" stores "1234"; a 12-digit result leaves the previous value
                // unchanged.
                if (digits.length <= 11) _state.value = digits
            }
            5 -> _state.value = p1 as Boolean
            8 -> _state.value = p1 as Boolean
            else -> _state.value = p1 as String
        }
        return Unit
    }
}
