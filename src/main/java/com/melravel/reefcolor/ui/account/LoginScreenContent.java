/*
 * Compose content for LoginActivity in two nested layers chosen by classId. Id 0 wraps everything
 * in MaterialTheme, whose content is a remembered LoginScreenContent with id 1. Any non-zero id
 * reads the activity's AccountViewModel, remembers two LoginNavigationAction callbacks with ids 0
 * and 1, and calls LoginScreen with them. Each layer skips its body when the composer says nothing
 * needs to run, and emits trace events only while tracing is active.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;

import androidx.compose.material.MaterialThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public final class LoginScreenContent implements kotlin.jvm.functions.Function2 {
    public final int classId;
    public final LoginActivity activity;

    public LoginScreenContent(LoginActivity loginActivity, int classId) {
        this.classId = classId;
        this.activity = loginActivity;
    }

    @Override
    public final Object invoke(Object composerArg, Object flagsArg) {
        Unit unit = Unit.INSTANCE;
        Composer composer = (Composer) composerArg;
        Integer flags = (Integer) flagsArg;
        // Id 0 drops out of the switch to the outer theme layer below, and any other id runs the
        // inner screen layer.
        switch (this.classId) {
            default: {
                int n = flags;
                int stable = LoginActivity.$stable;
                // With flags 2, (2 & 3) != 2 is false, which lets the composer skip the group.
                // With flags 0 or 3 the first argument is true and the body runs.
                if (!composer.shouldExecute((n & 3) != 2, n & 1)) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1678286583, n, -1, "com.melravel.reefcolor.ui.account.LoginActivity.onCreate.<anonymous>.<anonymous> (LoginActivity.kt:52)");
                    }
                    AccountViewModel accountViewModel = this.activity.accountViewModelLazy.getValue();
                    boolean changed = composer.changedInstance(this.activity);
                    Object remembered = composer.rememberedValue();
                    // A new LoginNavigationAction is stored only when the activity instance
                    // changed or the slot is empty, so recompositions reuse the same callback
                    // object.
                    if (changed || remembered == Composer.Companion.getEmpty()) {
                        remembered = new LoginNavigationAction(this.activity, 0);
                        composer.updateRememberedValue(remembered);
                    }
                    kotlin.jvm.functions.Function0 firstAction = (kotlin.jvm.functions.Function0)remembered;
                    // Remembered values are matched by position, so these two remember blocks must
                    // stay in this order. The second reads the next slot.
                    boolean changed2 = composer.changedInstance(this.activity);
                    Object remembered2 = composer.rememberedValue();
                    if (changed2 || remembered2 == Composer.Companion.getEmpty()) {
                        remembered2 = new LoginNavigationAction(this.activity, 1);
                        composer.updateRememberedValue(remembered2);
                    }
                    LoginScreenKt.LoginScreen(accountViewModel, firstAction, (kotlin.jvm.functions.Function0)remembered2, composer, 0);
                    // Paired with traceEventStart above, under the same tracing check.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                        return unit;
                    }
                }
                return unit;
            }
            case 0: 
        }
        int n = flags;
        int stable = LoginActivity.$stable;
        if (!composer.shouldExecute((n & 3) != 2, n & 1)) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1912902347, n, -1, "com.melravel.reefcolor.ui.account.LoginActivity.onCreate.<anonymous> (LoginActivity.kt:51)");
            }
            // rememberComposableLambda keeps one lambda across recompositions. Its key equals the
            // number the inner layer uses for its trace event, and it wraps a LoginScreenContent
            // with id 1 that becomes MaterialTheme's content.
            MaterialThemeKt.MaterialTheme(null, null, null, (kotlin.jvm.functions.Function2) ComposableLambdaKt.rememberComposableLambda(-1678286583, true, new LoginScreenContent(this.activity, 1), composer, 54), composer, 3072, 7);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return unit;
            }
        }
        return unit;
    }
}
