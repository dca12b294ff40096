/*
 * Common contract for firmware-update back ends: load an image, connect, start, abort, disconnect
 * and release, with events going to a set OtaCallback.
 */
package app.ota2;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * OTA控制器
 */
public interface OtaController {
    String parseFirmware(byte[] firmwareData);

    String connect(Context context, BluetoothDevice bluetoothDevice);

    String startUpdate();

    void abort();

    void disconnect();

    String getStatusText(Context context, DeviceInfo2 deviceInfo2);

    void release();

    void setCallback(OtaCallback otaCallback);
}
