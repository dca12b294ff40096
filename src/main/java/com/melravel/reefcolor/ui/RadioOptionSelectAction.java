/*
 * Handles a tap on one option of a radio-group setting: it may play a click sound, stores the
 * chosen value in the Compose state and in MmkvHolder.mmkvStore, reports the setting to analytics,
 * and then sends a dial zoom mode or a flash-light mode to the connected device when the item key
 * calls for it. Every input is captured at construction, and invoke reads those inputs again on
 * each tap. Failures in the device calls are caught and logged.
 */
package com.melravel.reefcolor.ui;

import android.content.Context;
import android.media.SoundPool;

import androidx.compose.runtime.MutableState;

import com.melravel.reefcolor.utils.GlobalDeviceConnectionManager;
import com.melravel.reefcolor.utils.analytics.TaiCameraAnalytics;

import kotlin.Unit;
import app.device.DeviceRegistry;
import app.device.MmkvHolder;
import kotlin.jvm.functions.Function0;
import app.logging.Logger2;
import app.logging.RenderRegistry;
import kotlin.text.StringsKt;

import java.util.List;

public final class RadioOptionSelectAction implements Function0 {
    /**
     * Compose state that holds the selected option value; writing to it recomposes whatever reads
     * it.
     */
    public final MutableState<Integer> $selectedState$delegate;
    public final Context $context;
    public final RadioOptionRes $option;
    public final ConfigItem.RadioGroup $radioItem;
    /**
     * Sound ids indexed by option value; an entry of zero or below means that option has no sound.
     */
    public final int[] $soundIds;
    public final SoundPool $soundPool;
    public final boolean $soundEnabled;

    public RadioOptionSelectAction(boolean soundEnabled, SoundPool soundPool, RadioOptionRes radioOptionRes, int[] soundIds, ConfigItem.RadioGroup radioGroup, Context context, MutableState<Integer> mutableState) {
        this.$soundEnabled = soundEnabled;
        this.$soundPool = soundPool;
        this.$option = radioOptionRes;
        this.$soundIds = soundIds;
        this.$radioItem = radioGroup;
        this.$context = context;
        this.$selectedState$delegate = mutableState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // No sound plays when sound is disabled or no SoundPool exists. An out-of-range value also
        // plays nothing instead of throwing; for example, value 5 with three ids.
        if (this.$soundEnabled && this.$soundPool != null) {
            boolean z = true;
            int i = this.$option.value;
            int[] soundIds = this.$soundIds;
            if (i >= 0 && i < soundIds.length) {
                int i2 = soundIds[i];
                if (i2 <= 0) {
                    z = false;
                }
                if (z) {
                    // Plays at full volume on both channels, with priority 0, no loop and normal
                    // rate.
                    this.$soundPool.play(i2, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            }
        }
        // The state and storage are written before the analytics check, so they are kept even if
        // that check throws below.
        this.$selectedState$delegate.setValue(Integer.valueOf(this.$option.value));
        MmkvHolder.mmkvStore.putInt(this.$radioItem.key, this.$option.value);
        TaiCameraAnalytics taiCameraAnalytics = TaiCameraAnalytics.instance;
        if (taiCameraAnalytics == null) {
            // If the analytics instance is missing, invoke stops here and neither device command
            // below is sent.
            throw new IllegalStateException("TaiCameraAnalytics has not been initialized. Make sure Hilt is properly configured.");
        }
        taiCameraAnalytics.trackDeviceSetting(this.$radioItem.analyticName, this.$radioItem.settingConfigParam);
        String key = this.$radioItem.key;
        // A case-sensitive prefix test; only dial settings on a device that isSurgeGrip accepts
        // get a zoom-mode command.
        boolean dialFunction = StringsKt.startsWith(key, "dial_function_", false);
        GlobalDeviceConnectionManager.Companion provider = GlobalDeviceConnectionManager.Companion;
        if (dialFunction) {
            List list = DeviceRegistry.advertisingHandlers;
            if (DeviceRegistry.isSurgeGrip(this.$radioItem.settingConfigParam.getDeviceIdentity())) {
                try {
                    GlobalDeviceConnectionManager connectionManager = provider.getInstance(this.$context);
                    String deviceAddress = this.$radioItem.settingConfigParam.getDeviceAddress();
                    // A null or empty address skips the command without logging, unlike the flash
                    // branch, which logs a warning.
                    if (deviceAddress != null && deviceAddress.length() != 0) {
                        // Only dial value 6, the zoom entry that SettingsFactory.createDialOptions
                        // can add, maps to 1; every other value, for example 3, sends 0.
                        int i3 = this.$option.value == 6 ? 1 : 0;
                        connectionManager.setZoomModeForDevice(i3, deviceAddress);
                        Logger2 logger2 = RenderRegistry.helper;
                        logger2.tag("RadioGroupSettingItem");
                        logger2.debug("设置CMD_ZOOM_MODE focusMode=" + i3 + " dialMode=" + this.$option.value + " address=" + deviceAddress);
                    }
                } catch (Exception e) {
                    Logger2 logger22 = RenderRegistry.helper;
                    logger22.tag("RadioGroupSettingItem");
                    logger22.error(e, "设置CMD_ZOOM_MODE失败");
                }
            }
        }
        // This check is independent of the dial branch: any key that contains this text anywhere
        // sends the raw option value as the flash mode.
        if (StringsKt.contains(this.$radioItem.key, "flash_light_mode", false)) {
            try {
                GlobalDeviceConnectionManager connectionManager2 = provider.getInstance(this.$context);
                String deviceAddress2 = this.$radioItem.settingConfigParam.getDeviceAddress();
                if (deviceAddress2 != null && deviceAddress2.length() != 0) {
                    connectionManager2.setFlashLightModeForDevice(this.$option.value, deviceAddress2);
                    Logger2 logger24 = RenderRegistry.helper;
                    logger24.tag("RadioGroupSettingItem");
                    logger24.debug("设置闪光灯模式: " + this.$option.value + ", address=" + deviceAddress2);
                } else {
                    Logger2 logger23 = RenderRegistry.helper;
                    logger23.tag("RadioGroupSettingItem");
                    logger23.warn("设置闪光灯模式失败: deviceAddress为空");
                }
            } catch (Exception e2) {
                Logger2 logger25 = RenderRegistry.helper;
                logger25.tag("RadioGroupSettingItem");
                logger25.error(e2, "设置闪光灯模式失败");
            }
        }
        // Returned only to satisfy Function0; callers get no useful result.
        return Unit.INSTANCE;
    }
}
