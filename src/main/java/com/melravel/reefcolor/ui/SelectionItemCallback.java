package com.melravel.reefcolor.ui;

import functions.ItemCallback;
import functions.ItemClickAction;
import lang.UnitValue;

/**
 * Binds one SelectionItem to the callback so a no-argument click hands over that item.
 */
public final class SelectionItemCallback implements ItemClickAction {
    public final ItemCallback callback;
    public final SelectionItem item;

    public SelectionItemCallback(ItemCallback callback, SelectionItem item) {
        this.callback = callback;
        this.item = item;
    }

    @Override // functions.ItemClickAction
    public final Object invoke() {
        // Always returns Unit; whatever the callback returns is dropped.
        this.callback.invoke(this.item);
        return UnitValue.INSTANCE;
    }
}
