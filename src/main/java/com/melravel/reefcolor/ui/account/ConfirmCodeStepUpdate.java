/*
 * Calls ConfirmCodeStep again with the arguments captured from its last call, so Compose can
 * restart that step on its own. The second invocation argument is read but not used.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

public final class ConfirmCodeStepUpdate implements Function2 {
    public final String code;
    public final String email;
    public final Function1 callback;
    public final int value;
    public final Function0 onBack;
    public final Function0 onConfirm;
    public final int changed;

    public ConfirmCodeStepUpdate(String str, String str2, Function1 callback, int i, Function0 action, Function0 action2, int i2) {
        this.code = str;
        this.email = str2;
        this.callback = callback;
        this.value = i;
        this.onBack = action;
        this.onConfirm = action2;
        this.changed = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj2).intValue();
       // OR-ing 1 into the saved flags sets the force bit, so the restarted step recomposes rather
       // than skipping, even though its arguments are unchanged.
       DeleteAccountStepsKt.ConfirmCodeStep(this.code, this.email, this.callback, this.value, this.onBack, this.onConfirm, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return Unit.INSTANCE;
    }
}
