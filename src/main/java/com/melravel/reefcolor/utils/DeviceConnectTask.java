/*
 * Starts a GATT connection to one device for RemoteControlManager and replaces its command sender
 * with a newly configured DeviceProtocolManager. It does nothing while the manager reports
 * isReconnecting. Otherwise it records the device, sets the manager as listener, picks the
 * protocol type, and clears the zoom state and the cached firmware parameters. connectGatt is
 * called last, so the callback sees a fully set-up protocol manager.
 */
package com.melravel.reefcolor.utils;

import app.device.DeviceRegistry;
import app.logging.Logger2;
import app.logging.RenderRegistry;

import android.bluetooth.BluetoothDevice;

import com.melravel.reefcolor.domain.manager.FirmwareParamManager;
import com.melravel.reefcolor.model.entity.DeviceIdentity;

import java.util.List;

/**
 * 连接设备并建立协议通信的任务
 */
public final class DeviceConnectTask implements Runnable {
    public final RemoteControlManager this$0;
    public final BluetoothDevice $device;

    public DeviceConnectTask(RemoteControlManager $receiver, BluetoothDevice $device) {
        this.this$0 = $receiver;
        this.$device = $device;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String it;
        // When isReconnecting is true, the task only logs a warning and leaves the current device
        // and sender untouched.
        if (this.this$0.isReconnecting()) {
            RenderRegistry.helper.warn("Already connected to a device, should disconnect first");
            return;
        }
        Logger2 logger2 = RenderRegistry.helper;
        logger2.setTag("RemoteControlManager");
        logger2.debug("Attempting to connect to norvik device for protocol communication: " + this.$device.getName());
        this.this$0.setConnectedDevice(this.$device);
        this.this$0.setCommandSender(new DeviceProtocolManager(this.this$0.getContext()));
        DeviceProtocolManager deviceProtocolManager = this.this$0.getCommandSender();
        DeviceProtocolManager deviceProtocolManager2 = deviceProtocolManager;
        deviceProtocolManager2.setListener(this.this$0);
        logger2.setTag("DeviceProtocolManager");
        logger2.info("连接设备进行协议通信: " + this.$device.getName());
        deviceProtocolManager2.setDeviceAddress(this.$device.getAddress());
        this.$device.getName();
        List advertisingHandlers = DeviceRegistry.advertisingHandlers;
        // Devices recognised as aura lights use the ZOOM_FILL_LIGHT protocol; every other device
        // falls back to LEGACY.
        deviceProtocolManager2.setProtocolType(DeviceRegistry.isAuraLight(new DeviceIdentity(this.$device)) ? DeviceProtocolManager.ProtocolType.ZOOM_FILL_LIGHT : DeviceProtocolManager.ProtocolType.LEGACY);
        deviceProtocolManager2.setZoomState(null);
        deviceProtocolManager2.setLastZoomStateData(null);
        FirmwareParamManager firmwareParamManager = deviceProtocolManager2.getFirmwareParamManager();
        // Evicts firmware parameters cached under this address, so values from an earlier session
        // with the same device are not reused; skipped when the param manager or the address is
        // null.
        if (firmwareParamManager != null && (it = deviceProtocolManager2.getDeviceAddress()) != null) {
            firmwareParamManager.evictParam(it);
        }
        // autoConnect false asks Android for a direct connection attempt instead of a background
        // wait.
        deviceProtocolManager2.setGatt(this.$device.connectGatt(this.this$0.getContext(), false, new DeviceProtocolGattCallback(deviceProtocolManager2)));
    }
}
