/*
 * A Function0 that does one of two jobs on the watermark settings activity, picked by variant:
 * variant 0 builds a new WatermarkSettingsManager for the activity, and any other variant finishes
 * the activity. WatermarkSettingsContent creates variant 1 as its back action.
 */
package com.melravel.reefcolor.ui;

import android.app.Activity;

import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WatermarkActivityAction implements Function0 {
    public final int variant;
    public final WatermarkSettingsActivity activity;

    public WatermarkActivityAction(WatermarkSettingsActivity watermarkSettingsActivity, int i) {
        this.variant = i;
        this.activity = watermarkSettingsActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Activity watermarkSettingsActivity = this.activity;
        switch (this.variant) {
            case 0:
                int i = WatermarkSettingsActivity.$stable;
                // Each call creates a new manager; none is cached here.
                return new WatermarkSettingsManager(watermarkSettingsActivity);
            default:
                int i2 = WatermarkSettingsActivity.$stable;
                watermarkSettingsActivity.finish();
                return Unit.INSTANCE;
        }
    }
}
