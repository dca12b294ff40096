/*
 * Click listener that moves a NewbieGuideView on to its next step. Both kind branches call
 * showNextStep, so kind does not change behavior, and the clicked view is never read.
 */
package com.melravel.reefcolor.ui;

import android.view.View;

public final class NewbieGuideClickListener implements View.OnClickListener {
    public final int kind;
    public final NewbieGuideView view;

    public NewbieGuideClickListener(NewbieGuideView newbieGuideView, int kind) {
        this.kind = kind;
        this.view = newbieGuideView;
    }

    public final void onClick(View clickedView) {
        int kind = this.kind;
        NewbieGuideView newbieGuideView = this.view;
        switch (kind) {
            case 0:
                newbieGuideView.showNextStep();
                return;
            default:
                newbieGuideView.showNextStep();
                return;
        }
    }
}
