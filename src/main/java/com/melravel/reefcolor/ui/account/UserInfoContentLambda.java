/*
 * Provides the Compose content of UserInfoActivity in two levels picked by caseIndex. Case 0 nests
 * a remembered inner instance (caseIndex 1, same activity) inside MaterialTheme. The inner level
 * renders UserInfoScreen from the activity's AccountViewModel together with a remembered
 * UserInfoActions callback. Each level first checks whether Compose allows skipping, and wraps its
 * work in trace start and end calls only while tracing is on.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;

import androidx.compose.material.MaterialThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public final class UserInfoContentLambda implements kotlin.jvm.functions.Function2 {
    public final int caseIndex;
    public final UserInfoActivity activity;

    public UserInfoContentLambda(UserInfoActivity userInfoActivity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = userInfoActivity;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Unit unit = Unit.INSTANCE;
        UserInfoActivity userInfoActivity = this.activity;
        switch (caseIndex) {
            case 0:
                Composer composer = (Composer) p1;
                int intValue = (Integer) p2;
                int defaultId = UserInfoActivity.$stable;
                // A changed mask whose low two bits equal 2 means no input changed. shouldExecute
                // may then return false, and skipToGroupEnd keeps the UI from the last
                // composition.
                if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1930573533, intValue, -1, "com.melravel.reefcolor.ui.account.UserInfoActivity.onCreate.<anonymous> (UserInfoActivity.kt:49)");
                    }
                    // The inner lambda is remembered under its key, so later recompositions reuse
                    // one ComposableLambda object as the theme's content.
                    MaterialThemeKt.MaterialTheme(null, null, null,
                            (kotlin.jvm.functions.Function2) ComposableLambdaKt.rememberComposableLambda(1267764727, true, new UserInfoContentLambda(userInfoActivity, 1), composer, 54),
                            composer, 3072, 7);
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
                int defaultId2 = UserInfoActivity.$stable;
                if (composer2.shouldExecute((intValue2 & 3) != 2, intValue2 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1267764727, intValue2, -1, "com.melravel.reefcolor.ui.account.UserInfoActivity.onCreate.<anonymous>.<anonymous> (UserInfoActivity.kt:50)");
                    }
                    AccountViewModel accountViewModel = userInfoActivity.viewModel.getValue();
                    boolean changedInstance = composer2.changedInstance(userInfoActivity);
                    Object rememberedValue = composer2.rememberedValue();
                    // The UserInfoActions instance is created on first composition or when the
                    // activity instance changes, and reused otherwise. This keeps UserInfoScreen's
                    // callback argument stable across recompositions.
                    if (changedInstance || rememberedValue == Composer.Companion.getEmpty()) {
                        rememberedValue = new UserInfoActions(userInfoActivity, 0);
                        composer2.updateRememberedValue(rememberedValue);
                    }
                    UserInfoActivityKt.UserInfoScreen(accountViewModel, (kotlin.jvm.functions.Function0) rememberedValue, composer2, 0);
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
