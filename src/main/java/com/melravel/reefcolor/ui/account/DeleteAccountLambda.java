/*
 * Supplies the two nested composable bodies of the account-deletion activity's content. Mode 0
 * wraps a mode 1 instance of this same class in MaterialTheme, so the two cases always nest in
 * that order. Any other mode builds DeleteAccountScreen from the activity's view model and passes
 * two callbacks, both of which finish the activity.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import androidx.compose.material.MaterialThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public final class DeleteAccountLambda implements Function2 {
    public final int mode;
    public final DeleteAccountActivity activity;

    public DeleteAccountLambda(DeleteAccountActivity deleteAccountActivity, int i) {
        this.mode = i;
        this.activity = deleteAccountActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int changed = ((Number) obj2).intValue();
        switch (this.mode) {
            case 0:
                // Runs only when the change flags report a change or force a run; otherwise
                // skipToGroupEnd keeps this group's previous output.
                if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1652068803, changed, -1, "com.melravel.reefcolor.ui.account.DeleteAccountActivity.onCreate.<anonymous> (DeleteAccountActivity.kt:52)");
                    }
                    // rememberComposableLambda keeps the inner lambda across recompositions under
                    // the same key the inner body reports when tracing. Compose therefore reuses
                    // that instance instead of allocating one on each pass.
                    MaterialThemeKt.MaterialTheme(null, null, null, (kotlin.jvm.functions.Function2) ComposableLambdaKt.rememberComposableLambda(618290583, true, new DeleteAccountLambda(this.activity, 1), composer, 54), composer, 3072, 7);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(618290583, changed, -1, "com.melravel.reefcolor.ui.account.DeleteAccountActivity.onCreate.<anonymous>.<anonymous> (DeleteAccountActivity.kt:53)");
                    }
                    // Resolves the activity's view model holder each time this body runs, so the
                    // screen receives the instance itself and not the holder.
                    AccountViewModel viewModel = this.activity.accountViewModel.getValue();
                    boolean invalid = composer.changedInstance(this.activity);
                    Object remembered = composer.rememberedValue();
                    // A new FinishActivityAction is stored only when the activity instance changed
                    // or the slot is still empty. This way recomposition keeps passing the same
                    // callback object.
                    if (invalid || remembered == Composer.Companion.getEmpty()) {
                        remembered = new FinishActivityAction(this.activity, 0);
                        composer.updateRememberedValue(remembered);
                    }
                    Function0 onBack = (Function0) remembered;
                    // Remembered values are read from the slot table in call order, so these two
                    // blocks must keep the same sequence on every recomposition.
                    boolean invalid2 = composer.changedInstance(this.activity);
                    Object remembered2 = composer.rememberedValue();
                    if (invalid2 || remembered2 == Composer.Companion.getEmpty()) {
                        remembered2 = new FinishActivityAction(this.activity, 1);
                        composer.updateRememberedValue(remembered2);
                    }
                    DeleteAccountStepsKt.DeleteAccountScreen(viewModel, onBack, (Function0) remembered2, composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
