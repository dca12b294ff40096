/*
 * Deferred step of the OTA state machine, chosen by its event number. Event 0 restarts scanning, 2
 * opens the GATT connection, 3 starts the MTU exchange, and 5 starts service discovery with event
 * 4 as its watchdog. Event 1 marks a command complete, 6 fails the attempt, and any other number
 * resends the last firmware chunk. Results come back through the GATT and scan callbacks into
 * WsotaLib.handleEvent.
 */
package ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.util.Log;

import app.core.Dispatcher;

import java.util.ArrayList;
import java.util.Arrays;

public final class OtaStateAction extends OtaTask {
    public final int event;

    public OtaStateAction(int event) {
        this.event = event;
    }

    @Override
    public final void run() {
        BluetoothLeScanner bluetoothLeScanner;
        switch (this.event) {
            case 0: {
                OtaState otaState = WsotaLib.state;
                otaState.step = 1;
                otaState.packetIndex = 0;
                // The dispatcher wraps the current device info and marks the reconnection, which
                // OtaState.fail and connectSuccess then report as OTA mode set.
                otaState.dispatcher = new Dispatcher(otaState.deviceInfo, 8);
                WsotaLib.bluetoothAdapter = ((BluetoothManager) otaState.context.getSystemService("bluetooth")).getAdapter();
                ArrayList<ScanFilter> arrayList = new ArrayList<>();
                arrayList.add(new ScanFilter.Builder().setDeviceAddress("FB:DF:ED:AC:34:56").build());
                arrayList.add(new ScanFilter.Builder().setDeviceAddress(WsotaLib.deviceAddress).build());
                arrayList.add(new ScanFilter.Builder().setDeviceAddress(otaState.device.getAddress()).build());
                // Scan mode 0 is SCAN_MODE_LOW_POWER and callback type 1 is
                // CALLBACK_TYPE_ALL_MATCHES. Stopping first keeps a scan that is already running
                // from being started twice on the same callback.
                ScanSettings build = new ScanSettings.Builder().setScanMode(0).setCallbackType(1).build();
                System.out.println("过滤设备：FB:DF:ED:AC:34:56 、 " + otaState.device.getAddress() + " 、 " + WsotaLib.deviceAddress);
                bluetoothLeScanner = WsotaLib.bluetoothAdapter.getBluetoothLeScanner();
                bluetoothLeScanner.stopScan(WsotaLib.scanCallback);
                WsotaLib.bluetoothAdapter.getBluetoothLeScanner().startScan(arrayList, build, WsotaLib.scanCallback);
                break;
            }
            case 1:
                WsotaLib.state.pendingTask = null;
                WsotaLib.handleEvent("cmd_complete");
                break;
            case 2: {
                OtaState otaState = WsotaLib.state;
                DeviceInfo2 deviceInfo = new DeviceInfo2();
                otaState.deviceInfo = deviceInfo;
                deviceInfo.address = otaState.device.getAddress();
                otaState.deviceInfo.name = otaState.device.getName();
                otaState.step = 3;
                // Connects directly (autoConnect false) over the LE transport (2). A null client
                // fails at once; otherwise the GATT callback reports the outcome.
                BluetoothGatt gatt = otaState.device.connectGatt(otaState.context, false, WsotaLib.gattCallback, 2);
                otaState.gatt = gatt;
                if (gatt == null) {
                    otaState.fail(-1, WsotaLib.getString(2131952331));
                    break;
                }
                break;
            }
            case 3:
                // 23 bytes is the default BLE ATT MTU and is used as the starting value.
                WsotaLib.handleEvent("mtu_exchange", 23);
                break;
            case 4:
                // Watchdog counting: serviceRetries goes 0 to 1 and 1 to 2 with a disconnect each
                // time. The third expiry takes it from 2 to 3, resets it to 0 and fails.
                WsotaLib.serviceRetries++;
                if (WsotaLib.serviceRetries < 3) {
                    WsotaLib.disconnectGatt();
                    break;
                } else {
                    WsotaLib.serviceRetries = 0;
                    WsotaLib.state.fail(-1, WsotaLib.getString(2131952260));
                    break;
                }
            case 5:
                Log.d("WSOTA_Lib", "启动服务发现：");
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Locks only this action object, so it serializes runs of this same instance but
                // not of other actions.
                synchronized (this) {
                    OtaState otaState = WsotaLib.state;
                    if (otaState.gatt == null) {
                        otaState.disconnectWithError("升级错误，正在重新升级");
                    } else {
                        // Replaces any pending timeout with an 8 second watchdog that runs event
                        // 4, before discovery starts, so that the services found cancel it.
                        WsotaLib.cancelTimeout(otaState.pendingTask);
                        OtaStateAction otaTask = new OtaStateAction(4);
                        WsotaLib.scheduleTimeout(8000, otaTask);
                        otaState.pendingTask = otaTask;
                        otaState.gatt.discoverServices();
                    }
                }
                break;
            case 6:
                WsotaLib.state.fail(-1, WsotaLib.getString(2131952375));
                break;
            default: {
                OtaState otaState = WsotaLib.state;
                byte[] buffer = otaState.firmware;
                int offset = otaState.offset;
                // Resends the last chunk: the chunkSize bytes that end at offset.
                WsotaLib.writeData(0, Arrays.copyOfRange(buffer, offset - otaState.chunkSize, offset));
                break;
            }
        }
    }
}
