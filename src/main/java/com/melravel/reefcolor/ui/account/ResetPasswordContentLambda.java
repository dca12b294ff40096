/*
 * Supplies the Compose content for ResetPasswordActivity in two levels selected by caseIndex. Case
 * 0 places a remembered inner instance with caseIndex 1 inside MaterialTheme. The inner level
 * renders ResetPasswordScreen from the activity's AccountViewModel, its isAuthMode flag, the
 * captured email and a remembered SwitchAction. Both levels return Unit and do no new work when
 * Compose lets them skip.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;

import androidx.compose.material.MaterialThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.callbacks.SwitchAction;

public final class ResetPasswordContentLambda implements kotlin.jvm.functions.Function2 {
    public final int caseIndex;
    public final ResetPasswordActivity activity;
    public final String email;

    public ResetPasswordContentLambda(ResetPasswordActivity resetPasswordActivity, String email, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = resetPasswordActivity;
        this.email = email;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        int intValue = (Integer) p2;
        Unit unit = Unit.INSTANCE;
        ResetPasswordActivity resetPasswordActivity = this.activity;
        switch (caseIndex) {
            case 0:
                int defaultId = ResetPasswordActivity.$stable;
                // When the low two bits of the changed mask are 2, no parameter changed.
                // shouldExecute can then skip, and skipToGroupEnd reuses what was emitted before.
                if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1057577395, intValue, -1, "com.melravel.reefcolor.ui.account.ResetPasswordActivity.onCreate.<anonymous> (ResetPasswordActivity.kt:60)");
                    }
                    // The inner lambda is remembered under a fixed key, so recomposition refreshes
                    // its block rather than building new theme content. It captures the same
                    // activity and email as this instance.
                    MaterialThemeKt.MaterialTheme(null, null, null, (kotlin.jvm.functions.Function2) ComposableLambdaKt.rememberComposableLambda(23799175, true,
                            new ResetPasswordContentLambda(resetPasswordActivity, this.email, 1), composer, 54),
                            composer, 3072, 7);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            default:
                int defaultId2 = ResetPasswordActivity.$stable;
                if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(23799175, intValue, -1, "com.melravel.reefcolor.ui.account.ResetPasswordActivity.onCreate.<anonymous>.<anonymous> (ResetPasswordActivity.kt:61)");
                    }
                    AccountViewModel accountViewModel = resetPasswordActivity.viewModel.getValue();
                    // isAuthMode is read from the activity on every run of this body, so a
                    // recomposition picks up its current value.
                    boolean isAuthMode = resetPasswordActivity.isAuthMode;
                    boolean changedInstance = composer.changedInstance(resetPasswordActivity);
                    Object rememberedValue = composer.rememberedValue();
                    // The SwitchAction is created on first composition or when a different
                    // activity instance arrives, and reused otherwise, so ResetPasswordScreen gets
                    // a stable callback.
                    if (changedInstance || rememberedValue == Composer.Companion.getEmpty()) {
                        rememberedValue = new SwitchAction(resetPasswordActivity, 26);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    ResetPasswordScreenKt.ResetPasswordScreen(accountViewModel, isAuthMode, this.email, (kotlin.jvm.functions.Function0) rememberedValue, composer, 0);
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
