/*
 * Logs a button press on a filter intensity panel, with one listener class serving three buttons
 * chosen by the action code. Each branch only reads the panel and writes a log line, and none of
 * them changes the panel's values.
 */
package app.callbacks2;

import android.view.View;

import app.logging.RenderRegistry;
import com.melravel.reefcolor.ui.components.FilterIntensityPanel;

public final class IntensityButtonListener implements View.OnClickListener {
    public final int action;
    public final FilterIntensityPanel panel;

    public IntensityButtonListener(FilterIntensityPanel panel, int action) {
        this.action = action;
        this.panel = panel;
    }

    /**
     * Action 0 and any value other than 1 log the current intensity. Action 1 logs
     * initialIntensity instead, so the log shows the value being reverted to.
     */
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                int i = FilterIntensityPanel.stability;
                RenderRegistry.logger.log("Action button clicked, saving current intensity: " + this.panel.intensity);
                break;
            case 1:
                int j = FilterIntensityPanel.stability;
                RenderRegistry.logger.log("Cancel button clicked, reverting to original intensity: " + this.panel.initialIntensity);
                break;
            default:
                int k = FilterIntensityPanel.stability;
                RenderRegistry.logger.log("Confirm button clicked, saving current intensity: " + this.panel.intensity);
                break;
        }
    }
}
