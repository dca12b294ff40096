// Stand-in for the Realtek DFU SDK (com.realsil.sdk, a vendor jar served nowhere): the adapter that
// runs an update on a Realtek device. The SDK's own link to the device is not rebuilt: the adapter
// reaches the accessory stand-in (stubs.ble.BleAccessory) at the device's address, reads its
// version when connecting and gives it the image's version after a good update. Its reports come
// on the main looper: the connection with the device's info, the progress of an update in steps
// up to 100, and an error for a device out of range or an image without the RCFW header.
package com.realsil.sdk.dfu.utils;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.ble.BleAccessory;

public class DfuAdapter {
    public static final int ERROR_NO_DEVICE = 1, ERROR_INVALID_IMAGE = 2;

    /** What the adapter reports. */
    public interface Callback {
        void onConnectionChanged(BluetoothDevice device, OtaDeviceInfo info, boolean connected);

        void onProgressChanged(int percent);

        void onError(int errorCode, String message);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Callback callback;
    private BluetoothDevice device;
    private volatile boolean aborted;

    public DfuAdapter(Callback callback) {
        this.callback = callback;
    }

    public void connectDevice(BluetoothDevice target) {
        BleAccessory accessory = BleAccessory.find(target.getAddress());
        if (accessory == null) {
            main.post(() -> callback.onError(ERROR_NO_DEVICE, "device not found"));
            return;
        }
        device = target;
        // The version as major.minor.patch, one byte each.
        String[] v = accessory.firmwareVersion().split("\\.");
        OtaDeviceInfo info = new OtaDeviceInfo();
        info.patchExtImageVersion = Integer.parseInt(v[0]) << 16 | Integer.parseInt(v[1]) << 8;
        main.post(() -> callback.onConnectionChanged(target, info, true));
    }

    /** Starts updating the connected device with the image at filePath; false when none is connected. */
    public boolean startOtaProcedure(DfuConfig config, String filePath) {
        BleAccessory accessory = device == null ? null : BleAccessory.find(device.getAddress());
        if (accessory == null) return false;
        aborted = false;
        new Thread(() -> {
            String header;
            try {
                byte[] image = Files.readAllBytes(Paths.get(filePath));
                header = new String(image, 0, Math.min(64, image.length), StandardCharsets.US_ASCII).split("\n")[0];
            } catch (IOException e) {
                header = "";
            }
            if (!header.startsWith("RCFW ")) {
                main.post(() -> callback.onError(ERROR_INVALID_IMAGE, "invalid image"));
                return;
            }
            String[] version = header.substring(header.lastIndexOf(' ') + 1).split("\\.");
            for (int percent = 10; percent <= 100; percent += 10) {
                if (aborted) return;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
                if (percent == 100) accessory.setFirmwareVersion(version[0] + "." + version[1]);
                int reported = percent;
                main.post(() -> callback.onProgressChanged(reported));
            }
        }, "DfuAdapter").start();
        return true;
    }

    public void abort() {
        aborted = true;
    }

    public void disconnect() {
        BluetoothDevice connected = device;
        device = null;
        if (connected != null) main.post(() -> callback.onConnectionChanged(connected, null, false));
    }

    public void close() {
        aborted = true;
        device = null;
    }
}
