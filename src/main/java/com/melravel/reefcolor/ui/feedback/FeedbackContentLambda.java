/*
 * Composes the feedback screen for a FeedbackActivity. The default branch installs MaterialTheme
 * and nests a remembered copy of this class with index 0 as its content. That copy collects the
 * view model's UI state and relaunches FeedbackStateEffect whenever the state value changes. It
 * also caches three activity-bound callbacks and passes them to FeedbackScreen with a flag that is
 * true only in SubmittingFeedbackState.
 */
package com.melravel.reefcolor.ui.feedback;

import androidx.compose.material.MaterialThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public final class FeedbackContentLambda implements kotlin.jvm.functions.Function2 {
    /**
     * Fixed at construction; the themed branch builds its child with 0, so both roles share one
     * class.
     */
    public final int index;
    public final FeedbackActivity activity;

    public FeedbackContentLambda(FeedbackActivity feedbackActivity, int i) {
        this.index = i;
        this.activity = feedbackActivity;
    }

    // Index 0 renders the feedback screen, any other index wraps it in the theme.
    @Override
    public final Object invoke(Object obj, Object obj2) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        Composer composer = (Composer) obj;
        final FeedbackActivity activity = this.activity;
        switch (this.index) {
            case 0: {
                int intValue = ((Integer) obj2).intValue();
                int i = FeedbackActivity.$stable;
                // The int argument carries Compose change flags. When its low two bits are exactly
                // 2, for example 2 or 6, the first argument is false, so the composer may skip the
                // body and take the skipToGroupEnd branch.
                if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-842058823, intValue, -1, "com.melravel.reefcolor.ui.feedback.FeedbackActivity.onCreate.<anonymous>.<anonymous> (FeedbackActivity.kt:53)");
                    }
                    // Reading the collected state during composition makes this body recompose
                    // whenever the view model's UI state flow emits a new value.
                    final State uiStateFlow = SnapshotStateKt.collectAsState(activity.getViewModel().getUiState(), null, composer, 0, 1);
                    FeedbackUiState value = (FeedbackUiState) uiStateFlow.getValue();
                    // Bitwise | rather than || keeps both checks running, so each one reads and
                    // updates its own slot in the composer.
                    boolean changed = composer.changed(uiStateFlow) | composer.changedInstance(activity);
                    Object rememberedValue = composer.rememberedValue();
                    // The empty sentinel means nothing was remembered yet, as on the first
                    // composition; otherwise the cached effect block is reused unless an input
                    // changed.
                    if (changed || rememberedValue == Composer.Companion.getEmpty()) {
                        // The effect never suspends: it runs FeedbackStateEffect once per state.
                        rememberedValue = (kotlin.jvm.functions.Function2<Object, Object, Object>) (scope, continuation) -> {
                            new FeedbackStateEffect(activity, uiStateFlow).run();
                            return kotlin.Unit.INSTANCE;
                        };
                        composer.updateRememberedValue(rememberedValue);
                    }
                    // Keyed on the state value: a new value cancels the running effect and starts
                    // the block again, while an equal value leaves it running.
                    EffectsKt.LaunchedEffect(value, (kotlin.jvm.functions.Function2) rememberedValue, composer, 0);
                    // These remember steps must run in the same order on every composition,
                    // because the composer matches remembered values by position.
                    boolean changedInstance = composer.changedInstance(activity);
                    Object rememberedValue2 = composer.rememberedValue();
                    int intValue2 = 0;
                    if (changedInstance || rememberedValue2 == Composer.Companion.getEmpty()) {
                        // Each callback is cached per activity instance, so FeedbackScreen gets
                        // the same object across recompositions until the activity changes.
                        rememberedValue2 = new ActivityAction(activity, intValue2);
                        composer.updateRememberedValue(rememberedValue2);
                    }
                    kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) rememberedValue2;
                    boolean changedInstance2 = composer.changedInstance(activity);
                    Object rememberedValue3 = composer.rememberedValue();
                    if (changedInstance2 || rememberedValue3 == Composer.Companion.getEmpty()) {
                        rememberedValue3 = new InputCallback(activity, 2);
                        composer.updateRememberedValue(rememberedValue3);
                    }
                    kotlin.jvm.functions.Function1 valueCallback = (kotlin.jvm.functions.Function1) rememberedValue3;
                    boolean changedInstance3 = composer.changedInstance(activity);
                    Object rememberedValue4 = composer.rememberedValue();
                    if (changedInstance3 || rememberedValue4 == Composer.Companion.getEmpty()) {
                        rememberedValue4 = new ActivityAction(activity, 1);
                        composer.updateRememberedValue(rememberedValue4);
                    }
                    // The submitting flag is derived from the state's type, so only
                    // SubmittingFeedbackState yields true; Idle and Sent states yield false.
                    FeedbackComposablesKt.FeedbackScreen(action, valueCallback, (kotlin.jvm.functions.Function0) rememberedValue4, ((FeedbackUiState) uiStateFlow.getValue()) instanceof SubmittingFeedbackState, composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    // The composer chose to skip, so this group's previous output is kept.
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                int intValue = ((Integer) obj2).intValue();
                int i = FeedbackActivity.$stable;
                if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1206297075, intValue, -1, "com.melravel.reefcolor.ui.feedback.FeedbackActivity.onCreate.<anonymous> (FeedbackActivity.kt:52)");
                    }
                    // Mask 7 marks MaterialTheme's first three parameters as defaulted, which is
                    // why they are passed as null; the nested lambda is remembered under the same
                    // key that the index 0 branch traces with.
                    MaterialThemeKt.MaterialTheme(null, null, null, (kotlin.jvm.functions.Function2) ComposableLambdaKt.rememberComposableLambda(-842058823, true, new FeedbackContentLambda(activity, 0), composer, 54), composer, 3072, 7);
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
}
