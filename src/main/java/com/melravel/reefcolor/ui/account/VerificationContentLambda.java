/*
 * Supplies the Compose content of VerificationActivity in two levels chosen by caseIndex. Case 0
 * wraps a remembered inner instance (caseIndex 1) in MaterialTheme. The inner level renders
 * VerificationScreen with the activity's view model, the captured email, password and rememberMe
 * flag, and a remembered SwitchAction callback. The three captured values are fixed at
 * construction and copied unchanged into the inner instance.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;

import androidx.compose.material.MaterialThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.callbacks.SwitchAction;

public final class VerificationContentLambda implements kotlin.jvm.functions.Function2 {
    public final int caseIndex;
    public final VerificationActivity activity;
    public final String email;
    /**
     * Held as a field of this callback for as long as the remembered lambda lives, because the
     * inner level needs it on every recomposition.
     */
    public final String password;
    public final boolean rememberMe;

    public VerificationContentLambda(VerificationActivity verificationActivity, String email, String password, boolean rememberMe, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = verificationActivity;
        this.email = email;
        this.password = password;
        this.rememberMe = rememberMe;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        VerificationActivity verificationActivity = this.activity;
        Unit unit = Unit.INSTANCE;
        switch (caseIndex) {
            case 0:
                int intValue = (Integer) p2;
                int defaultId = VerificationActivity.$stable;
                // A value of 2 in the low two bits of the changed mask means no input changed, so
                // shouldExecute can skip the body and skipToGroupEnd keeps the previous theme
                // content.
                if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1302784227, intValue, -1, "com.melravel.reefcolor.ui.account.VerificationActivity.onCreate.<anonymous> (VerificationActivity.kt:56)");
                    }
                    // The same email, password and rememberMe go into the inner instance.
                    // rememberComposableLambda keeps it under a fixed key, so recompositions reuse
                    // it instead of building new content.
                    MaterialThemeKt.MaterialTheme(null, null, null, (kotlin.jvm.functions.Function2) ComposableLambdaKt.rememberComposableLambda(2012322231, true,
                            new VerificationContentLambda(verificationActivity, this.email, this.password, this.rememberMe, 1), composer, 54),
                            composer, 3072, 7);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            default:
                int intValue2 = (Integer) p2;
                int defaultId2 = VerificationActivity.$stable;
                if (composer.shouldExecute((intValue2 & 3) != 2, intValue2 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(2012322231, intValue2, -1, "com.melravel.reefcolor.ui.account.VerificationActivity.onCreate.<anonymous>.<anonymous> (VerificationActivity.kt:57)");
                    }
                    VerificationActivity verificationActivity2 = this.activity;
                    AccountViewModel viewModel = verificationActivity2.getViewModel();
                    boolean changedInstance = composer.changedInstance(verificationActivity2);
                    Object rememberedValue = composer.rememberedValue();
                    // The SwitchAction is built only on first composition or when the activity
                    // instance differs from the last one, so VerificationScreen keeps receiving
                    // the same callback otherwise.
                    if (changedInstance || rememberedValue == Composer.Companion.getEmpty()) {
                        rememberedValue = new SwitchAction(verificationActivity2, 27);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    VerificationActivityKt.VerificationScreen(viewModel, this.email, this.password, this.rememberMe, (kotlin.jvm.functions.Function0) rememberedValue, composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
        }
    }
}
