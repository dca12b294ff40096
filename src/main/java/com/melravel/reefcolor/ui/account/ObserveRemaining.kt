/*
 * Copies non-null remaining seconds into the countdown; only from IDENTITY_VERIFY does the step
 * advance to CONFIRM_CODE, other steps stay put.
 */
package com.melravel.reefcolor.ui.account

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private suspend fun observeRemaining(sourceSeconds: State<Int?>, countdown: MutableState<Int>, step: MutableState<DeleteStep>) {
  val value = sourceSeconds.value
  if (value == null) return
  countdown.value = value
  if (step.value == DeleteStep.IDENTITY_VERIFY) step.value = DeleteStep.CONFIRM_CODE
}
