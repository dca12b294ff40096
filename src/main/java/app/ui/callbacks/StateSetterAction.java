/*
 * Action that writes one fixed value into a MutableState, chosen by actionId. Ids 0 to 2 set null,
 * the Integer 1 and the Integer 0. Id 3 goes through FilterPreviewUiKt.setBooleanState with false.
 * Id 4 flips a Boolean. Id 5 and every other id set Boolean.FALSE.
 */
package app.ui.callbacks;

import androidx.compose.runtime.MutableState;

import com.melravel.reefcolor.ui.reef.FilterPreviewUiKt;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class StateSetterAction implements Function0 {
    public final int actionId;

    public StateSetterAction(MutableState state, int actionId) {
        this.actionId = actionId;
        this.state = state;
    }

    public final MutableState state;

    @Override
    public final Object invoke() {
        switch (this.actionId) {
            case 0:
                this.state.setValue(null);
                return Unit.INSTANCE;
            case 1:
                // Ids 1 and 2 store boxed Integers, so the state must accept an Integer.
                this.state.setValue(1);
                return Unit.INSTANCE;
            case 2:
                this.state.setValue(0);
                return Unit.INSTANCE;
            case 3:
                FilterPreviewUiKt.setBooleanState(this.state, false);
                return Unit.INSTANCE;
            case 4:
                MutableState mutableState = this.state;
                // The toggle reads the current value first. It must be a non-null Boolean, or the
                // cast or unboxing throws and the state is left unchanged.
                mutableState.setValue(!(Boolean) mutableState.getValue());
                return Unit.INSTANCE;
            case 5:
                this.state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            // Any id not listed, negatives included, writes false just as id 5 does.
            default:
                this.state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
        }
    }
}
