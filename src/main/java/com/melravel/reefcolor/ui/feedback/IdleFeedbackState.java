/*
 * Stateless singleton subtype of FeedbackUiState, shared through INSTANCE.
 */
package com.melravel.reefcolor.ui.feedback;

public final class IdleFeedbackState extends FeedbackUiState {

    public static final IdleFeedbackState INSTANCE = new IdleFeedbackState();
}
