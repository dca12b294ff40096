package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

/**
 * Restart callback for mineScreen. Fields are passed in mineScreen's parameter order, so
 * reordering them changes which value lands where.
 */
public final class FilterSettingsLambda implements d3.e {
    public final q2.b_2 model;
    public final int index;
    public final d3.c onSelect;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final d3.e content;
    public final d3.c onValueChange;
    public final int changed;

    public FilterSettingsLambda(q2.b_2 model, int i, d3.c valueCallback, boolean z, boolean z3, d3.e content, d3.c valueCallback2, int i2) {
        this.model = model;
        this.index = i;
        this.onSelect = valueCallback;
        this.firstFlag = z;
        this.secondFlag = z3;
        this.content = content;
        this.onValueChange = valueCallback2;
        this.changed = i2;
    }

    @Override // d3.e
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Bit 0 forces recomposition. A null second argument throws before mineScreen is called.
        MineComponentsKt.mineScreen(this.model, this.index, this.onSelect, this.firstFlag, this.secondFlag, this.content, this.onValueChange, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return N2.o_2.a;
    }
}
