/*
 * While the count is positive, waits one second and then decrements it. Zero or less returns
 * immediately.
 */
package com.melravel.reefcolor.ui.account

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay

internal suspend fun countdownTick(countState: MutableIntState) {
    if (countState.intValue > 0) {
        delay(1000)
        countState.intValue--
    }
}
