/*
 * Builds the content tree of the watermark settings activity as three nested composable lambdas,
 * all instances of this one class told apart by variant. Variant 0 applies MaterialTheme around
 * variant 1, variant 1 wraps variant 2 in WatermarkSettingsSurface, and variant 2 renders
 * WatermarkSettingsContent2 with the activity's manager and a back action. Each level passes the
 * same activity and flag to the next, so the flag reaches the third parameter of the content call.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.material.MaterialThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class WatermarkSettingsContent implements Function2 {
    public final int variant;
    public final boolean flag;
    public final WatermarkSettingsActivity activity;

    public WatermarkSettingsContent(WatermarkSettingsActivity watermarkSettingsActivity, boolean z, int i) {
        this.variant = i;
        this.activity = watermarkSettingsActivity;
        this.flag = z;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        int i = this.variant;
        boolean z = this.flag;
        Unit unitValue = Unit.INSTANCE;
        WatermarkSettingsActivity watermarkSettingsActivity = this.activity;
        switch (i) {
            case 0:
                Composer composer = (Composer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                int i2 = WatermarkSettingsActivity.$stable;
                // The body runs when shouldExecute returns true. Its first argument is false when
                // the low two bits of changed are exactly 2 (for example, changed 2) and true for
                // changed 0. Otherwise skipToGroupEnd keeps the previous output.
                if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    // Tracing calls come in start and end pairs, and they are made only while a
                    // trace is running.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(2005816378, changed, -1, "com.melravel.reefcolor.ui.WatermarkSettingsActivity.onCreate.<anonymous> (WatermarkSettingsActivity.kt:124)");
                    }
                    // The key given to rememberComposableLambda matches the one that variant 1
                    // traces with. The trailing 7 sets one bit for each of the three leading
                    // nulls, so MaterialTheme uses its defaults for them.
                    MaterialThemeKt.MaterialTheme(null, null, null, (Function2) ComposableLambdaKt.rememberComposableLambda(972038158, true, new WatermarkSettingsContent(watermarkSettingsActivity, z, 1), composer, 54), composer, 3072, 7);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return unitValue;
            case 1:
                Composer composer2 = (Composer) composerArg;
                int changed2 = ((Integer) changedArg).intValue();
                int i3 = WatermarkSettingsActivity.$stable;
                if (composer2.shouldExecute((changed2 & 3) != 2, changed2 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(972038158, changed2, -1, "com.melravel.reefcolor.ui.WatermarkSettingsActivity.onCreate.<anonymous>.<anonymous> (WatermarkSettingsActivity.kt:125)");
                    }
                    // The surface is painted with ThemeColors.darkSurface.
                    WatermarkSettingsSurfaceKt.WatermarkSettingsSurface((Function2) ComposableLambdaKt.rememberComposableLambda(1301224274, true, new WatermarkSettingsContent(watermarkSettingsActivity, z, 2), composer2, 54), composer2, 6);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer2.skipToGroupEnd();
                }
                return unitValue;
            default:
                Composer composer3 = (Composer) composerArg;
                int changed3 = ((Integer) changedArg).intValue();
                int i4 = WatermarkSettingsActivity.$stable;
                if (composer3.shouldExecute((changed3 & 3) != 2, changed3 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1301224274, changed3, -1, "com.melravel.reefcolor.ui.WatermarkSettingsActivity.onCreate.<anonymous>.<anonymous>.<anonymous> (WatermarkSettingsActivity.kt:126)");
                    }
                    // The manager comes from the activity's helperDelegate and is read on each
                    // recomposition.
                    WatermarkSettingsManager watermarkSettingsManager = (WatermarkSettingsManager) watermarkSettingsActivity.helperDelegate.getValue();
                    boolean changedInstance = composer3.changedInstance(watermarkSettingsActivity);
                    Object rememberedValue = composer3.rememberedValue();
                    // The back action is rebuilt only when the activity instance has changed or
                    // nothing has been remembered yet, so recompositions reuse one object and the
                    // content gets a stable onBack.
                    if (changedInstance || rememberedValue == Composer.Companion.getEmpty()) {
                        // Variant 1 of WatermarkActivityAction finishes the activity.
                        rememberedValue = new WatermarkActivityAction(watermarkSettingsActivity, 1);
                        composer3.updateRememberedValue(rememberedValue);
                    }
                    Function0 onBack = (Function0) rememberedValue;
                    // Only the manager, flag and onBack carry values. The other arguments are
                    // null, false or zero, and the final int is the defaults mask that the callee
                    // reads.
                    WatermarkSettingsContent2.WatermarkSettingsContent(null, watermarkSettingsManager, this.flag, onBack, false, false, 0L, 0.0f, false, null, null, false, null, null, null, null, composer3, 0, 0, 524273);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer3.skipToGroupEnd();
                }
                return unitValue;
        }
    }
}
