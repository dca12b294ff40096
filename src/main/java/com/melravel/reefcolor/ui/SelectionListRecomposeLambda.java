package com.melravel.reefcolor.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;

import functions.ItemCallback;
import functions.ItemClickAction;
import functions.SuspendAction;
import lang.UnitValue;

/**
 * Restarts SelectionListScreen with the same arguments when its recompose scope is invalidated.
 */
public final class SelectionListRecomposeLambda implements SuspendAction {
    public final String title;
    public final Object items;
    public final String subtitle;
    public final ItemClickAction onSelect;
    public final ItemCallback onAction;
    public final int changedFlags;

    public SelectionListRecomposeLambda(String title, List items, String subtitle, ItemClickAction onSelect, ItemCallback onAction, int changedFlags) {
        this.title = title;
        this.items = items;
        this.subtitle = subtitle;
        this.onSelect = onSelect;
        this.onAction = onAction;
        this.changedFlags = changedFlags;
    }

    @Override // functions.SuspendAction
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ItemCallback itemCallback = this.onAction;
        // Setting the low bit forces the restarted call to recompose rather than skip.
        int $changed = this.changedFlags | 1;
        List items = (List) this.items;
        // The flags are passed through updateChangedFlags before reuse, as the restart contract
        // requires.
        SelectionScreens.SelectionListScreen(this.title, items, this.subtitle, this.onSelect, itemCallback, composer, RecomposeScopeImplKt.updateChangedFlags($changed));
        return UnitValue.INSTANCE;
    }
}
