package com.melravel.reefcolor.ui.account;

import N2.o_2;
import d3.a_2;

public final class FinishActivityAction implements a_2
{
    public final int mode;

    public final DeleteAccountActivity activity;

    public FinishActivityAction(DeleteAccountActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Both modes call finish, so the mode value never changes the outcome.
        switch(mode) {
            case 0:
                this.activity.finish();
                break;

            default:
                this.activity.finish();
        }
        return o_2.a;
    }
}
