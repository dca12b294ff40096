/*
 * Completes the rescan started by OtaStateAction event 0. A result from one of the three watched
 * addresses is parsed for the device's version block. The versions and work mode are then written
 * into WsotaLib.state.deviceInfo, scanning stops, and "user_connect" is raised with the context
 * and device. Results from other addresses are only logged.
 */
package ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

public final class OtaScanCallback extends ScanCallback {
    public OtaScanCallback() {
    }

    @Override
    public final void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        System.out.println("onScanFailed : 0x" + Integer.toHexString(errorCode));
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult scanResult) {
        super.onScanResult(callbackType, scanResult);
        BluetoothDevice device = scanResult.getDevice();
        byte[] scanRecord = scanResult.getScanRecord().getBytes();
        System.out.println(device.getName() + "   " + device.getAddress());
        // Matches the same three addresses the scan filters use. WsotaLib.state.device must be
        // non-null here.
        if (device.getAddress().equals("FB:DF:ED:AC:34:56") || device.getAddress().equals(WsotaLib.deviceAddress) || device.getAddress().equals(WsotaLib.state.device.getAddress())) {
            OtaState previous = WsotaLib.state;
            // The previous device and info are copied to WsotaLib fields before the state's device
            // is replaced below.
            WsotaLib.deviceInfo = previous.deviceInfo;
            WsotaLib.device = previous.device;
            device.getAddress();
            device.getName();
            int workMode = -1;
            int offset = 0;
            int stackVer = -1;
            int appVer = -1;
            // Walk the advertising structures (length, type, data) until the version block is found
            while (true) {
                // Each structure starts with a length byte that counts the type byte plus the
                // data. Example: length 11 at offset 0 puts the type at 1 and the data at 2..11
                // (dataLength 10), so the next structure starts at 12.
                int typeOffset = offset + 1;
                int length = WsotaLib.readUInt8(offset, scanRecord);
                // Stops at a zero length or at a length that runs past the end of the record.
                if (length <= scanRecord.length - typeOffset && length != 0) {
                    offset = typeOffset + 1;
                    int type = WsotaLib.readUInt8(typeOffset, scanRecord);
                    int dataLength = length - 1;
                    // A type 255 structure with at least 10 data bytes and these marker values is
                    // read as a type 239 block after skipping its first two data bytes. The second
                    // marker is the second data byte of the structure.
                    if (type == 255 && dataLength >= 10 && WsotaLib.readUInt8(offset, scanRecord) == 250 && WsotaLib.readUInt8(offset + 1, scanRecord) == 192) {
                        offset += 2;
                        type = 239;
                    }
                    // Reads three 16-bit values at the data start: app version, stack version and
                    // work mode. For a prefixed block, dataLength still counts the two skipped
                    // bytes. Without any such block all three values stay -1.
                    if (type == 239 && dataLength >= 8) {
                        appVer = WsotaLib.readUInt16(offset, scanRecord);
                        stackVer = WsotaLib.readUInt16(offset + 2, scanRecord);
                        workMode = WsotaLib.readUInt16(offset + 4, scanRecord);
                        System.out.println("deviceInfo.appVer=" + appVer + ",deviceInfo.stackVer=" + stackVer + ",deviceInfo.workMode=" + workMode);
                        System.out.println("包大小=" + scanRecord.length + "   ");
                        for (byte b : scanRecord) {
                            System.out.print(b + "  ");
                        }
                        System.out.println();
                        break;
                    }
                    offset += dataLength;
                } else {
                    break;
                }
            }
            OtaState otaState = WsotaLib.state;
            DeviceInfo2 deviceInfo = otaState.deviceInfo;
            // RSSI is not taken from the scan result and is reset to -1.
            deviceInfo.rssi = -1;
            deviceInfo.workMode = workMode;
            deviceInfo.appVer = appVer;
            deviceInfo.stackVer = stackVer;
            otaState.device = device;
            // Stopping the scan first keeps later matching results from raising "user_connect"
            // again.
            WsotaLib.bluetoothAdapter.getBluetoothLeScanner().stopScan(WsotaLib.scanCallback);
            WsotaLib.handleEvent("user_connect", new Object[]{otaState.context, otaState.device});
        }
    }
}
