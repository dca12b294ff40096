/*
 * Restart block for SelectionListScreen. It holds the screen's arguments and changed flags so
 * that, when Compose recomposes that scope, it calls the screen again with the same title, items,
 * subtitle and callbacks.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class SelectionListRecomposeLambda implements Function2 {
    public final String title;
    public final Object items;
    public final String subtitle;
    public final Function0 onSelect;
    public final Function1 onAction;
    /**
     * The changed mask from the original call, reused on every restart.
     */
    public final int changedFlags;

    public SelectionListRecomposeLambda(String title, List items, String subtitle, Function0 onSelect, Function1 onAction, int changedFlags) {
        this.title = title;
        this.items = items;
        this.subtitle = subtitle;
        this.onSelect = onSelect;
        this.onAction = onAction;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        Function1 itemCallback = this.onAction;
        // ORs 1 into the saved mask and passes the result through updateChangedFlags rather than
        // forwarding the mask unchanged.
        int $changed = this.changedFlags | 1;
        // Cast back from Object; the constructor only accepts a List.
        List items = (List) this.items;
        SelectionScreens.SelectionListScreen(this.title, items, this.subtitle, this.onSelect, itemCallback, composer, RecomposeScopeImplKt.updateChangedFlags($changed));
        return Unit.INSTANCE;
    }
}
