package com.melravel.reefcolor.ui.feedback;

/**
 * Abstract base for the screen states; FeedbackContentLambda tests which subtype is current.
 */
public abstract class FeedbackUiState {
}
