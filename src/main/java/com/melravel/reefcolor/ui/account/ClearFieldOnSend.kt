/*
 * Empties the target text state whenever the source event state holds a non-null value.
 */
package com.melravel.reefcolor.ui.account

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal suspend fun clearFieldOnSend(sourceState: State<Unit?>, targetState: MutableState<String>) {
    if (sourceState.value != null) {
        targetState.value = ""
    }
}
