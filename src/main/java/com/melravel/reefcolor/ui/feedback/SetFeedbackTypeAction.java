package com.melravel.reefcolor.ui.feedback;

import androidx.compose.runtime.MutableState;

public final class SetFeedbackTypeAction implements d3.a_2 {

    public final int index;

    public final MutableState state;

    public SetFeedbackTypeAction(MutableState mutableState, int i) {
        this.index = i;
        this.state = mutableState;
    }

    /**
     * Index 0 selects IMPROVE and 1 selects BUG; any other value, not only 2, selects OTHER.
     */
    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                this.state.setValue(FeedbackType.IMPROVE);
                return N2.o_2.a;
            case 1:
                this.state.setValue(FeedbackType.BUG);
                return N2.o_2.a;
            default:
                this.state.setValue(FeedbackType.OTHER);
                return N2.o_2.a;
        }
    }
}
