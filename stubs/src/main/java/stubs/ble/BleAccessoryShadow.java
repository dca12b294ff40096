// Part of the BLE accessory stand-in (see BleAccessory): Robolectric's ShadowBluetoothDevice with
// bonding played by the installed accessory. createBond() on an installed accessory bonds and links
// it (ACTION_BOND_STATE_CHANGED, ACTION_ACL_CONNECTED), removeBond() unpairs it; other devices
// behave as ShadowBluetoothDevice does. Registered for every test in src/test/resources/
// robolectric.properties; its resetter forgets the installed accessories after each test.
package stubs.ble;

import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class BleAccessoryShadow extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice real;

    @Implementation
    @Override
    protected boolean createBond() {
        BleAccessory accessory = BleAccessory.find(real.getAddress());
        return accessory == null ? super.createBond() : accessory.pair();
    }

    @Implementation
    @Override
    protected boolean removeBond() {
        BleAccessory accessory = BleAccessory.find(real.getAddress());
        return accessory == null ? super.removeBond() : accessory.unpair();
    }

    @Resetter
    public static void reset() {
        ShadowBluetoothDevice.reset();
        BleAccessory.installed.clear();
    }
}
