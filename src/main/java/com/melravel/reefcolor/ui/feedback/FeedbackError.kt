/*
 * Feedback UI state that holds an error message, printed as Error(message=…).
 */
package com.melravel.reefcolor.ui.feedback

data class FeedbackError(val message: String) : FeedbackUiState() {
    override fun toString(): String = "Error(message=$message)"
}
