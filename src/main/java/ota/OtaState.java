/*
 * Single mutable record behind WsotaLib.state that the GATT, scan and timer callbacks all read and
 * write. It holds the connection handles, state-machine step, pending timeout task, device info,
 * firmware transfer counters and completion hook. Its methods end a connection attempt. A non-null
 * dispatcher, set when OtaStateAction event 0 restarts scanning, marks the OTA-mode reconnection.
 * In that case fail and connectSuccess report OTA mode set rather than a plain connect result.
 */
package ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import app.core.Dispatcher;

public final class OtaState {
    public Context context;
    public int mtu;
    public boolean connected;

    // 状态机
    public int step;
    /**
     * The timeout task currently scheduled. OtaStateAction event 5 replaces it and event 1 clears
     * it.
     */
    public OtaTask pendingTask;
    public int pendingCount;

    public BluetoothDevice device;
    public Dispatcher dispatcher;
    public DeviceInfo2 deviceInfo;

    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic notifyCharacteristic;
    public BluetoothGattCharacteristic controlCharacteristic;
    public BluetoothGattCharacteristic dataCharacteristic;

    public int workMode;
    public boolean updating;
    public boolean pendingReboot;

    public FirmwareHeader feedback;
    public ImageInfo[] images;
    public ImageInfo image;

    public byte[] firmware;
    /**
     * End of the chunk last sent. A resend covers firmware[offset - chunkSize, offset): for
     * example, offset 400 with chunkSize 200 resends bytes 200 to 399.
     */
    public int offset;
    public int chunkSize;
    public int total;
    public int received;
    public int written;
    public int lastWritten;
    public int expectedNotify;
    public int pendingWindow;
    public int timeout;
    public long startTime;
    public OtaTask mtuTask;
    public Object pendingRequest;

    public int updateMode;
    public int rebootMode;
    public boolean rebootRetry;
    public boolean abortRequested;
    public boolean fission;

    public boolean printNextValue;
    public int packetIndex;
    public int retryCount;
    public int sendRetries;
    public OtaStateAction stateAction;
    /**
     * One-shot hook that fail and connectSuccess call, when it is set, instead of the UI callback.
     */
    public CallbackHolder callbackHolder;

    /**
     * After disconnecting, this resets the step to 1 and clears the start time and packet index.
     * It reads dispatcher from this object but writes everything else through WsotaLib.state.
     */
    public final void fail(int code, String message) {
        BluetoothGatt bluetoothGatt = WsotaLib.state.gatt;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
        WsotaLib.state.step = 1;
        WsotaLib.state.startTime = 0L;
        WsotaLib.state.packetIndex = 0;
        Dispatcher dispatcher = this.dispatcher;
        if (dispatcher != null) {
            WsotaLib.state.dispatcher = null;
            // Restores the device info from the dispatcher's target, with the saved work mode. The
            // dispatcher was just cleared, so the disconnectWithError call below posts the error
            // message instead of returning early.
            WsotaLib.state.deviceInfo = (DeviceInfo2) dispatcher.getTarget();
            WsotaLib.state.deviceInfo.workMode = WsotaLib.state.workMode;
            WsotaLib.state.deviceInfoUpdated();
            WsotaLib.state.disconnectWithError(message);
            CallbackHolder callbackHolder = WsotaLib.state.callbackHolder;
            if (callbackHolder != null) {
                callbackHolder.onOtaModeSetSuccess();
                return;
            } else {
                WsotaLib.uiCallback.reportOtaModeSetSuccess();
                return;
            }
        }
        // Without a dispatcher, the failure is reported as an ordinary connect failure with its
        // code.
        WsotaLib.uiCallback.reportConnectFail(code, message);

    }

    public final void deviceInfoUpdated() {
        Dispatcher dispatcher = WsotaLib.uiCallback;
        // The listener gets a snapshot, so later writes to deviceInfo do not change what it sees.
        DeviceInfo2 clone = deviceInfo.clone();
        if (WsotaLib.listener != null) {
            ((OtaHandler) dispatcher.getTarget()).sendMessage(new DeviceInfoMessageTask(dispatcher, clone, 1).message);
        }
        System.out.println("otaDeviceInfoUpdateCallback");
    }

    public final void disconnectWithError(String message) {
        BluetoothGatt bluetoothGatt = WsotaLib.state.gatt;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
        // During the reconnection flow the error is swallowed: the dispatcher is cleared and
        // nothing is posted.
        if (dispatcher != null) {
            WsotaLib.state.dispatcher = null;
            return;
        }
        Dispatcher dispatcher = WsotaLib.uiCallback;
        if (WsotaLib.listener != null) {
            ((OtaHandler) dispatcher.getTarget()).sendMessage(new ErrorMessageTask(dispatcher, message, 3, (byte) 0).message);
        }
    }

    public final void connectSuccess() {
        // In the reconnection flow this publishes the refreshed device info and reports OTA mode
        // set. Otherwise it posts the device info as a kind 0 connect result.
        if (dispatcher != null) {
            deviceInfo.clone();
            WsotaLib.state.dispatcher = null;
            WsotaLib.state.deviceInfoUpdated();
            CallbackHolder callbackHolder = WsotaLib.state.callbackHolder;
            if (callbackHolder != null) {
                callbackHolder.onOtaModeSetSuccess();
            } else {
                WsotaLib.uiCallback.reportOtaModeSetSuccess();
            }
        } else {
            Dispatcher dispatcher = WsotaLib.uiCallback;
            DeviceInfo2 clone = deviceInfo.clone();
            if (WsotaLib.listener != null) {
                ((OtaHandler) dispatcher.getTarget()).sendMessage(new DeviceInfoMessageTask(dispatcher, clone, 0).message);
            }
        }
        System.out.println("otaConnectSuccessCallback");
    }
}
