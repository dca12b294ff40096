/*
 * A no-argument callback that finishes the captured DeleteAccountActivity and returns Unit. Mode
 * only chooses a branch: mode 0 and every other mode both call finish, so instances built with
 * either mode behave the same.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FinishActivityAction implements Function0
{
    public final int mode;

    public final DeleteAccountActivity activity;

    public FinishActivityAction(DeleteAccountActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch(mode) {
            case 0:
                this.activity.finish();
                break;

            default:
                this.activity.finish();
        }
        return Unit.INSTANCE;
    }
}
