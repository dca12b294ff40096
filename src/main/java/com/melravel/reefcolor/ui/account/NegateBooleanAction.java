package com.melravel.reefcolor.ui.account;

import N2.o_2;

/**
 * Sends the inverse of the value captured at construction. Every call on one instance sends the
 * same result, so it toggles only when rebuilt with the current value.
 */
public final class NegateBooleanAction implements d3.a_2 {
    public final d3.c callback;
    public final boolean value;

    public NegateBooleanAction(d3.c valueCallback, boolean value) {
        this.callback = valueCallback;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        o_2 unit = o_2.a;
        d3.c valueCallback = callback;
        valueCallback.invoke(!value);
        return unit;
    }
}
