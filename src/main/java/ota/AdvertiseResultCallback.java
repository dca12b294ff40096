/*
 * Handles the outcome of starting BLE advertising. On success, when a listener is registered, it
 * posts a kind 0 ResultMessageTask to the handler thread. On failure it either restarts
 * advertising or reports the error code to the UI callback.
 */
package ota;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;

import app.core.Dispatcher;

public final class AdvertiseResultCallback extends AdvertiseCallback {
    public AdvertiseResultCallback() {
    }

    @Override
    public final void onStartFailure(int errorCode) {
        // Code 3 is ADVERTISE_FAILED_ALREADY_STARTED: the still-registered advertisement is
        // stopped and its callback cleared before startAdvertising runs again.
        if (errorCode == 3) {
            if (WsotaLib.advertiseCallback != null) {
                WsotaLib.advertiser.stopAdvertising(WsotaLib.advertiseCallback);
                WsotaLib.advertiseCallback = null;
            }
            WsotaLib.startAdvertising();
            return;
        }
        WsotaLib.uiCallback.reportUpdateFail(errorCode, WsotaLib.getString(2131951848) + "：" + errorCode);
    }

    @Override
    public final void onStartSuccess(AdvertiseSettings advertiseSettings) {
        Dispatcher dispatcher = WsotaLib.uiCallback;
        if (WsotaLib.listener != null) {
            ((OtaHandler) dispatcher.getTarget()).sendMessage(new ResultMessageTask(dispatcher, 0).message);
        }
    }
}
