/*
 * Restart callback that replays a mineActivityScreen call with the activity, account model, index,
 * an action and a value callback once Compose asks the scope to recompose.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

public final class MineCompositionLambda implements kotlin.jvm.functions.Function2 {
    public final MineActivity activity;
    public final account.AccountManager model;
    public final int index;
    public final kotlin.jvm.functions.Function0 onAction;
    public final kotlin.jvm.functions.Function1 onValueChange;
    /**
     * Changed bits of the first call; invoke sets bit 0 and passes them through
     * updateChangedFlags, ignoring the bits Compose supplies.
     */
    public final int changed;

    public MineCompositionLambda(MineActivity mineActivity, account.AccountManager model, int i, kotlin.jvm.functions.Function0 action, kotlin.jvm.functions.Function1 valueCallback, int i2) {
        this.activity = mineActivity;
        this.model = model;
        this.index = i;
        this.onAction = action;
        this.onValueChange = valueCallback;
        this.changed = i2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        MineComponentsKt.mineActivityScreen(this.activity, this.model, this.index, this.onAction, this.onValueChange, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return kotlin.Unit.INSTANCE;
    }
}
