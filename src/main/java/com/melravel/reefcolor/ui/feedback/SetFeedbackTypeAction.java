/*
 * Zero-argument callback that stores a fixed FeedbackType in a Compose MutableState, picked by
 * index: 0 gives IMPROVE, 1 gives BUG and any other value gives OTHER. Readers of that state then
 * recompose.
 */
package com.melravel.reefcolor.ui.feedback;

import androidx.compose.runtime.MutableState;

public final class SetFeedbackTypeAction implements kotlin.jvm.functions.Function0 {

    public final int index;

    public final MutableState state;

    public SetFeedbackTypeAction(MutableState mutableState, int i) {
        this.index = i;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                this.state.setValue(FeedbackType.IMPROVE);
                return kotlin.Unit.INSTANCE;
            case 1:
                this.state.setValue(FeedbackType.BUG);
                return kotlin.Unit.INSTANCE;
            default:
                this.state.setValue(FeedbackType.OTHER);
                return kotlin.Unit.INSTANCE;
        }
    }
}
