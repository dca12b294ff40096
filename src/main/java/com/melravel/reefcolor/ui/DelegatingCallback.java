package com.melravel.reefcolor.ui;

/**
 * Every variant runs action and returns the unit value; only the null handling differs.
 */
public final class DelegatingCallback implements d3.a_2 {
    public final int variant;
    public final d3.a_2 action;

    public DelegatingCallback(d3.a_2 action, int i) {
        this.variant = i;
        this.action = action;
    }

    @Override // d3.a_2
    public final Object invoke() {
        int i = this.variant;
        d3.a_2 action = this.action;
        // Variants 5 to 8 skip a null action. All other variants call it directly and throw
        // NullPointerException on null.
        switch (i) {
            case 0:
                action.invoke();
                return N2.o_2.a;
            case 1:
                action.invoke();
                return N2.o_2.a;
            case 2:
                action.invoke();
                return N2.o_2.a;
            case 3:
                action.invoke();
                return N2.o_2.a;
            case 4:
                action.invoke();
                return N2.o_2.a;
            case 5:
                if (action != null) {
                    action.invoke();
                }
                return N2.o_2.a;
            case 6:
                if (action != null) {
                    action.invoke();
                }
                return N2.o_2.a;
            case 7:
                if (action != null) {
                    action.invoke();
                }
                return N2.o_2.a;
            case 8:
                if (action != null) {
                    action.invoke();
                }
                return N2.o_2.a;
            case 9:
                action.invoke();
                return N2.o_2.a;
            case 10:
                action.invoke();
                return N2.o_2.a;
            case 11:
                action.invoke();
                return N2.o_2.a;
            case 12:
                action.invoke();
                return N2.o_2.a;
            case 13:
                action.invoke();
                return N2.o_2.a;
            case 14:
                action.invoke();
                return N2.o_2.a;
            case 15:
                action.invoke();
                return N2.o_2.a;
            case 16:
                action.invoke();
                return N2.o_2.a;
            default:
                action.invoke();
                return N2.o_2.a;
        }
    }
}
