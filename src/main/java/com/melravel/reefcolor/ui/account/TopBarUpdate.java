/*
 * Calls TopBar again with the title, back callback, enabled flag and two colors captured from its
 * previous call, so Compose can restart just the top bar. The second invocation argument is read
 * and ignored.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

public final class TopBarUpdate implements Function2 {
    public final String title;
    public final Function0 onBack;
    public final boolean enabled;
    public final long color1;
    public final long color2;
    public final int changed;

    public TopBarUpdate(String str, Function0 action, boolean z, long j, long j2, int i) {
        this.title = str;
        this.onBack = action;
        this.enabled = z;
        this.color1 = j;
        this.color2 = j2;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj2).intValue();
        // The saved flags get the force bit, so the restart is not skipped. The trailing 0 is
        // passed every time, whatever state was captured.
        AccountUIComponentsKt.TopBar(this.title, this.onBack, this.enabled, this.color1, this.color2, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), 0);
        return Unit.INSTANCE;
    }
}
