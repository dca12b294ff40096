/*
 * A callback that asks the AccountViewModel to send a verification code for the captured account,
 * purpose and resend flag.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;

public final class SendVerificationCodeAction implements kotlin.jvm.functions.Function0 {
    public final String account;
    public final AccountViewModel viewModel;
    public final String purpose;
    public final boolean resend;

    public SendVerificationCodeAction(String account, AccountViewModel accountViewModel, String purpose, boolean resend) {
        this.account = account;
        this.viewModel = accountViewModel;
        this.purpose = purpose;
        this.resend = resend;
    }

    @Override
    public final Object invoke() {
        String account = this.account;
        // An account containing "@" is sent as e-mail, otherwise as phone number
        boolean isEmail = kotlin.text.StringsKt.contains(account, "@", false);
        String phone = isEmail ? null : account;
        String email = isEmail ? account : null;
        String purpose = this.purpose;
        boolean resend = this.resend;
        viewModel.sendVerificationCode(phone, email, purpose, resend);
        return Unit.INSTANCE;
    }
}
