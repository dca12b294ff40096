/*
 * Routes a click to one of three static handlers on LightSettingsPopup2, choosing by the integer
 * given at construction and passing along the popup instance.
 */
package app.callbacks2;

import android.view.View;

import com.melravel.reefcolor.ui.components.LightSettingsPopup2;

public final class LightSettingsClickListener2 implements android.view.View.OnClickListener {
    public final int action;
    public final LightSettingsPopup2 popup2;

    public LightSettingsClickListener2(LightSettingsPopup2 popup2, int opt) {
        this.action = opt;
        this.popup2 = popup2;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.action;
        LightSettingsPopup2 l = this.popup2;
        // Mode 1 goes to onMultiControlClick. Every value other than 0 and 1, not only 2, falls
        // through to the focus-mode handler.
        switch (mode) {
            case 0:
                //power
                LightSettingsPopup2.onPowerClick(l);
                break;
            case 1:
                LightSettingsPopup2.onMultiControlClick(l);
                break;
            default:
                LightSettingsPopup2.onFocusModeClick(l);
                break;
        }
    }
}
