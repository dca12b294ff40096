/*
 * Restart callback that replays a mineScreen call with the account model, index, two callbacks,
 * two flags, a content function and the original changed bits. Compose invokes it with a Composer
 * and new changed bits; those new bits are ignored, and the stored ones are reused with bit 0 set
 * through updateChangedFlags.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

public final class FilterSettingsLambda implements kotlin.jvm.functions.Function2 {
    public final account.AccountManager model;
    public final int index;
    public final kotlin.jvm.functions.Function1 onSelect;
    public final boolean firstFlag;
    public final boolean secondFlag;
    /**
     * A two-argument function forwarded untouched; mineScreen decides how and when it is called.
     */
    public final kotlin.jvm.functions.Function2 content;
    public final kotlin.jvm.functions.Function1 onValueChange;
    public final int changed;

    public FilterSettingsLambda(account.AccountManager model, int i, kotlin.jvm.functions.Function1 valueCallback, boolean z, boolean z3, kotlin.jvm.functions.Function2 content, kotlin.jvm.functions.Function1 valueCallback2, int i2) {
        this.model = model;
        this.index = i;
        this.onSelect = valueCallback;
        this.firstFlag = z;
        this.secondFlag = z3;
        this.content = content;
        this.onValueChange = valueCallback2;
        this.changed = i2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        MineComponentsKt.mineScreen(this.model, this.index, this.onSelect, this.firstFlag, this.secondFlag, this.content, this.onValueChange, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return kotlin.Unit.INSTANCE;
    }
}
