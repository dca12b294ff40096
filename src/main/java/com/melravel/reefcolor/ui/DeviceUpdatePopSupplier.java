/*
 * Lazy factory for the device update popup. Mode 0 binds the popup's inflated view into its view
 * binding, and any other mode builds an OTA controller for the popup's device. The controller is
 * built from the device's BluetoothDevice when one is known, and otherwise from its name and
 * address.
 */
package com.melravel.reefcolor.ui;

import android.bluetooth.BluetoothDevice;

import com.melravel.reefcolor.databinding.PopDeviceUpdateBinding;
import com.melravel.reefcolor.model.entity.DeviceIdentity;
import com.melravel.reefcolor.model.entity.DeviceInfo;

import kotlin.jvm.functions.Function0;

import app.ota2.DeviceOtaControllersKt;

public final class DeviceUpdatePopSupplier implements Function0 {
    public final int mode;
    public final DeviceUpdatePop pop;

    public DeviceUpdatePopSupplier(DeviceUpdatePop pop, int mode) {
        this.mode = mode;
        this.pop = pop;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        DeviceUpdatePop pop = this.pop;
        switch (this.mode) {
            case 0:
                return PopDeviceUpdateBinding.bind(pop.getPopupImplView());
            default: {
                DeviceInfo info = pop.getDeviceInfo();
                BluetoothDevice bluetoothDevice;
                DeviceIdentity identity;
                // The assignment inside the condition reads the BluetoothDevice only after info is
                // known to be non-null.
                if (info != null && (bluetoothDevice = info.getBluetoothDevice()) != null) {
                    identity = new DeviceIdentity(bluetoothDevice);
                } else {
                    DeviceIdentity.Companion companion = DeviceIdentity.Companion;
                    DeviceInfo currentInfo = pop.getDeviceInfo();
                    // With no DeviceInfo set, both the name and the address are passed as null.
                    identity = companion.fromNameAddress(currentInfo != null ? currentInfo.getName() : null,
                            currentInfo != null ? currentInfo.getAddress() : null);
                }
                // Uses the popup's context, which is passed along together with the identity.
                return DeviceOtaControllersKt.createDeviceOtaController(identity, pop.getContext());
            }
        }
    }
}
