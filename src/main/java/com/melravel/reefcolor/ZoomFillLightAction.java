/*
 * Function0 holding the two outcomes of the zoom fill-light multi-control guide. Both outcomes
 * mark the guide as seen and open the fill-light control with the stored label and flag. Kind 0
 * enables multi-control, and any other kind disables it.
 */
package com.melravel.reefcolor;

import kotlin.Unit;

public final class ZoomFillLightAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final MainActivity activity;
    public final String label;
    public final boolean enabled;

    public ZoomFillLightAction(MainActivity activity, String label, boolean enabled, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.label = label;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                // The guide is marked seen on either choice. The multi-control preference is
                // written before openFillLightControl is called.
                activity.getUserPreferences().markZoomFillLightMultiControlGuideSeen();
                activity.getUserPreferences().setZoomFillLightMultiControlEnabled(true);
                activity.openFillLightControl(this.label, this.enabled);
                return Unit.INSTANCE;
            default:
                // Same steps as kind 0 except that multi-control is stored as disabled.
                activity.getUserPreferences().markZoomFillLightMultiControlGuideSeen();
                activity.getUserPreferences().setZoomFillLightMultiControlEnabled(false);
                activity.openFillLightControl(this.label, this.enabled);
                return Unit.INSTANCE;
        }
    }
}
