/*
 * A callback that writes a pair of opposite boolean values into two Compose MutableStates and then
 * runs onSuccess. caseIndex 0 sets the first false and the second true; any other value does the
 * reverse.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;

import androidx.compose.runtime.MutableState;

public final class SetLoadingFlagsAction implements kotlin.jvm.functions.Function0 {
    public final int caseIndex;
    public final kotlin.jvm.functions.Function0 onSuccess;
    public final MutableState firstState;
    public final MutableState secondState;

    public SetLoadingFlagsAction(kotlin.jvm.functions.Function0 onSuccess, MutableState firstState, MutableState secondState, int caseIndex) {
        this.caseIndex = caseIndex;
        this.onSuccess = onSuccess;
        this.firstState = firstState;
        this.secondState = secondState;
    }

    @Override
    public final Object invoke() {
        switch (caseIndex) {
            case 0 -> {
                firstState.setValue(Boolean.FALSE);
                secondState.setValue(Boolean.TRUE);
                // The states are written before onSuccess runs, so state reads made during that
                // callback already see the new pair.
                onSuccess.invoke();
                return Unit.INSTANCE;
            }
            default -> {
                firstState.setValue(Boolean.TRUE);
                secondState.setValue(Boolean.FALSE);
                onSuccess.invoke();
                return Unit.INSTANCE;
            }
        }
    }
}
