/*
 * Singleton FeedbackUiState subtype exposed as one shared INSTANCE.
 */
package com.melravel.reefcolor.ui.feedback;

public final class SentFeedbackState extends FeedbackUiState {

    public static final SentFeedbackState INSTANCE = new SentFeedbackState();
}
