/*
 * Wraps a Function0 so it can be handed on as another Function0; invoking it runs the wrapped
 * action once and returns Unit, discarding the action's own result. variant only selects which
 * switch branch runs: every branch makes the same call, and branches 5 to 8 add a null check.
 */
package com.melravel.reefcolor.ui;

public final class DelegatingCallback implements kotlin.jvm.functions.Function0 {
    public final int variant;
    /**
     * May be null only when variant is 5 to 8; with any other variant a null action throws
     * NullPointerException on invoke.
     */
    public final kotlin.jvm.functions.Function0 action;

    public DelegatingCallback(kotlin.jvm.functions.Function0 action, int i) {
        this.variant = i;
        this.action = action;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.variant;
        kotlin.jvm.functions.Function0 action = this.action;
        // For example, variant 6 with a null action returns Unit and does nothing, while variant 9
        // with a null action throws.
        switch (i) {
            case 0:
                action.invoke();
                return kotlin.Unit.INSTANCE;
            case 1:
                action.invoke();
                return kotlin.Unit.INSTANCE;
            case 2:
                action.invoke();
                return kotlin.Unit.INSTANCE;
            case 3:
                action.invoke();
                return kotlin.Unit.INSTANCE;
            case 4:
                action.invoke();
                return kotlin.Unit.INSTANCE;
            case 5:
                // The null check makes a missing action a no-op in this branch and the next three.
                if (action != null) {
                    action.invoke();
                }
                return kotlin.Unit.INSTANCE;
            case 6:
                if (action != null) {
                    action.invoke();
                }
                return kotlin.Unit.INSTANCE;
            case 7:
                if (action != null) {
                    action.invoke();
                }
                return kotlin.Unit.INSTANCE;
            case 8:
                if (action != null) {
                    action.invoke();
                }
                return kotlin.Unit.INSTANCE;
            case 9:
                action.invoke();
                return kotlin.Unit.INSTANCE;
            case 10:
                action.invoke();
                return kotlin.Unit.INSTANCE;
            case 11:
                action.invoke();
                return kotlin.Unit.INSTANCE;
            case 12:
                action.invoke();
                return kotlin.Unit.INSTANCE;
            case 13:
                action.invoke();
                return kotlin.Unit.INSTANCE;
            case 14:
                action.invoke();
                return kotlin.Unit.INSTANCE;
            case 15:
                action.invoke();
                return kotlin.Unit.INSTANCE;
            case 16:
                action.invoke();
                return kotlin.Unit.INSTANCE;
            default:
                // Values above 16 and negative values also land here and behave like the unchecked
                // branches.
                action.invoke();
                return kotlin.Unit.INSTANCE;
        }
    }
}
