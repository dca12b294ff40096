package com.melravel.reefcolor.ui.reef

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Sets the flag true after suspending 120 ms; if the coroutine is cancelled first, the flag is
 * left unchanged.
 */
internal suspend fun showFlagAfterDelay(flagState: MutableState<Boolean>) {
    delay(120)
    flagState.value = true
}
