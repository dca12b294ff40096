/*
 * Timeout action for a DeviceOtaManager; its type chooses between ending a scan and disconnecting.
 */
package app.device;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import com.melravel.reefcolor.utils.DeviceOtaManager;

public final class ScanTimeoutTask implements Runnable {
    public final int type;
    public final DeviceOtaManager manager;

    public ScanTimeoutTask(DeviceOtaManager manager, int type) {
        this.type = type;
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Type 0 stops a scan that is still running; any other type disconnects.
        switch (this.type) {
            case 0: {
                final DeviceOtaManager manager = this.manager;
                if (manager.getScanning()) {
                    // Discovery is cancelled on the adapter before stopScan runs; if no scan is
                    // active, nothing happens.
                    manager.getBluetoothAdapter().cancelDiscovery();
                    Log.d("DeviceOtaManager", "\u626b\u63cf\u8d85\u65f6\uff0c\u5f3a\u5236\u7ed3\u675f");
                    manager.stopScan();
                }
                break;
            }
            default: {
                this.manager.disconnect();
                break;
            }
        }
    }
}
