/*
 * Zero-argument wrapper that passes one fixed SelectionItem to a one-argument callback and returns
 * Unit. This lets the selection of one item be passed around as a no-argument action.
 */
package com.melravel.reefcolor.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class SelectionItemCallback implements Function0 {
    public final Function1 callback;
    public final SelectionItem item;

    public SelectionItemCallback(Function1 callback, SelectionItem item) {
        this.callback = callback;
        this.item = item;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        this.callback.invoke(this.item);
        return Unit.INSTANCE;
    }
}
