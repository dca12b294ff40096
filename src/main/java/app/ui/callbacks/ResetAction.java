/*
 * Action that clears an error state, optionally reports a value, and then finishes. When invoked,
 * it sets errorState to null. If readyState holds true, it passes the current valueState to
 * onReady. onDone runs after that in every case.
 */
package app.ui.callbacks;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public final class ResetAction implements Function0 {
    public final MutableState errorState;
    public final MutableState readyState;
    public final Function1 onReady;
    public final MutableState valueState;
    public final Function0 onDone;

    public ResetAction(MutableState errorState, MutableState readyState, Function1 onReady, MutableState valueState, Function0 onDone) {
        this.errorState = errorState;
        this.readyState = readyState;
        this.onReady = onReady;
        this.valueState = valueState;
        this.onDone = onDone;
    }

    @Override
    public final Object invoke() {
        // The error is cleared before either callback runs, so both see a null error.
        this.errorState.setValue(null);
        // readyState must hold a non-null Boolean, or the cast or unboxing throws before onDone
        // runs.
        if (((Boolean) this.readyState.getValue()).booleanValue()) {
            Object value = this.valueState.getValue();
            this.onReady.invoke(value);
        }
        // onDone runs whether or not onReady did.
        this.onDone.invoke();
        return Unit.INSTANCE;
    }
}
