/*
 * Wraps a Kotlin no-argument callback as another Function0 that forwards each invocation and
 * returns Unit.
 */
package com.melravel.reefcolor.ui.feedback;

public final class FeedbackCallbackWrapper implements kotlin.jvm.functions.Function0 {

    /**
     * Chooses the branch in invoke, but 0 and every other value forward the same way, so any int
     * works.
     */
    public final int index;

    public final kotlin.jvm.functions.Function0 callback;

    public FeedbackCallbackWrapper(kotlin.jvm.functions.Function0 action, int i) {
        this.index = i;
        this.callback = action;
    }

    /**
     * Every index forwards one call to the wrapped callback and returns Unit.INSTANCE.
     */
    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                this.callback.invoke();
                return kotlin.Unit.INSTANCE;
            default:
                this.callback.invoke();
                return kotlin.Unit.INSTANCE;
        }
    }
}
