/*
 * Adapts AccountViewModel's login or registration action to a one-argument function that takes the
 * coroutine Continuation. It captures four strings and the view model, so the call can later be
 * started with only a Continuation.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class AuthCallback implements Function1 {
    public final int mode;

    public final String email;

    public final AccountViewModel viewModel;

    public final String password;

    public final String token;

    public final String extra;

    /**
     * Parameter order follows the static action calls: the email string comes before the view
     * model, and mode comes last.
     */
    public AuthCallback(String str, AccountViewModel viewModel,String str2,String str3,String str4,int mode) {
        this.mode = mode;
        this.email = str;
        this.viewModel = viewModel;
        this.password = str2;
        this.token = str3;
        this.extra = str4;
    }

    @Override
    public final Object invoke(Object obj){
        // Mode 0 calls loginAction; any other mode calls registerAction with the same five
        // captured values.
        switch(mode) {
            case 0:
                return AccountViewModel.loginAction(this.email, this.viewModel, this.password, this.token, this.extra, (Continuation) obj);
            default:
                return AccountViewModel.registerAction(this.email, this.viewModel, this.password, this.token, this.extra, (Continuation) obj);
        }
    }
}
