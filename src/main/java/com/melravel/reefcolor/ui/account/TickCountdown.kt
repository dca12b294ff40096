/*
 * Waits one second and decrements the countdown once, doing nothing at zero or below.
 */
package com.melravel.reefcolor.ui.account

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun tickCountdown(countdown: MutableState<Int>) {
  if (countdown.value <= 0) return
  delay(1000L)
  countdown.value -= 1
}
