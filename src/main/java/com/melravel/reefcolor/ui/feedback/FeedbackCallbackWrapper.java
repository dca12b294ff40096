package com.melravel.reefcolor.ui.feedback;

public final class FeedbackCallbackWrapper implements d3.a_2 {

    public final int index;

    public final d3.a_2 callback;

    public FeedbackCallbackWrapper(d3.a_2 action, int i) {
        this.index = i;
        this.callback = action;
    }

    /**
     * Every index forwards one call to the wrapped callback and returns N2.o_2.a.
     */
    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                this.callback.invoke();
                return N2.o_2.a;
            default:
                this.callback.invoke();
                return N2.o_2.a;
        }
    }
}
