/*
 * Marks the deletion step SUCCESS once the observed state becomes non-null; null changes nothing.
 */
package com.melravel.reefcolor.ui.account

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private suspend fun State<Unit?>.finishWithSuccess(stepState: MutableState<DeleteStep>) {
  if (this.value == null) return
  stepState.value = DeleteStep.SUCCESS
}
