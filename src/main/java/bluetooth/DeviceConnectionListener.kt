package bluetooth

import android.bluetooth.BluetoothDevice

/** Told of changes to the current Bluetooth device: a new device, a firmware check, its flash light and a disconnect. */
interface DeviceConnectionListener {
    fun onDeviceChanged(device: BluetoothDevice)
    fun onFirmwareUpdateChecked(address: String, latestVersion: String?, hasUpdate: Boolean)
    fun onFlashLightChanged(device: BluetoothDevice, isOn: Boolean)
    fun onDeviceDisconnected(device: BluetoothDevice)
}
