/*
 * Copies a non-null source count into the target int state. A null source leaves the target
 * untouched.
 */
package com.melravel.reefcolor.ui.account

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

internal suspend fun syncCountState(sourceState: State<Int?>, targetState: MutableIntState) {
    val value = sourceState.value
    if (value != null) {
        targetState.intValue = value
    }
}
