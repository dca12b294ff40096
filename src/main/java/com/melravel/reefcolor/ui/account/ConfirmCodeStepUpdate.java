package com.melravel.reefcolor.ui.account;

import N2.o_2;
import d3.a_2;
import d3.c;
import d3.e;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

/**
 * Replays confirmCodeStep with its captured code, email, callback, int value and two actions.
 */
public final class ConfirmCodeStepUpdate implements e {
    public final String code;
    public final String email;
    public final c callback;
    public final int value;
    public final a_2 onBack;
    public final a_2 onConfirm;
    public final int changed;

    public ConfirmCodeStepUpdate(String str, String str2, c callback, int i, a_2 action, a_2 action2, int i2) {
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
       // The force bit from changed | 1 makes the restarted step recompose, and the second invoke
       // argument is ignored.
       DeleteAccountSteps.confirmCodeStep(this.code, this.email, this.callback, this.value, this.onBack, this.onConfirm, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return o_2.a;
    }
}
