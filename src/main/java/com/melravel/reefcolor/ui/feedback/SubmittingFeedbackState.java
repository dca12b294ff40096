/*
 * Singleton state; while it is current, FeedbackScreen gets true as its submitting flag.
 */
package com.melravel.reefcolor.ui.feedback;

public final class SubmittingFeedbackState extends FeedbackUiState {

    public static final SubmittingFeedbackState INSTANCE = new SubmittingFeedbackState();
}
