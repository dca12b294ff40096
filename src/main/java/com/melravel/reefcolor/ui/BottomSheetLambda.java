/*
 * Adapts several settings composables to the (Composer, changed bits) shape Compose uses for
 * restartable calls, with variant choosing which one runs. Variants 0, 1, 3 and the default
 * re-call a single row composable with the stored flag, callback and changed bits. Variant 2 acts
 * as content instead: it draws watermark position options, marks the one whose index equals
 * number, and adds the top-right and center options only when flag is true.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.res.StringResources_androidKt;

import com.melravel.reefcolor.R;
import com.melravel.reefcolor.ui.account.DeleteAccountStepsKt;

public final class BottomSheetLambda implements kotlin.jvm.functions.Function2 {
    public final int variant;
    public final kotlin.Function callback;
    /**
     * In the row variants this holds the changed bits of the original call; in variant 2 it is the
     * selected option index, compared with 0, 1 and 2.
     */
    public final int number;
    public final boolean flag;

    /**
     * Variant i2 fixes how callback is cast: Function1 for variants 0 to 3, Function0 for any other value.
     * A mismatch fails with ClassCastException only when invoke runs.
     */
    public BottomSheetLambda(boolean z, kotlin.Function callback, int i, int i2) {
        this.variant = i2;
        this.callback = callback;
        this.number = i;
        this.flag = z;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int i = this.variant;
        boolean z = this.flag;
        kotlin.Function callback = this.callback;
        Composer composer = (Composer) obj;
        Integer num = (Integer) obj2;
        switch (i) {
            case 0:
                // The incoming bits are only unboxed. The row is re-called with the stored bits
                // ORed with 1 and passed through updateChangedFlags, which is the usual way a
                // restarted composable forces itself to recompose.
                num.intValue();
                MineComponentsKt.locationRecordingRow(z, (kotlin.jvm.functions.Function1) callback, composer, RecomposeScopeImplKt.updateChangedFlags(this.number | 1));
                return kotlin.Unit.INSTANCE;
            case 1:
                num.intValue();
                MineComponentsKt.shutterSoundRow(z, (kotlin.jvm.functions.Function1) callback, composer, RecomposeScopeImplKt.updateChangedFlags(this.number | 1));
                return kotlin.Unit.INSTANCE;
            case 2: {
                int intValue3 = num.intValue();
                // Low two bits equal to 2 mean no change was reported and skipping is allowed, so
                // bits of 2 skip the list while 0 or 3 draw it; bit 0 is passed on as the force
                // flag.
                if (composer.shouldExecute((intValue3 & 3) != 2, intValue3 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1630069957, intValue3, -1, "com.melravel.reefcolor.ui.BottomSheetPanel.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (WatermarkSettingsActivity.kt:1581)");
                    }
                    String stringResource = StringResources_androidKt.stringResource(R.string.watermark_position_top_left, composer, 0);
                    int i2 = this.number;
                    kotlin.jvm.functions.Function1 onSelect = (kotlin.jvm.functions.Function1) callback;
                    boolean changed = composer.changed(onSelect);
                    // The click action is rebuilt only when onSelect changes or the slot is empty,
                    // so one ClickActionLambda instance survives recompositions. Remembered slots
                    // are read by position, so these blocks must keep their order.
                    Object rememberedValue = composer.rememberedValue();
                    if (changed || rememberedValue == Composer.Companion.getEmpty()) {
                        rememberedValue = new ClickActionLambda(onSelect, 12);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    // This item is selected only when number is 0; with number 2 it is unselected
                    // and center is highlighted below.
                    ReefComposablesKt.optionItem((kotlin.jvm.functions.Function0) rememberedValue, stringResource, (i2 == 0), composer, 0);
                    // With flag false only top-left is drawn, so a number of 1 or 2 then
                    // highlights no visible item.
                    if (z) {
                        // Different replace-group keys let the composer tell the shown and hidden
                        // option sets apart; the single endReplaceGroup after the if closes
                        // whichever group was opened.
                        composer.startReplaceGroup(-1780676701);
                        String stringResource2 = StringResources_androidKt.stringResource(R.string.watermark_position_top_right, composer, 0);
                        boolean changed2 = composer.changed(onSelect);
                        Object rememberedValue2 = composer.rememberedValue();
                        if (changed2 || rememberedValue2 == Composer.Companion.getEmpty()) {
                            rememberedValue2 = new ClickActionLambda(onSelect, 13);
                            composer.updateRememberedValue(rememberedValue2);
                        }
                        ReefComposablesKt.optionItem((kotlin.jvm.functions.Function0) rememberedValue2, stringResource2, (i2 == 1), composer, 0);
                        String stringResource3 = StringResources_androidKt.stringResource(R.string.watermark_position_center, composer, 0);
                        boolean changed3 = composer.changed(onSelect);
                        Object rememberedValue3 = composer.rememberedValue();
                        if (changed3 || rememberedValue3 == Composer.Companion.getEmpty()) {
                            rememberedValue3 = new ClickActionLambda(onSelect, 14);
                            composer.updateRememberedValue(rememberedValue3);
                        }
                        ReefComposablesKt.optionItem((kotlin.jvm.functions.Function0) rememberedValue3, stringResource3, (i2 == 2), composer, 0);
                    } else {
                        composer.startReplaceGroup(-1845220003);
                    }
                    composer.endReplaceGroup();
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 3:
                num.intValue();
                ReefComposablesKt.switchRow(z, (kotlin.jvm.functions.Function1) callback, composer, RecomposeScopeImplKt.updateChangedFlags(this.number | 1));
                return kotlin.Unit.INSTANCE;
            default:
                // getClass only dereferences the boxed bits, so a null second argument throws
                // NullPointerException; this branch casts callback to Function0.
                num.getClass();
                DeleteAccountStepsKt.ResultStep(z, (kotlin.jvm.functions.Function0) callback, composer, RecomposeScopeImplKt.updateChangedFlags(this.number | 1));
                return kotlin.Unit.INSTANCE;
        }
    }

    /**
     * Always variant 2, so callback is a Function1 and number is the selected position.
     */
    public BottomSheetLambda(int i, boolean z, kotlin.jvm.functions.Function1 valueCallback) {
        this.variant = 2;
        this.number = i;
        this.callback = valueCallback;
        this.flag = z;
    }
}
