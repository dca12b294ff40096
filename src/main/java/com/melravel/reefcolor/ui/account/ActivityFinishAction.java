/*
 * A no-argument callback that closes the RegisterActivity it holds and returns Unit. The caseIndex
 * given at construction picks a branch, but case 0 and every other value both just call finish().
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;

public final class ActivityFinishAction implements kotlin.jvm.functions.Function0 {
    /**
     * Selects the branch in invoke(). The callers shown in this package pass 0 or 1.
     */
    public final int caseIndex;
    public final RegisterActivity activity;

    public ActivityFinishAction(RegisterActivity registerActivity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = registerActivity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        RegisterActivity registerActivity = this.activity;
        switch (caseIndex) {
            case 0:
                int defaultId = RegisterActivity.$stable;
                registerActivity.finish();
                return unit;
            default:
                int defaultId2 = RegisterActivity.$stable;
                registerActivity.finish();
                return unit;
        }
    }
}
