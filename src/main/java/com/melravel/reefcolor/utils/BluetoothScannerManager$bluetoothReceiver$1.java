/*
 * Receives system Bluetooth broadcasts for the enclosing BluetoothScannerManager and turns them
 * into updates of its state and calls to its callback fields. A broadcast is acted on only after
 * three checks: the context is not null, both scan and connect permissions are granted, and the
 * device is a remote or an OTA device. Discovery start and finish toggle bleScanEnabled. Found
 * devices are deduplicated by address into discoveredDevices before a remote or OTA callback
 * fires. Connect, disconnect and bond changes forward the device to a callback field.
 */
package com.melravel.reefcolor.utils;

import app.device.BluetoothScannerManager;
import app.device.DeviceRegistry;
import app.device.MediaImageUtils;
import app.logging.Logger2;
import app.logging.RenderRegistry;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.melravel.reefcolor.model.entity.DeviceIdentity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.Map;

/**
 * 蓝牙广播接收器，处理扫描开始/完成、设备发现、连接、断开和配对状态变化
 */
public final class BluetoothScannerManager$bluetoothReceiver$1 extends BroadcastReceiver {
    /**
     * Reference to the owning scanner; every state change and callback in onReceive goes through
     * it, so the receiver keeps no state of its own.
     */
    public final BluetoothScannerManager this$0;

    public BluetoothScannerManager$bluetoothReceiver$1(BluetoothScannerManager $receiver) {
        this.this$0 = $receiver;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        boolean hasBluetoothPermissions;
        String action;
        String deviceName;
        if (context == null) {
            return;
        }
        BluetoothScannerManager bluetoothScannerManager = this.this$0;
        // A result of 0 means granted, so both BLUETOOTH_SCAN and BLUETOOTH_CONNECT must be held;
        // if either is missing, the broadcast is logged and dropped before any device name is
        // read.
        hasBluetoothPermissions = ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_SCAN") == 0
                && ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == 0;
        if (!hasBluetoothPermissions) {
            MediaImageUtils.logErrorWithTag("BluetoothScannerManager", "缺少蓝牙权限，无法处理广播");
            return;
        }
        if (intent != null) {
            action = intent.getAction();
        } else {
            action = null;
        }
        String action2 = action;
        // The device extra is absent on adapter-level actions such as discovery start and finish,
        // so device and deviceName stay null for those.
        BluetoothDevice device = intent != null ? (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE") : null;
        if (device != null) {
            deviceName = device.getName();
        } else {
            deviceName = null;
        }
        DeviceIdentity deviceIdentity = DeviceIdentity.Companion.from(device);
        // This filter runs before the action switch, so it applies to every action that carries a
        // device. Adapter discovery broadcasts carry no device extra and pass through.
        if (device != null && !DeviceRegistry.isAnyRemote(deviceIdentity) && !DeviceRegistry.isOtaDevice(deviceIdentity)) {
            MediaImageUtils.logDebugWithTag("BluetoothScannerManager", "onReceive, skip not target device " + deviceName);
            return;
        }
        if (action2 != null) {
            switch (action2) {
                case "android.bluetooth.device.action.FOUND": {
                    if (device == null) {
                        break;
                    }
                    String name = device.getName();
                    String address = device.getAddress();
                    int type = device.getType();
                    Logger2 logger = RenderRegistry.helper;
                    logger.setTag("BluetoothScannerManager");
                    String typeLabel;
                    // Maps the Android device type codes to labels for the log only: 0 unknown, 1
                    // classic, 2 LE, 3 dual, anything else OTHER; a dual-mode device is logged as
                    // DUAL(3) and carries on.
                    switch (type) {
                        case 0:
                            typeLabel = "UNKNOWN(" + type + ")";
                            break;
                        case 1:
                            typeLabel = "CLASSIC(" + type + ")";
                            break;
                        case 2:
                            typeLabel = "LE(" + type + ")";
                            break;
                        case 3:
                            typeLabel = "DUAL(" + type + ")";
                            break;
                        default:
                            typeLabel = "OTHER(" + type + ")";
                            break;
                    }
                    logger.info("经典蓝牙发现设备: " + name + " (" + address + "), type=" + typeLabel);
                    // 经典扫描不处理仅支持 LE 的设备
                    if (type == 2) {
                        logger.setTag("BluetoothScannerManager");
                        logger.info("经典蓝牙发现跳过 LE only 设备: " + name + " (" + address + ")");
                        return;
                    }
                    Map discoveredDevices = bluetoothScannerManager.discoveredDevices;
                    // Deduplicates by address: repeated FOUND broadcasts for the same device stop
                    // here, so the callbacks fire once per address for as long as that address
                    // stays in the map.
                    if (discoveredDevices.containsKey(address)) {
                        break;
                    }
                    DeviceIdentity foundIdentity = new DeviceIdentity(device);
                    discoveredDevices.put(address, device);
                    logger.setTag("BluetoothScannerManager");
                    logger.info("发现设备: " + name + " (" + address + ")");
                    // The remote check runs first and both of its paths leave the switch, so a
                    // device that matches both remote and OTA is handed only to onDeviceFound,
                    // together with its identity, and never to onTargetFound.
                    if (DeviceRegistry.isAnyRemote(foundIdentity)) {
                        logger.setTag("BluetoothScannerManager");
                        logger.info("发现目标NORVIK设备: " + name);
                        Function2<BluetoothDevice, DeviceIdentity, Unit> onTargetDeviceFound = bluetoothScannerManager.onDeviceFound;
                        // A null callback leaves the device recorded in discoveredDevices with no
                        // notification.
                        if (onTargetDeviceFound != null) {
                            onTargetDeviceFound.invoke(device, foundIdentity);
                            return;
                        }
                        break;
                    }
                    if (DeviceRegistry.isOtaDevice(foundIdentity)) {
                        logger.setTag("BluetoothScannerManager");
                        logger.info("发现目标OTA设备: " + name);
                        Function1<BluetoothDevice, Unit> onOtaDeviceFound = bluetoothScannerManager.onTargetFound;
                        if (onOtaDeviceFound != null) {
                            onOtaDeviceFound.invoke(device);
                            return;
                        }
                    }
                    break;
                }
                case "android.bluetooth.device.action.ACL_DISCONNECTED": {
                    if (device == null) {
                        break;
                    }
                    // getName may throw SecurityException; the catch keeps a logging failure from
                    // blocking the callback below, which still receives the device.
                    try {
                        MediaImageUtils.logDebugWithTag("BluetoothScannerManager", "设备断开连接: " + device.getName());
                    } catch (SecurityException e) {
                        MediaImageUtils.logErrorWithTag("BluetoothScannerManager", "无法获取设备名称: " + e.getMessage());
                    }
                    // The disconnected device goes to the callback held in onDiscoveryChanged.
                    Function1<BluetoothDevice, Unit> onDeviceDisconnected = bluetoothScannerManager.onDiscoveryChanged;
                    if (onDeviceDisconnected != null) {
                        onDeviceDisconnected.invoke(device);
                    }
                    break;
                }
                case "android.bluetooth.adapter.action.DISCOVERY_FINISHED":
                    MediaImageUtils.logDebugWithTag("BluetoothScannerManager", "蓝牙设备扫描完成");
                    // Cleared when the adapter reports that discovery is over, so bleScanEnabled
                    // follows the system discovery state that DISCOVERY_STARTED sets to true.
                    bluetoothScannerManager.bleScanEnabled = false;
                    break;
                case "android.bluetooth.device.action.BOND_STATE_CHANGED": {
                    if (device == null) {
                        break;
                    }
                    try {
                        MediaImageUtils.logDebugWithTag("BluetoothScannerManager", "设备配对状态变化: " + device.getName());
                    } catch (SecurityException e) {
                        MediaImageUtils.logErrorWithTag("BluetoothScannerManager", "无法获取设备名称: " + e.getMessage());
                    }
                    // Bond-state changes are forwarded through onDisconnected; only the device is
                    // passed, not the bond-state extras from the intent.
                    Function1<BluetoothDevice, Unit> onBondStateChanged = bluetoothScannerManager.onDisconnected;
                    if (onBondStateChanged != null) {
                        onBondStateChanged.invoke(device);
                    }
                    break;
                }
                case "android.bluetooth.adapter.action.DISCOVERY_STARTED":
                    MediaImageUtils.logDebugWithTag("BluetoothScannerManager", "开始扫描蓝牙设备");
                    bluetoothScannerManager.bleScanEnabled = true;
                    // Returns rather than breaks, which has the same effect since nothing follows
                    // the switch.
                    return;
                case "android.bluetooth.device.action.ACL_CONNECTED": {
                    if (device == null) {
                        break;
                    }
                    try {
                        String name = device.getName();
                        Logger2 logger = RenderRegistry.helper;
                        logger.setTag("BluetoothScannerManager");
                        logger.info("设备连接成功: " + name);
                    } catch (SecurityException e) {
                        Logger2 logger = RenderRegistry.helper;
                        logger.setTag("BluetoothScannerManager");
                        logger.error("无法获取设备名称: " + e.getMessage());
                    }
                    // The connected device goes to the callback held in onBondChanged; a null
                    // callback means only the log line is written.
                    Function1<BluetoothDevice, Unit> onDeviceConnected = bluetoothScannerManager.onBondChanged;
                    if (onDeviceConnected != null) {
                        onDeviceConnected.invoke(device);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
