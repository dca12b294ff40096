/*
 * A no-argument callback that passes the opposite of a captured boolean to a one-argument
 * callback; for example, a captured true sends false.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;

public final class NegateBooleanAction implements kotlin.jvm.functions.Function0 {
    public final kotlin.jvm.functions.Function1 callback;
    /**
     * Fixed at construction, so flipping a newer value needs a new instance.
     */
    public final boolean value;

    public NegateBooleanAction(kotlin.jvm.functions.Function1 valueCallback, boolean value) {
        this.callback = valueCallback;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        kotlin.jvm.functions.Function1 valueCallback = callback;
        valueCallback.invoke(!value);
        return unit;
    }
}
