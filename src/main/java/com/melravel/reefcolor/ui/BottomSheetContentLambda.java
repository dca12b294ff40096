/*
 * Composable content lambda whose kind selects one of four bodies. Kind 0 wraps a composable
 * payload in settingsGroupCard, and kind 1 draws two sub-tab chips that report clicks through a
 * Function1 payload. Kind 2 shows ProcessingStep with a callback payload, and any other kind shows
 * DeletionPoint with a string payload. The generic invoke unboxes Compose's arguments and forwards
 * them to the typed invoke. For kinds 0, 2 and 3, flags holds saved changed bits; for kind 1 it
 * holds the selected tab index.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.res.StringResources_androidKt;

import com.melravel.reefcolor.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class BottomSheetContentLambda implements Function2 {
    public final int kind;
    public final int flags;
    public final Object payload;

    // The second argument is not used; this constructor always builds the tab-chip content.
    public BottomSheetContentLambda(int flags, int unusedKind, Function1 onFilterClick) {
        this.kind = 1;
        this.flags = flags;
        this.payload = onFilterClick;
    }

    public BottomSheetContentLambda(Object payload, int flags, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.flags = flags;
    }

    /**
     * Every branch does the same thing: composer must be a Composer and changed an Integer, or the
     * cast fails.
     */
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                invoke((Composer) composer, ((Integer) changed).intValue());
                return Unit.INSTANCE;
            case 1:
                invoke((Composer) composer, ((Integer) changed).intValue());
                return Unit.INSTANCE;
            case 2:
                invoke((Composer) composer, ((Integer) changed).intValue());
                return Unit.INSTANCE;
            default:
                invoke((Composer) composer, ((Integer) changed).intValue());
                return Unit.INSTANCE;
        }
    }

    public final void invoke(Composer composer, int changedFlags) {
        int kind = this.kind;
        Object payload = this.payload;
        int flags = this.flags;
        switch (kind) {
            case 0:
                // Passes the saved bits with the low bit set through updateChangedFlags, so the
                // card recomposes when this lambda restarts.
                MineComponentsKt.settingsGroupCard((Function2) (ComposableLambda) payload, composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                break;
            case 1:
                // The body runs unless the low two bits of changedFlags equal 2 and skipping is
                // permitted; when skipped, the else branch jumps to the group end.
                if (composer.shouldExecute((changedFlags & 3) != 2, changedFlags & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-388734056, changedFlags, -1, "com.melravel.reefcolor.ui.BottomSheetPanel.<anonymous>.<anonymous>.<anonymous>.<anonymous> (WatermarkSettingsActivity.kt:1674)");
                    }
                    String stringResource = StringResources_androidKt.stringResource(R.string.tab_repaint_effect, composer, 0);
                    boolean secondSelected = true;
                    // Chip selection comes from flags, for example flags 0 selects only the first
                    // chip, 1 only the second, and 2 neither.
                    boolean firstSelected = flags == 0;
                    boolean changed = composer.changed(payload);
                    Object rememberedValue = composer.rememberedValue();
                    // The click lambda is remembered and rebuilt only when the payload callback
                    // changes or nothing is stored yet, so recomposition reuses the same instance.
                    if (changed || rememberedValue == Composer.Companion.getEmpty()) {
                        rememberedValue = new ClickActionLambda((Function1) payload, 15);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    ReefComposablesKt.SubTabChip((Function0) rememberedValue, stringResource, firstSelected, composer, 0);
                    String stringResource2 = StringResources_androidKt.stringResource(R.string.tab_repaint_intensity, composer, 0);
                    if (flags != 1) {
                        secondSelected = false;
                    }
                    boolean changed2 = composer.changed(payload);
                    Object rememberedValue2 = composer.rememberedValue();
                    if (changed2 || rememberedValue2 == Composer.Companion.getEmpty()) {
                        // The integer tells ClickActionLambda which action to build: 15 for the
                        // first chip and 16 for the second.
                        rememberedValue2 = new ClickActionLambda((Function1) payload, 16);
                        composer.updateRememberedValue(rememberedValue2);
                    }
                    ReefComposablesKt.SubTabChip((Function0) rememberedValue2, stringResource2, secondSelected, composer, 0);
                    composer.startReplaceGroup(-1613995286);
                    composer.endReplaceGroup();
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            case 2:
                com.melravel.reefcolor.ui.account.DeleteAccountStepsKt.ProcessingStep((Function0) payload, composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                break;
            default:
                // Any kind other than 0 to 2 lands here and needs a String payload.
                com.melravel.reefcolor.ui.account.DeleteAccountStepsKt.DeletionPoint((String) payload, composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                break;
        }
    }
}
