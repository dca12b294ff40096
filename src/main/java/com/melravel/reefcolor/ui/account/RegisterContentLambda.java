/*
 * Builds the Compose content of RegisterActivity in two levels chosen by caseIndex. Case 0 wraps a
 * remembered inner instance (caseIndex 1, same activity and email) in MaterialTheme. The inner
 * level reads the activity's AccountViewModel, remembers two ActivityFinishAction callbacks and
 * renders RegisterScreen with the email. Both levels skip their body when Compose reports nothing
 * changed, and emit trace events only while a trace is in progress.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;

import androidx.compose.material.MaterialThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public final class RegisterContentLambda implements kotlin.jvm.functions.Function2 {
    public final int caseIndex;
    public final RegisterActivity activity;
    public final String email;

    public RegisterContentLambda(RegisterActivity registerActivity, String email, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = registerActivity;
        this.email = email;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Unit unit = Unit.INSTANCE;
        RegisterActivity registerActivity = this.activity;
        switch (caseIndex) {
            case 0:
                Composer composer = (Composer) p1;
                int intValue = (Integer) p2;
                int defaultId = RegisterActivity.$stable;
                // The low two bits of the changed mask equal 2 only when no input changed. Then
                // shouldExecute may return false, and skipToGroupEnd keeps the earlier output
                // instead of recomposing.
                if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-843845789, intValue, -1, "com.melravel.reefcolor.ui.account.RegisterActivity.onCreate.<anonymous> (RegisterActivity.kt:54)");
                    }
                    // rememberComposableLambda keeps a single ComposableLambda under this key and
                    // refreshes the block it wraps, so the theme's content keeps its identity
                    // across recompositions.
                    MaterialThemeKt.MaterialTheme(null, null, null, (kotlin.jvm.functions.Function2) ComposableLambdaKt.rememberComposableLambda(-1940474825, true, new RegisterContentLambda(registerActivity, this.email, 1), composer, 54), composer, 3072, 7);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            default:
                Composer composer2 = (Composer) p1;
                int intValue2 = (Integer) p2;
                int defaultId2 = RegisterActivity.$stable;
                if (composer2.shouldExecute((intValue2 & 3) != 2, intValue2 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1940474825, intValue2, -1, "com.melravel.reefcolor.ui.account.RegisterActivity.onCreate.<anonymous>.<anonymous> (RegisterActivity.kt:55)");
                    }
                    AccountViewModel accountViewModel = registerActivity.viewModel.getValue();
                    boolean changedInstance = composer2.changedInstance(registerActivity);
                    Object rememberedValue = composer2.rememberedValue();
                    // Each rememberedValue() call reads the next remembered slot, so these two
                    // blocks must stay in this order. The callback is rebuilt only on first
                    // composition or when the activity instance changes, which keeps
                    // RegisterScreen's argument stable otherwise.
                    if (changedInstance || rememberedValue == Composer.Companion.getEmpty()) {
                        rememberedValue = new ActivityFinishAction(registerActivity, 0);
                        composer2.updateRememberedValue(rememberedValue);
                    }
                    kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) rememberedValue;
                    boolean changedInstance2 = composer2.changedInstance(registerActivity);
                    Object rememberedValue2 = composer2.rememberedValue();
                    if (changedInstance2 || rememberedValue2 == Composer.Companion.getEmpty()) {
                        // Case 1 finishes the activity just like case 0, so both screen callbacks
                        // close the registration screen.
                        rememberedValue2 = new ActivityFinishAction(registerActivity, 1);
                        composer2.updateRememberedValue(rememberedValue2);
                    }
                    RegisterScreenKt.RegisterScreen(accountViewModel, this.email, action, (kotlin.jvm.functions.Function0) rememberedValue2, composer2, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer2.skipToGroupEnd();
                }
                return unit;
        }
    }
}
