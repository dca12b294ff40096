package popup.drag;

import android.bluetooth.BluetoothDevice;

import com.realsil.sdk.dfu.model.OtaDeviceInfo;

/**
 * Told when the OTA device connects or disconnects.
 */
public interface ConnectionListener {
    void onConnectionChanged(BluetoothDevice remoteDevice, OtaDeviceInfo deviceInfo, boolean connected);
}
