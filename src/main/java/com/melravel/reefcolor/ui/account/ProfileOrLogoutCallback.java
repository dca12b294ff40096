/*
 * Adapts AccountViewModel's profile fetch or logout action to a one-argument function that takes
 * the coroutine Continuation. Only the view model is captured.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class ProfileOrLogoutCallback implements Function1 {
    public final int mode;
    public final AccountViewModel viewModel;

    public ProfileOrLogoutCallback(AccountViewModel viewModel,int mode) {
        this.mode = mode;

        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        // Mode 0 calls fetchProfileAction; any other mode calls logoutAction.
        switch(mode) {
            case 0:
                return AccountViewModel.fetchProfileAction(this.viewModel, (Continuation) obj);
            default:
                return AccountViewModel.logoutAction(this.viewModel, (Continuation) obj);
        }

    }
}
