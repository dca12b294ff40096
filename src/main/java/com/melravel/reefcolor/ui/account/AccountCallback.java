/*
 * Adapts one of two AccountViewModel suspend actions to a one-argument function that receives the
 * coroutine Continuation. The view model and a single string are captured at construction.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class AccountCallback implements Function1 {
    public final int mode;

    public final AccountViewModel viewModel;

    public final String value;

    public AccountCallback(AccountViewModel viewModel, String str, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
        this.value = str;
    }

    @Override
    public final Object invoke(Object obj) {
        // Mode 0 calls refreshTokenAction; every other mode value calls requestDeletionAction with
        // the same arguments.
        switch(mode) {
            case 0:
              return AccountViewModel.refreshTokenAction(this.viewModel, this.value, (Continuation) obj);

            default:
                return AccountViewModel.requestDeletionAction(this.viewModel, this.value, (Continuation) obj);
        }
    }
}
