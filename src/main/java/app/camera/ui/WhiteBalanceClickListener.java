/*
 * Dispatches clicks in the camera parameter panel by mode. Preset modes write the colour
 * temperature to the controller first, then move the slider with its callback suppressed, then
 * refresh the preset buttons and reduction icon. Reset either hands off to resetCurrentParameter
 * or resets all four settings on the controller and then returns the visible wheel or slider to
 * the selected parameter's default.
 */
package app.camera.ui;

import android.view.View;

import com.melravel.reefcolor.MainActivityCallbacks2;

import logging.LogTree;
import logging.Logger;

/**
 * Click listener for the camera parameter panel: colour temperature presets,
 * parameter buttons, panel buttons and reset.
 */
public final class WhiteBalanceClickListener implements View.OnClickListener {
    /**
     * Mode 0 applies the 5600 preset, 1 to 4 open parameter controls, 5 and 6 open manual focus, 7
     * resets, and any other value applies the 3200 preset.
     */
    public final int mode;
    /**
     * Supplies the parameter controller, binding and UI listener that every mode uses.
     */
    public final CameraParameterUIHelper controller;

    public WhiteBalanceClickListener(CameraParameterUIHelper helper, int mode) {
        this.mode = mode;
        this.controller = helper;
    }

    @Override
    public final void onClick(View view) {
        CameraParameterUIHelper helper = this.controller;
        switch (this.mode) {
            case 0:
                // The value is stored on the controller directly, since the slider update below
                // runs with its callback suppressed.
                helper.getParameterController().setColorTemperature(5600);
                // The slider is updated without notifying the helper's own listener
                helper.setSuppressColorTempSliderCallback(true);
                try {
                    helper.getBinding().colorTemperatureSlider.setValueSilently(5600.0F);
                } finally {
                    helper.setSuppressColorTempSliderCallback(false);
                }
                helper.updateColorTempButtons();
                helper.updateReductionIcon();
                return;
            case 1:
                // Modes 1 to 4 only call the helper's matching enter method and touch nothing
                // else.
                this.controller.enterExposureCompensation();
                return;
            case 2:
                this.controller.enterColorTemperature();
                return;
            case 3:
                this.controller.enterShutterSpeed();
                return;
            case 4:
                this.controller.enterIso();
                return;
            // Modes 5 and 6 behave the same; with no listener attached the click is ignored.
            case 5: {
                CameraUiCallback callback = helper.getUiUpdateListener();
                if (callback != null) {
                    callback.onManualFocusClicked();
                }
                return;
            }
            case 6: {
                CameraUiCallback callback = helper.getUiUpdateListener();
                if (callback != null) {
                    callback.onManualFocusClicked();
                }
                return;
            }
            case 7: {
                CameraUiCallback callback = helper.getUiUpdateListener();
                // The listener is cast to MainActivityCallbacks2 to reach the activity that logs
                // the reset click.
                if (callback != null) {
                    ((MainActivityCallbacks2) callback).getActivity().logButtonClick("reset_button");
                }
                // Inside an open parameter only that parameter is reset; the others are left as they are.
                if (helper.isInParameterMode()) {
                    helper.resetCurrentParameter();
                } else {
                    // The two log lines are written in the order of helper and then controller.
                    LogTree logTree = Logger.tree;
                    logTree.log("CameraParameterUIHelper: resetAllParameters");
                    CameraParameterController parameterController = helper.getParameterController();
                    logTree.log("CameraParameterController: resetAllParameters");
                    // Exposure, white balance, shutter and ISO are reset in that order, and the UI
                    // is refreshed only after all four.
                    parameterController.resetExposureCompensation();
                    parameterController.resetWhiteBalance();
                    parameterController.resetShutterSpeed();
                    parameterController.resetIso();
                    helper.updateColorTempButtons();
                    // Selects the already current parameter again, running the helper's selection
                    // logic with the reset values.
                    helper.setCurrentParameter(helper.getCurrentParameter());
                    helper.updateReductionIcon();
                    // Put the visible control back to the default of the selected parameter
                    switch (helper.getCurrentParameter()) {
                        case 0:
                            // The values 50, 100 and 5000 equal the fallbacks WheelSetupRunnable
                            // shows for an unset shutter, ISO and colour temperature; a current
                            // parameter outside 0 to 4 leaves the control as it is.
                            helper.setWheelValue(0.0F);
                            break;
                        case 1:
                            helper.setSuppressColorTempSliderCallback(true);
                            try {
                                helper.getBinding().colorTemperatureSlider.setValueSilently(5000.0F);
                            } finally {
                                helper.setSuppressColorTempSliderCallback(false);
                            }
                            break;
                        case 2:
                            helper.setWheelValue(50.0F);
                            break;
                        case 3:
                            helper.setWheelValue(100.0F);
                            break;
                        case 4:
                            helper.setWheelValue(0.0F);
                            break;
                    }
                }
                return;
            }
            default:
                // Any mode outside 0 to 7 is the 3200 preset and follows the same steps, in the
                // same order, as the 5600 preset.
                helper.getParameterController().setColorTemperature(3200);
                helper.setSuppressColorTempSliderCallback(true);
                try {
                    helper.getBinding().colorTemperatureSlider.setValueSilently(3200.0F);
                } finally {
                    helper.setSuppressColorTempSliderCallback(false);
                }
                helper.updateColorTempButtons();
                helper.updateReductionIcon();
        }
    }
}
