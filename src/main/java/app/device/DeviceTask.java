/*
 * Runnable that delivers the outcome of pairing a Bluetooth device. Variant 0 reports success to
 * the owner's onPaired, and every other variant logs a failure and sets the owning model's connect
 * state to -1.
 */
package app.device;

import android.bluetooth.BluetoothDevice;

import app.logging.Logger2;
import app.logging.RenderRegistry;

import com.melravel.reefcolor.ui.DeviceInfoModel;
import com.melravel.reefcolor.ui.OtaCallbacks;

public final class DeviceTask implements Runnable {
    public final int variant;
    public final OtaCallbacks owner;
    public final BluetoothDevice device;

    public DeviceTask(OtaCallbacks otaCallbacks, BluetoothDevice bluetoothDevice, int variant) {
        this.variant = variant;
        this.owner = otaCallbacks;
        this.device = bluetoothDevice;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                this.owner.onPaired(this.device);
                break;
            // Any variant other than 0 counts as failed or canceled pairing. getOwner() must
            // return a DeviceInfoModel, or the cast throws.
            default: {
                Logger2 logger = RenderRegistry.helper;
                logger.tag("DeviceInfoModel");
                logger.debug("onPairingFailed " + this.device + " Pairing failed or canceled");
                ((DeviceInfoModel) this.owner.getOwner()).getConnectState().setValue(-1);
                break;
            }
        }
    }
}
