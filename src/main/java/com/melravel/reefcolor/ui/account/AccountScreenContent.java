/*
 * Composable lambda that calls one of two account screens with the view model, the two actions and
 * the changed flags it captured. classId 0 selects DeleteAccountScreen and any other value selects
 * LoginScreen. Both screens receive identical arguments.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

public final class AccountScreenContent implements kotlin.jvm.functions.Function2 {
    public final int classId;
    public final AccountViewModel viewModel;
    public final kotlin.jvm.functions.Function0 primaryAction;
    public final kotlin.jvm.functions.Function0 secondaryAction;
    /**
     * Changed flags captured at creation. invoke ORs in 1 before passing them to
     * updateChangedFlags, so 4 becomes 5 and 5 stays 5.
     */
    public final int changed;

    public AccountScreenContent(AccountViewModel accountViewModel, kotlin.jvm.functions.Function0 action, kotlin.jvm.functions.Function0 action2, int changed, int classId) {
        this.classId = classId;
        this.viewModel = accountViewModel;
        this.primaryAction = action;
        this.secondaryAction = action2;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object flagsArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) flagsArg).intValue();
        // Id 0 drops out of the switch to the delete-account call below, and every other id is
        // handled by the default branch.
        switch (this.classId) {
            default: {
                LoginScreenKt.LoginScreen(this.viewModel, this.primaryAction, this.secondaryAction, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            }
            case 0: 
        }
        // Reached only when classId is 0.
        DeleteAccountStepsKt.DeleteAccountScreen(this.viewModel, this.primaryAction, this.secondaryAction, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return Unit.INSTANCE;
    }
}
