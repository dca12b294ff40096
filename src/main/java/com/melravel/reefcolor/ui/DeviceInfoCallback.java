/*
 * Routes one argument to a DeviceInfoModel operation chosen by variant: loading the app version as
 * a suspend step, or handling a Bluetooth device being connected, disconnected, found for OTA or
 * changing bond state. Each instance binds one model and one variant, so the same model can back
 * several callbacks, one per event.
 */
package com.melravel.reefcolor.ui;

import android.bluetooth.BluetoothDevice;

/**
 * Variant 0 expects the continuation of DeviceInfoModel's app version request. Variants 1 to 3
 * and every other value expect a BluetoothDevice; a wrong type throws ClassCastException.
 */
public final class DeviceInfoCallback implements kotlin.jvm.functions.Function1 {
    public final int variant;
    public final DeviceInfoModel model;

    public DeviceInfoCallback(DeviceInfoModel deviceInfoModel, int i) {
        this.variant = i;
        this.model = deviceInfoModel;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.variant;
        DeviceInfoModel deviceInfoModel = this.model;
        switch (i) {
            case 0:
                // The handler's result is returned directly, so the callback's value is whatever
                // the model call yields.
                return LoadAppVersionKt.loadAppVersion(deviceInfoModel, (kotlin.coroutines.Continuation) obj);
            case 1:
                return DeviceInfoModel.handleDeviceConnected(deviceInfoModel, (BluetoothDevice) obj);
            case 2:
                return DeviceInfoModel.handleDeviceDisconnected(deviceInfoModel, (BluetoothDevice) obj);
            case 3:
                return DeviceInfoModel.handleOtaDeviceFound(deviceInfoModel, (BluetoothDevice) obj);
            default:
                return DeviceInfoModel.handleBondStateChanged(deviceInfoModel, (BluetoothDevice) obj);
        }
    }
}
