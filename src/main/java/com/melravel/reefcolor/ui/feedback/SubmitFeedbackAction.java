/*
 * Turns the current message, contact and type states into a FeedbackRequest and hands it to
 * onSubmit. The selected type is mapped twice by ordinal, once to a caller-supplied label and once
 * to a fixed type string.
 */
package com.melravel.reefcolor.ui.feedback;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import app.device.AppUtils;

import com.melravel.reefcolor.R;
import com.melravel.reefcolor.model.request.FeedbackRequest;

import kotlin.NoWhenBranchMatchedException;

public final class SubmitFeedbackAction implements kotlin.jvm.functions.Function0 {

    /**
     * The three labels pair with ordinals 0, 1 and 2, in that order.
     */
    public final String improveLabel;

    public final String bugLabel;

    public final String otherLabel;

    public final kotlin.jvm.functions.Function1 onSubmit;

    public final MutableState messageState;

    public final MutableState contactState;

    public final MutableState typeState;

    public SubmitFeedbackAction(String str, String str2, String str3, kotlin.jvm.functions.Function1 valueCallback, MutableState mutableState, MutableState mutableState2, MutableState mutableState3) {
        this.improveLabel = str;
        this.bugLabel = str2;
        this.otherLabel = str3;
        this.onSubmit = valueCallback;
        this.messageState = mutableState;
        this.contactState = mutableState2;
        this.typeState = mutableState3;
    }

    @Override
    public final Object invoke() {
        State state = this.messageState;
        // Only a message that is not blank is sent; otherwise the mandatory-message
        // toast is shown and onSubmit is never called.
        if (!kotlin.text.StringsKt.isBlank((String) state.getValue())) {
            // Contact is passed on as read, with no blank check.
            String text = (String) this.contactState.getValue();
            String str = (String) state.getValue();
            FeedbackType feedbackType = (FeedbackType) this.typeState.getValue();
            int iOrdinal = feedbackType.ordinal();
            String label;
            // For example, ordinal 1 selects bugLabel here and the type string bug below; both
            // maps key on the same ordinal, so reordering FeedbackType's constants changes what is
            // sent.
            if (iOrdinal == 0) {
                label = this.improveLabel;
            } else if (iOrdinal == 1) {
                label = this.bugLabel;
            } else {
                // An ordinal above 2 has no label, so this throws NoWhenBranchMatchedException
                // before anything is submitted.
                if (iOrdinal != 2) {
                    throw new NoWhenBranchMatchedException();
                }
                label = this.otherLabel;
            }
            int typeOrdinal = ((FeedbackType) this.typeState.getValue()).ordinal();
            String type;
            if (typeOrdinal == 0) {
                type = "suggestion";
            } else if (typeOrdinal == 1) {
                type = "bug";
            } else {
                if (typeOrdinal != 2) {
                    throw new NoWhenBranchMatchedException();
                }
                type = "other";
            }
            // Arguments go in the order contact, message, label, type.
            FeedbackRequest feedbackRequest = new FeedbackRequest(text, str, label, type);
            this.onSubmit.invoke(feedbackRequest);
        } else {
            AppUtils.showInfoToastRes(R.string.error_message_is_mandatory);
        }
        return kotlin.Unit.INSTANCE;
    }
}
