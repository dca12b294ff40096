/*
 * Composable lambda that renders shutterSoundTypeRow from its stored group, content callback and
 * saved changed bits; the generic invoke unboxes Compose's arguments and forwards them.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class PanelContentLambda implements Function2 {
    public final int group;
    public final Function0 content;
    public final int flags;

    public PanelContentLambda(int group, int flags, Function0 content) {
        this.group = group;
        this.content = content;
        this.flags = flags;
    }

    public final Object invoke(Object composer, Object changed) {
        // changed must be an Integer or the cast fails.
        invoke((Composer) composer, ((Integer) changed).intValue());
        return Unit.INSTANCE;
    }

    /**
     * The incoming changedFlags are ignored; only the stored flags reach the row.
     */
    public final void invoke(Composer composer, int changedFlags) {
        // group is the shown sound type, passed first. flags | 1 forces the restarted call to run.
        MineComponentsKt.shutterSoundTypeRow(this.group, this.content, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
    }
}
