package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

/**
 * Composable restart callback. Variant 0 calls labeledSwitch with a d3.c, variant 1 calls
 * toggleButton with a d3.a_2.
 */
public final class ComposableLambdaWithFlags implements d3.e {
    public final int variant;
    public final boolean flag;
    public final N2.b_2 callback;
    public final int number;
    public final int changed;

    /**
     * Always variant 0, so callback must be a d3.c.
     */
    public ComposableLambdaWithFlags(int i, boolean z, d3.c valueCallback, int i2) {
        this.variant = 0;
        this.number = i;
        this.flag = z;
        this.callback = valueCallback;
        this.changed = i2;
    }

    @Override // d3.e
    public final Object invoke(Object obj, Object obj2) {
        int i = this.variant;
        Composer composer = (Composer) obj;
        Integer num = (Integer) obj2;
        switch (i) {
            case 0:
                num.getClass();
                ReefComposablesKt.labeledSwitch(this.number, this.flag, (d3.c) this.callback, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return N2.o_2.a;
            default:
                num.intValue();
                // toggleButton takes number after the composer, unlike labeledSwitch, which takes
                // it first.
                ReefComposablesKt.toggleButton(this.flag, (d3.a_2) this.callback, composer, this.number, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return N2.o_2.a;
        }
    }

    /**
     * Always variant 1, so callback must be a d3.a_2.
     */
    public ComposableLambdaWithFlags(boolean z, d3.a_2 action, int i, int i2) {
        this.variant = 1;
        this.flag = z;
        this.callback = action;
        this.number = i;
        this.changed = i2;
    }
}
