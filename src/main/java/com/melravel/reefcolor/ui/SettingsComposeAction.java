/*
 * A restart lambda for four composables. When Compose calls it with a Composer, it calls again the
 * composable chosen by variant, passing the two captured objects, the captured action and the
 * saved changed flags. The objects are held as Object and cast per variant, so the constructor
 * arguments must match that variant's parameter types. Case 0 takes a SettingsConfig, a
 * SettingsColors and the action; the other cases take a String first.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.melravel.reefcolor.ui.account.AccountUIComponentsKt;
import com.melravel.reefcolor.ui.account.DeleteAccountStepsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class SettingsComposeAction implements Function2 {
    public final int variant;
    /**
     * The $changed bits saved when the composable first ran; every restart reuses them.
     */
    public final int changedFlags;
    public final Function0 action;
    public final Object first;
    public final Object second;

    public SettingsComposeAction(Object obj, Object obj2, Function0 itemClickAction, int i, int i2) {
        this.variant = i2;
        this.first = obj;
        this.second = obj2;
        this.action = itemClickAction;
        this.changedFlags = i;
    }

    public SettingsComposeAction(String str, Function0 itemClickAction, Object obj, int i, int i2) {
        this.variant = i2;
        this.first = str;
        this.action = itemClickAction;
        this.second = obj;
        this.changedFlags = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        int i = this.variant;
        int i2 = this.changedFlags;
        Object first = this.first;
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).getClass();
        switch (i) {
            case 0:
                // Sets the low bit of the saved flags before updateChangedFlags adapts them for
                // the restarted call.
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(i2 | 1);
                FunctionSettingUiKt.SettingsScreen((SettingsConfig) first, (SettingsColors) this.second, this.action, composer, updatedFlags);
                return Unit.INSTANCE;
            case 1:
                int updatedFlags2 = RecomposeScopeImplKt.updateChangedFlags(i2 | 1);
                // Cases 1 and 2 pass the action before second, while case 0 and the default pass
                // it after.
                AccountUIComponentsKt.ProtocolDialog((String) first, this.action, (Function0) this.second, composer, updatedFlags2);
                return Unit.INSTANCE;
            case 2:
                int updatedFlags3 = RecomposeScopeImplKt.updateChangedFlags(i2 | 1);
                AccountUIComponentsKt.DangerButton((String) first, this.action, (Modifier.Companion) this.second, composer, updatedFlags3, 0);
                return Unit.INSTANCE;
            default:
                int updatedFlags4 = RecomposeScopeImplKt.updateChangedFlags(i2 | 1);
                // The default variant expects second to be a Function1.
                DeleteAccountStepsKt.IdentityVerifyStep((String) first, (Function1) this.second, this.action, composer, updatedFlags4);
                return Unit.INSTANCE;
        }
    }
}
