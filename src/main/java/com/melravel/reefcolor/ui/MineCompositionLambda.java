package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

/**
 * Re-invokes mineActivityScreen with the captured arguments when Compose restarts this scope. A
 * null second argument throws on unboxing.
 */
public final class MineCompositionLambda implements d3.e {
    public final MineActivity activity;
    public final q2.b_2 model;
    public final int index;
    public final d3.a_2 onAction;
    public final d3.c onValueChange;
    public final int changed;

    public MineCompositionLambda(MineActivity mineActivity, q2.b_2 model, int i, d3.a_2 action, d3.c valueCallback, int i2) {
        this.activity = mineActivity;
        this.model = model;
        this.index = i;
        this.onAction = action;
        this.onValueChange = valueCallback;
        this.changed = i2;
    }

    @Override // d3.e
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // ORing 1 sets the force bit so the restart always recomposes.
        MineComponentsKt.mineActivityScreen(this.activity, this.model, this.index, this.onAction, this.onValueChange, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return N2.o_2.a;
    }
}
