/*
 * Resets brightness through LightSettingsPopup.resetBrightness when a label is clicked, passing
 * the label, slider and popup captured at construction.
 */
package app.callbacks2;

import android.view.View;

import com.melravel.reefcolor.camera.ui.ColorTemperatureSlider;
import com.melravel.reefcolor.ui.components.LightSettingsPopup;

public final class LightLabelClickListener implements View.OnClickListener {
    public final String label;
    public final ColorTemperatureSlider slider;
    public final LightSettingsPopup popup;

    public LightLabelClickListener(String label, ColorTemperatureSlider slider, LightSettingsPopup popup) {
        this.label = label;
        this.slider = slider;
        this.popup = popup;
    }

    /**
     * The clicked view is ignored, so every click repeats the same call with the same three
     * captured values.
     */
    public final void onClick(View view) {
        LightSettingsPopup.resetBrightness(this.label, this.slider, this.popup);
    }
}
