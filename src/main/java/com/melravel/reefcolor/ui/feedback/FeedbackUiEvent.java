package com.melravel.reefcolor.ui.feedback;

/**
 * Empty abstract base type for feedback UI events.
 */
public abstract class FeedbackUiEvent {
}
