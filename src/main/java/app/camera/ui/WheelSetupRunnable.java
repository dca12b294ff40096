/*
 * Puts the shared parameter control into the state for one parameter, chosen by mode: 0 loads
 * shutter marks, 1 moves the colour temperature slider, 2 loads ISO marks, and any other value
 * gives a fixed exposure range. Each wheel branch sets the marks or range first, then the current
 * value with a fallback for an unset setting, then a value formatter built from ParameterCallback.
 */
package app.camera.ui;

import com.melravel.reefcolor.databinding.ActivityMainBinding;

import java.util.ArrayList;

/**
 * Sets up the wheel or the colour temperature slider for the selected parameter.
 */
public final class WheelSetupRunnable implements Runnable {
    /**
     * 0 is shutter, 1 colour temperature, 2 ISO, and any other value exposure compensation, as
     * handled in run.
     */
    public final int mode;
    public final CameraParameterUIHelper controller;

    public WheelSetupRunnable(CameraParameterUIHelper helper, int mode) {
        this.mode = mode;
        this.controller = helper;
    }

    @Override
    public final void run() {
        CameraParameterUIHelper helper = this.controller;
        switch (this.mode) {
            case 0: {
                ArrayList marks = helper.getParameterController().getShutterMarks();
                ActivityMainBinding binding = helper.getBinding();
                binding.horizontalWheelView.setCustomMarks(marks);
                int shutter = helper.getParameterController().getCameraSettings().shutterDenominator;
                // A stored denominator of 0 counts as unset, so the wheel shows 50; a stored 250
                // is shown as 250.
                helper.setWheelValue(shutter == 0 ? 50 : shutter);
                // ParameterCallback kind 2 is used for shutter values here, kind 1 for ISO and
                // kind 4 for exposure below.
                binding.horizontalWheelView.setValueFormatter((kotlin.jvm.functions.Function1) new ParameterCallback(helper, 2));
                return;
            }
            case 1: {
                int colorTemperature = helper.getParameterController().getCameraSettings().whiteBalance;
                // A white balance of 0 falls back to 5000 on the slider.
                float value = colorTemperature == 0 ? 5000 : colorTemperature;
                // The flag is cleared in finally, so an exception from the slider cannot leave its
                // callbacks suppressed.
                helper.setSuppressColorTempSliderCallback(true);
                try {
                    helper.getBinding().colorTemperatureSlider.setValueSilently(value);
                } finally {
                    helper.setSuppressColorTempSliderCallback(false);
                }
                return;
            }
            case 2: {
                ArrayList marks = helper.getParameterController().getIsoMarks();
                ActivityMainBinding binding = helper.getBinding();
                binding.horizontalWheelView.setCustomMarks(marks);
                int iso = helper.getParameterController().getCameraSettings().iso;
                helper.setWheelValue(iso == 0 ? 100 : iso);
                binding.horizontalWheelView.setValueFormatter((kotlin.jvm.functions.Function1) new ParameterCallback(helper, 1));
                return;
            }
            default: {
                ActivityMainBinding binding = helper.getBinding();
                // Exposure uses a continuous range from -3 to 3 in 0.1 steps instead of custom
                // marks, and starts at the controller's normalized exposure.
                binding.horizontalWheelView.setRange(-3.0F, 3.0F, 0.1F, 1.0F);
                helper.setWheelValue(helper.getParameterController().getNormalizedExposure());
                binding.horizontalWheelView.setValueFormatter((kotlin.jvm.functions.Function1) new ParameterCallback(helper, 4));
            }
        }
    }
}
