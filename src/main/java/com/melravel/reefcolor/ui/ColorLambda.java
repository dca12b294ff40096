/*
 * Restart callback that re-calls colorSwatch with the color, click action, selection state and
 * changed bits captured when the composable first ran.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

public final class ColorLambda implements kotlin.jvm.functions.Function2 {
    public final long color;
    public final kotlin.jvm.functions.Function0 onClick;
    public final boolean selected;
    /**
     * Changed bits from the original call; invoke ORs in 1 and passes them through
     * updateChangedFlags so the restarted swatch recomposes rather than skipping.
     */
    public final int changed;

    public ColorLambda(long j, kotlin.jvm.functions.Function0 action, boolean z, int i) {
        this.color = j;
        this.onClick = action;
        this.selected = z;
        this.changed = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        ReefComposablesKt.colorSwatch(this.color, this.onClick, this.selected, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return kotlin.Unit.INSTANCE;
    }
}
