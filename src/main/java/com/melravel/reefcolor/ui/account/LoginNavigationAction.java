/*
 * A click callback bound to a LoginActivity: caseIndex 0 closes the login screen, and any other
 * value opens RegisterActivity on top of it.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;

import android.content.Intent;

public final class LoginNavigationAction implements kotlin.jvm.functions.Function0 {
    public final int caseIndex;
    public final LoginActivity activity;

    public LoginNavigationAction(LoginActivity loginActivity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = loginActivity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        LoginActivity loginActivity = this.activity;
        switch (caseIndex) {
            case 0: {
                int defaultId = LoginActivity.$stable;
                loginActivity.finish();
                return unit;
            }
            default: {
                int defaultId = LoginActivity.$stable;
                Intent intent = new Intent(loginActivity, RegisterActivity.class);
                // The prefill extra is put explicitly as null, so RegisterActivity finds the key
                // present but gets no account text to prefill.
                intent.putExtra("extra_prefill_account", (String) null);
                loginActivity.startActivity(intent);
                return unit;
            }
        }
    }
}
