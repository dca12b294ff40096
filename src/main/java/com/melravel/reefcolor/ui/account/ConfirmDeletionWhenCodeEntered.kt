/*
 * Advances the step to CONFIRM_DELETE once the observed value is non-null; null changes nothing.
 */
package com.melravel.reefcolor.ui.account

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private suspend fun State<String?>.confirmDeletionWhenCodeEntered(stepState: MutableState<DeleteStep>) {
  if (this.value == null) return
  stepState.value = DeleteStep.CONFIRM_DELETE
}
