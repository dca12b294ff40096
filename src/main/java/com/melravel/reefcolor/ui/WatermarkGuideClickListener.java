/*
 * A click listener bound to a WatermarkGuideView, with a variant number fixed at construction that
 * onClick switches on.
 */
package com.melravel.reefcolor.ui;

import android.view.View;

public final class WatermarkGuideClickListener implements View.OnClickListener {
    /**
     * Selects the branch that onClick takes: 0 has its own case, and every other value shares the
     * default.
     */
    public final int variant;
    public final WatermarkGuideView guideView;

    public WatermarkGuideClickListener(WatermarkGuideView watermarkGuideView, int i) {
        this.variant = i;
        this.guideView = watermarkGuideView;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Neither click variant performs an action on the guide view.
        switch (this.variant) {
            case 0:
                int i = WatermarkGuideView.$stable;
                return;
            default:
                int i2 = WatermarkGuideView.$stable;
                return;
        }
    }
}
