/*
 * Calls VerificationScreen again with the view model, email, code, enabled flag and back callback
 * captured from its previous call, so Compose can restart that screen on its own. The integer
 * Compose passes in is read and ignored.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

public final class VerificationScreenUpdate implements Function2 {
    public final AccountViewModel viewModel;
    public final String email;
    public final String code;
    public final boolean enabled;
    public final Function0 onBack;
    public final int changed;

    public VerificationScreenUpdate(AccountViewModel viewModel, String str, String str2, boolean z, Function0 action, int i) {
        this.viewModel = viewModel;
        this.email = str;
        this.code = str2;
        this.enabled = z;
        this.onBack = action;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj2).intValue();
        // Only the stored flags are forwarded, with the force bit set, so the restarted screen
        // runs instead of skipping.
        VerificationActivityKt.VerificationScreen(this.viewModel, this.email, this.code, this.enabled, this.onBack, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return Unit.INSTANCE;
    }
}
