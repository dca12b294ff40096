/*
 * Restart callback for sectionItem, replaying the stored flag, click action, number, color value
 * and changed bits in the order sectionItem takes them.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

public final class SectionLambda implements kotlin.jvm.functions.Function2 {
    public final boolean flag;
    public final kotlin.jvm.functions.Function0 onClick;
    public final int number;
    public final long colorValue;
    /**
     * Bit 0 is ORed in and the result run through updateChangedFlags on every restart, so the
     * replayed call is not skipped.
     */
    public final int changed;

    public SectionLambda(boolean z, kotlin.jvm.functions.Function0 action, int i, long j, int i2) {
        this.flag = z;
        this.onClick = action;
        this.number = i;
        this.colorValue = j;
        this.changed = i2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        ReefComposablesKt.sectionItem(this.flag, this.onClick, this.number, this.colorValue, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return kotlin.Unit.INSTANCE;
    }
}
