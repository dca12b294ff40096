/*
 * Opens a GATT link to one device by address and keeps the adapter, manager, gatt handle, target
 * device, negotiated mtu and listeners in public fields that other code reads and sets. connect
 * needs bluetoothAdapter to be assigned first. The three setters only store their listener, and
 * notifyListener is assigned directly.
 */
package app.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.content.Context
import android.util.Log
import app.device.BleGattCallback
import app.ota2.OtaSessionHolder

/**
 * One GATT link for the OTA updater; BleGattCallback kind 2 reports its events back here.
 */
class BleConnection(@JvmField val context: Context) {
    @JvmField
    var bluetoothManager: BluetoothManager? = null

    @JvmField
    var bluetoothAdapter: BluetoothAdapter? = null

    @JvmField
    var bluetoothGatt: BluetoothGatt? = null

    @JvmField
    var targetDevice: BluetoothDevice? = null

    @JvmField
    var disconnected = false

    @JvmField
    var mtu = 0

    @JvmField
    var connectListener: Any? = null

    @JvmField
    var connectionListener: Any? = null

    @JvmField
    var servicesListener: Any? = null

    @JvmField
    var notifyListener: OtaSessionHolder? = null

    fun setOnConnectListener(listener: Any?) {
        connectListener = listener
    }

    fun setOnDisconnectListener(listener: Any?) {
        connectionListener = listener
    }

    fun setOnServiceDiscoverListener(listener: Any?) {
        servicesListener = listener
    }

    /**
     * True means the connection request was issued, not that the link is up; the outcome arrives
     * later through the callback. getRemoteDevice throws IllegalArgumentException for a malformed
     * address.
     */
    fun connect(address: String?): Boolean {
        val adapter = bluetoothAdapter
        if (adapter == null || address == null) {
            Log.w("g", "BluetoothAdapter not initialized or unspecified address.")
            return false
        }
        val device = adapter.getRemoteDevice(address)
        targetDevice = device
        // autoConnect false asks for a direct connection attempt now. Each call replaces
        // bluetoothGatt.
        bluetoothGatt = device.connectGatt(context, false, BleGattCallback(this, 2))
        return true
    }
}
