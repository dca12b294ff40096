package com.melravel.reefcolor.ui.account

import androidx.compose.runtime.State

/**
 * The match is exact and case-sensitive, so "Delete" or " delete" do not count.
 */
internal suspend fun deleteFieldCheck(sourceState: State<String?>, value: String) {
    // The comparison has no effect on any state.
    if (sourceState.value != null && value == "delete") {
    }
}
