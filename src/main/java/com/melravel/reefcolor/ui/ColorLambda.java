package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

/**
 * Restart callback for colorSwatch. changed gets bit 0 set so the restart recomposes, and a null
 * second argument throws.
 */
public final class ColorLambda implements d3.e {
    public final long color;
    public final d3.a_2 onClick;
    public final boolean selected;
    public final int changed;

    public ColorLambda(long j, d3.a_2 action, boolean z, int i) {
        this.color = j;
        this.onClick = action;
        this.selected = z;
        this.changed = i;
    }

    @Override // d3.e
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        ReefComposablesKt.colorSwatch(this.color, this.onClick, this.selected, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return N2.o_2.a;
    }
}
