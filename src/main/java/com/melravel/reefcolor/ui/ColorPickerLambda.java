/*
 * Restart callback for colorOptionButton that stores every argument of the original call,
 * including its changed and defaults bit masks, and replays them when Compose invokes it with a
 * Composer. Both branches of invoke make the same call, so the value of variant makes no
 * difference to what runs.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.graphics.Color;

public final class ColorPickerLambda implements kotlin.jvm.functions.Function2 {
    public final int variant;
    public final String label;
    public final boolean selected;
    public final long colorValue;
    /**
     * Boxed Color values forwarded unchanged, in this order, to colorOptionButton.
     */
    public final Color firstColor;
    public final Color secondColor;
    public final Color thirdColor;
    public final Color fourthColor;
    public final boolean enabled;
    public final kotlin.jvm.functions.Function0 onClick;
    /**
     * Changed bits of the original call, ORed with 1 and passed through updateChangedFlags on each
     * restart.
     */
    public final int changed;
    /**
     * Default-argument mask forwarded as is, without updateChangedFlags, so the restarted call
     * marks the same parameters as defaulted as the first call did.
     */
    public final int defaults;

    public ColorPickerLambda(String str, boolean z, long j, Color color, Color color2, Color color3, Color color4, boolean z3, kotlin.jvm.functions.Function0 action, int i, int i2, int i3) {
        this.variant = i3;
        this.label = str;
        this.selected = z;
        this.colorValue = j;
        this.firstColor = color;
        this.secondColor = color2;
        this.thirdColor = color3;
        this.fourthColor = color4;
        this.enabled = z3;
        this.onClick = action;
        this.changed = i;
        this.defaults = i2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                ReefComposablesKt.colorOptionButton(this.label, this.selected, this.colorValue, this.firstColor, this.secondColor, this.thirdColor, this.fourthColor, this.enabled, this.onClick, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return kotlin.Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                ReefComposablesKt.colorOptionButton(this.label, this.selected, this.colorValue, this.firstColor, this.secondColor, this.thirdColor, this.fourthColor, this.enabled, this.onClick, composer2, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return kotlin.Unit.INSTANCE;
        }
    }
}
