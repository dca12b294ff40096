/*
 * A restart lambda for WatermarkSettingsContent2.WatermarkSettingsContent. It captures every
 * argument of one call, including the changed and defaults bit masks, and when Compose invokes it
 * with a Composer it repeats that call with the same values. The fields are passed in constructor
 * order, so that order must stay in step with the target's parameter list.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function2;

public final class WatermarkPanelContent implements Function2 {
    public final Modifier modifier;
    public final WatermarkSettingsManager manager;
    public final boolean activityFlag;
    public final Function0 onBack;
    public final boolean firstToggle;
    public final boolean secondToggle;
    public final long color;
    public final float size;
    public final boolean thirdToggle;
    public final Function2 content;
    public final Function1 onValueChange;
    public final boolean fourthToggle;
    public final Function0 firstAction;
    public final Function0 secondAction;
    public final Function3 firstRenderer;
    public final Function3 secondRenderer;
    /**
     * changed and changed1 are the two $changed words; the call has too many parameters for one
     * word to describe them all.
     */
    public final int changed;
    public final int changed1;
    /**
     * Bit mask of the arguments left at their defaults; it is passed through unchanged so the
     * restarted call defaults the same ones.
     */
    public final int defaultsMask;

    public WatermarkPanelContent(Modifier modifier, WatermarkSettingsManager watermarkSettingsManager, boolean z, Function0 itemClickAction, boolean z2, boolean z3, long j, float f, boolean z4, Function2 suspendAction, Function1 itemCallback, boolean z5, Function0 itemClickAction2, Function0 itemClickAction3, Function3 itemContentRenderer, Function3 itemContentRenderer2, int i, int i2, int i3) {
        this.modifier = modifier;
        this.manager = watermarkSettingsManager;
        this.activityFlag = z;
        this.onBack = itemClickAction;
        this.firstToggle = z2;
        this.secondToggle = z3;
        this.color = j;
        this.size = f;
        this.thirdToggle = z4;
        this.content = suspendAction;
        this.onValueChange = itemCallback;
        this.fourthToggle = z5;
        this.firstAction = itemClickAction2;
        this.secondAction = itemClickAction3;
        this.firstRenderer = itemContentRenderer;
        this.secondRenderer = itemContentRenderer2;
        this.changed = i;
        this.changed1 = i2;
        this.defaultsMask = i3;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).getClass();
        // Only the first word gets the low bit set; changed1 goes through updateChangedFlags
        // without it.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        int updatedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changed1);
        Function3 secondRenderer = this.secondRenderer;
        int defaultsMask = this.defaultsMask;
        WatermarkSettingsContent2.WatermarkSettingsContent(this.modifier, this.manager, this.activityFlag, this.onBack, this.firstToggle, this.secondToggle, this.color, this.size, this.thirdToggle, this.content, this.onValueChange, this.fourthToggle, this.firstAction, this.secondAction, this.firstRenderer, secondRenderer, composer, updatedFlags, updatedFlags2, defaultsMask);
        return Unit.INSTANCE;
    }
}
