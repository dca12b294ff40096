package com.melravel.reefcolor.ui

import androidx.compose.runtime.MutableState

/**
 * 若 [isRestoredSelection] 为 false 且 [state] 的值仍为 0，则设为 1。
 */
private fun setDefaultIfUnset(
    isRestoredSelection: Boolean,
    state: MutableState<Int>
) {
    // A restored selection is kept even when its value is 0.
    if (!isRestoredSelection && state.value == 0) {
        state.value = 1
    }
}
