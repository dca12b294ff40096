/*
 * Wraps a Function0 and, when invoked, runs it along a branch chosen by an integer id fixed at
 * construction. Most ids invoke the action, drop its result and return Unit. Ids 7 and 8 instead
 * return the action's own result after a cast. Id 6 is the only branch that checks for a null
 * action.
 */
package app.ui.callbacks;

import androidx.camera.camera2.pipe.core.Threads;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

/**
 * The value of actionId picks the branch. The action is invoked once on each call to invoke, and
 * never at construction.
 */
public final class ActionWrapper implements Function0 {
    public final int actionId;
    public final Function0 action;

    public ActionWrapper(Function0 action, int actionId) {
        this.actionId = actionId;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        int actionId = this.actionId;
        Function0 action = this.action;
        switch (actionId) {
            case 0:
                action.invoke();
                return Unit.INSTANCE;
            case 1:
                action.invoke();
                return Unit.INSTANCE;
            case 2:
                action.invoke();
                return Unit.INSTANCE;
            case 3:
                action.invoke();
                return Unit.INSTANCE;
            case 4:
                action.invoke();
                return Unit.INSTANCE;
            case 5:
                action.invoke();
                return Unit.INSTANCE;
            case 6:
                // This variant tolerates a missing callback
                if (action != null) {
                    action.invoke();
                }
                return Unit.INSTANCE;
            case 7:
                // Ids 7 and 8 pass the action's result through. The cast throws ClassCastException
                // if the result is a non-null value of another type: a Handler is expected for 7,
                // an Executor for 8. A null result is returned as null.
                return (android.os.Handler) action.invoke();
            case 8:
                return (java.util.concurrent.Executor) action.invoke();
            case 9:
                action.invoke();
                return Unit.INSTANCE;
            // Any id outside 0 to 9, negatives included, invokes the action and returns Unit, like
            // the plain branches.
            default:
                action.invoke();
                return Unit.INSTANCE;
        }
    }
}
