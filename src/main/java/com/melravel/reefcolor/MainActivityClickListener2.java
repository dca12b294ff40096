/*
 * One click-listener class serves several MainActivity buttons, chosen by kind. Kind 0 toggles
 * live photo, and kinds 1 and 2 switch to video or photo capture. Kind 3 opens settings for nearby
 * lights, and any other kind handles the parameter-panel or settings button. All the state read
 * and written lives on the activity passed in.
 */
package com.melravel.reefcolor;

import android.bluetooth.BluetoothDevice;
import android.view.View;

import app.device.DeviceRegistry;
import app.device.MmkvHolder;
import H2.OnlineLightDeviceRegistry;
import app.camera.ui.CameraParameterUIHelper;
import com.melravel.reefcolor.model.entity.DeviceIdentity;
import com.melravel.reefcolor.ui.components.LightSettingsPopup;
import com.melravel.reefcolor.ui.components.LightTypeSelectionPopup;
import kotlin.text.StringsKt;

import java.util.ArrayList;

public final class MainActivityClickListener2 implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainActivityClickListener2(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                // Every condition must hold: the experiment flag is on, the mode is PHOTO, no
                // capture or recording is in progress, and the device supports live photo.
                // Otherwise the click does nothing.
                if (ExperimentFlagsKt.isEnabled() && activity.captureMode == MainActivity.CaptureMode.PHOTO && !activity.isCapturing && !activity.isRecording && activity.supportsLivePhoto()) {
                    // Flips livePhotoEnabled in place and keeps the new value. The value is then
                    // written to MMKV under "live_photo_home_toggle_enabled", so the choice
                    // persists.
                    boolean enabled = activity.livePhotoEnabled ^= true;
                    MmkvHolder.mmkv.encode("live_photo_home_toggle_enabled", enabled);
                    // The button and mode indicators are refreshed before start or stop is called,
                    // so they already reflect the new state.
                    activity.updateLivePhotoButton();
                    activity.updateModeIndicators();
                    if (activity.livePhotoEnabled) {
                        activity.startLivePhoto();
                    } else {
                        activity.stopLivePhoto();
                    }
                }
                break;
            case 1:
                // Unlike case 2, no capture or recording check is made here before switching to
                // video.
                activity.switchCaptureMode(MainActivity.CaptureMode.VIDEO);
                break;
            case 2:
                // Photo mode is entered only when neither a capture nor a recording is in
                // progress; otherwise the click is ignored.
                if (!activity.isCapturing && !activity.isRecording) {
                    activity.switchCaptureMode(MainActivity.CaptureMode.PHOTO);
                    break;
                }
                break;
            case 3:
                // nearbyLightDevices is treated as an Iterable of BluetoothDevice, so any other
                // element type throws ClassCastException at the cast below.
                Iterable<?> devices = (Iterable<?>) activity.nearbyLightDevices;
                ArrayList<BluetoothDevice> auraLights = new ArrayList<>();
                for (Object obj : devices) {
                    BluetoothDevice device = (BluetoothDevice) obj;
                    // Keeps devices that are flashlights or aura lights, so the list holds both
                    // kinds; a fresh DeviceIdentity is built for each check.
                    if (DeviceRegistry.isFlashlight(new DeviceIdentity(device)) || DeviceRegistry.isAuraLight(new DeviceIdentity(device))) {
                        auraLights.add(device);
                    }
                }

                // An empty filtered list makes the click do nothing.
                if (!auraLights.isEmpty()) {
                    if (auraLights.size() == 1) {
                        // A single matching device opens its panel directly
                        BluetoothDevice device = kotlin.collections.CollectionsKt.first(auraLights);
                        DeviceIdentity identity = new DeviceIdentity(device);
                        if (DeviceRegistry.isFlashlight(identity)) {
                            String address = device.getAddress();
                            OnlineLightDeviceRegistry registry = activity.lightDeviceRegistry;
                            // A null or blank address leaves registry.lastDeviceId as it was, but
                            // the popup is still opened with that address.
                            if (address != null && !StringsKt.isBlank(address)) {
                                registry.lastDeviceId = address;
                            }
                            activity.closePanels();
                            LightSettingsPopup popup = new LightSettingsPopup(
                                    activity,
                                    address,
                                    (kotlin.jvm.functions.Function0) new MainActionLambda(activity, 8)
                            );
                            activity.showPopup(popup);
                        } else if (DeviceRegistry.isAuraLight(identity)) {
                            activity.openAuraLightSettings(device.getAddress(), true);
                        }
                    } else {
                        // Several matching devices -> let the user pick the light type
                        ArrayList groups = MainActivity.groupLightDevices(auraLights);
                        LightTypeSelectionPopup typePopup = new LightTypeSelectionPopup(
                                activity,
                                groups,
                                new MainActivityCallback(activity, 15)
                        );
                        activity.showPopup(typePopup);
                    }
                }
                break;
            default:
                // Close the camera parameter panel when it is open, otherwise run the normal action
                CameraParameterUIHelper helper = activity.getParameterUiHelper();
                // A null helper counts as not in parameter mode, so the settings panel opens.
                if (helper == null || !helper.isInParameterMode()) {
                    MainActivity.openSettingsPanel(activity);
                } else {
                    helper.closeParameterPanel();
                }
                break;
        }
    }
}
