/*
 * A single Function1 class whose variant number selects which setting change it applies. Each
 * variant casts the incoming value to its expected type and writes it into the captured Compose
 * state; variants 1 and 2 also persist the value or forward it. A value of the wrong type for the
 * variant throws ClassCastException.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.runtime.MutableState;

import app.camera2.CameraSettings;
import kotlin.Unit;
import app.device.MmkvHolder;
import kotlin.jvm.functions.Function1;

public final class SettingChangeHandler implements Function1 {
    public final int variant;
    /**
     * Receives the new value in every variant, whatever its type.
     */
    public final MutableState $locationRecordingEnabled$delegate;

    public SettingChangeHandler(CameraSettings cameraSettings, MutableState mutableState, int i) {
        this.variant = i;
        this.$locationRecordingEnabled$delegate = mutableState;
    }

    public SettingChangeHandler(MutableState mutableState, int i) {
        this.variant = i;
        this.$locationRecordingEnabled$delegate = mutableState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                float floatValue = ((Float) obj).floatValue();
                this.$locationRecordingEnabled$delegate.setValue(Float.valueOf(floatValue));
                return Unit.INSTANCE;
            case 1:
                boolean shutterSoundEnabled = ((Boolean) obj).booleanValue();
                this.$locationRecordingEnabled$delegate.setValue(Boolean.valueOf(shutterSoundEnabled));
                // Persisted under this fixed key in addition to the UI state.
                MmkvHolder.mmkvStore.encode("shutter_sound_enabled", shutterSoundEnabled);
                return Unit.INSTANCE;
            case 2:
                boolean locationEnabled = ((Boolean) obj).booleanValue();
                this.$locationRecordingEnabled$delegate.setValue(Boolean.valueOf(locationEnabled));
                // Forwarded to CameraSettings in addition to the UI state.
                CameraSettings.setLocationRecordingEnabled(locationEnabled);
                return Unit.INSTANCE;
            case 3:
                int intValue = ((Integer) obj).intValue();
                this.$locationRecordingEnabled$delegate.setValue(Integer.valueOf(intValue));
                return Unit.INSTANCE;
            // Any variant other than 0 to 3 behaves like variant 3.
            default:
                int intValue2 = ((Integer) obj).intValue();
                this.$locationRecordingEnabled$delegate.setValue(Integer.valueOf(intValue2));
                return Unit.INSTANCE;
        }
    }
}
