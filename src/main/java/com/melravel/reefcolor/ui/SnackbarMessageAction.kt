/*
 * Suspends the caller while the given message is shown as a snackbar through the supplied host
 * state.
 */
package com.melravel.reefcolor.ui

import androidx.compose.material.SnackbarHostState

/**
 * Show snackbar messages.
 *
 * 功能：展示轻提示消息。
 */
internal suspend fun snackbarMessageAction(
    snackbarHostState: SnackbarHostState,
    message: String,
) {
    snackbarHostState.showSnackbar(message)
}
