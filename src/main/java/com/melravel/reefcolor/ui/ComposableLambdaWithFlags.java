/*
 * Captures the arguments of a labeledSwitch or toggleButton call and replays them when Compose
 * restarts that composable; which constructor built the instance fixes the choice. The two
 * constructors take their arguments in different orders, and number lands in a different position
 * in each call: first argument of labeledSwitch, third of toggleButton.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

/**
 * Composable restart callback. Variant 0 calls labeledSwitch with a Function1, variant 1 calls
 * toggleButton with a Function0.
 */
public final class ComposableLambdaWithFlags implements kotlin.jvm.functions.Function2 {
    public final int variant;
    public final boolean flag;
    public final kotlin.Function callback;
    public final int number;
    /**
     * Changed bits of the original call, sent back through updateChangedFlags with bit 0 set so
     * the restarted call is not skipped.
     */
    public final int changed;

    /**
     * Always variant 0, so callback must be a Function1.
     */
    public ComposableLambdaWithFlags(int i, boolean z, kotlin.jvm.functions.Function1 valueCallback, int i2) {
        this.variant = 0;
        this.number = i;
        this.flag = z;
        this.callback = valueCallback;
        this.changed = i2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int i = this.variant;
        Composer composer = (Composer) obj;
        // Casting obj2 to Integer throws ClassCastException for any other type; beyond a null
        // dereference, the value itself is never used.
        Integer num = (Integer) obj2;
        switch (i) {
            case 0:
                num.getClass();
                ReefComposablesKt.labeledSwitch(this.number, this.flag, (kotlin.jvm.functions.Function1) this.callback, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return kotlin.Unit.INSTANCE;
            default:
                num.intValue();
                ReefComposablesKt.toggleButton(this.flag, (kotlin.jvm.functions.Function0) this.callback, this.number, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return kotlin.Unit.INSTANCE;
        }
    }

    /**
     * Always variant 1, so callback must be a Function0.
     */
    public ComposableLambdaWithFlags(boolean z, kotlin.jvm.functions.Function0 action, int i, int i2) {
        this.variant = 1;
        this.flag = z;
        this.callback = action;
        this.number = i;
        this.changed = i2;
    }
}
