/*
 * Waits a clamped delay, then copies the view model's current filter name and intensity into
 * Compose state.
 */
package com.melravel.reefcolor.ui.reef

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun delayedFilterStateUpdate(
    delayMs: Long,
    viewModel: FilterPreviewViewModel,
    selectedFilterName: MutableState<String?>,
    currentIntensity: MutableState<Float>
) {
    // A negative delay becomes zero; for example, -50 skips the wait.
    val safeDelay = if (delayMs >= 0L) delayMs else 0L
    if (safeDelay > 0L) {
        delay(safeDelay)
    }
    // Both values are read after the delay, not when the call starts.
    selectedFilterName.value = viewModel.currentFilterName()
    currentIntensity.value = viewModel.filterIntensity.value.toFloat()
}
