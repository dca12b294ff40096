/*
 * Dismisses the filter intensity popup, if one is shown, when its disposable effect leaves
 * composition. The state still holds the popup afterwards.
 */
package com.melravel.reefcolor.ui.reef

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.melravel.reefcolor.ui.filter.FilterIntensityPopup

class FilterPreviewScreenPopupDispose(
    private val popupState: MutableState<FilterIntensityPopup?>
) : DisposableEffectResult {
    override fun dispose() {
        popupState.value?.dismiss()
    }
}
