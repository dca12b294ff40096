/*
 * Builds fixed setting descriptions for the settings UI: a one-section config for choosing the
 * shutter sound, and the list of functions a device dial can be set to. Labels are passed as
 * resource ids, and each option carries a numeric value and a string name.
 */
package com.melravel.reefcolor.ui;

import kotlin.collections.CollectionsKt;
import com.melravel.reefcolor.model.entity.DeviceIdentity;
import com.melravel.reefcolor.model.entity.SettingConfigParam;
import app.device.DeviceDisplayConfig;
import app.device.DeviceRegistry;

import java.util.ArrayList;

public abstract class SettingsFactory {
    public static SettingsConfig createSettingsConfig(SettingConfigParam param, boolean flag) {
        String deviceAddress = param.getDeviceAddress();
        // A null address becomes the empty string, so SettingsConfig is never given null here.
        if (deviceAddress == null) {
            deviceAddress = "";
        }
        // If these options reach RadioOptionSelectAction, their values 0, 1 and 2 are the indices
        // it reads from its soundIds array.
        return new SettingsConfig(2131952265, null, CollectionsKt.listOf(new SettingSection(0, null, CollectionsKt.listOf(new ConfigItem.RadioGroup("shutter_sound_type", CollectionsKt.listOf(new RadioOptionRes[]{new RadioOptionRes(2131952263, 0, "fnc"), new RadioOptionRes(2131952262, 1, "c90d"), new RadioOptionRes(2131952264, 2, "hassx")}), 0, "shutter_sound", param)))), deviceAddress, flag);
    }

    public static ArrayList<RadioOptionRes> createDialOptions(DeviceIdentity deviceIdentity) {
        DeviceDisplayConfig deviceDisplayConfig;
        deviceDisplayConfig = DeviceRegistry.getStyle(deviceIdentity);
        ArrayList arrayList = new ArrayList();
        // When the zoom entry comes first, positions and values differ: exposure_adjust sits at
        // index 1 but keeps value 0, so callers must match on value, not index.
        if (deviceDisplayConfig.prependZoomDialOption) {
            // Value 6 is the one that RadioOptionSelectAction turns into zoom mode 1.
            arrayList.add(new RadioOptionRes(2131952382, 6, "zoom"));
        }
        arrayList.addAll(CollectionsKt.mutableListOf(new RadioOptionRes[]{new RadioOptionRes(2131951839, 0, "exposure_adjust"), new RadioOptionRes(2131952278, 1, "filter_switch"), new RadioOptionRes(2131951660, 2, "filter_intensity"), new RadioOptionRes(2131952280, 3, "switch_shooting_mode"), new RadioOptionRes(2131951661, 4, "adjust_iso"), new RadioOptionRes(2131951662, 5, "adjust_shutter_speed")}));
        // The list holds 6 entries, or 7 when the zoom option is added first.
        return arrayList;
    }
}
