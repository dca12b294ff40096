/*
 * Returns, on each invoke, the system BluetoothManager from the OTA manager's context when kind is
 * 0, and the OTA manager's Bluetooth adapter for any other kind.
 */
package app.device

import android.bluetooth.BluetoothManager
import android.content.Context
import com.melravel.reefcolor.utils.DeviceOtaManager

class BluetoothProvider(val otaManager: DeviceOtaManager, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> otaManager.context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            else -> otaManager.bluetoothManager.adapter
        }
    }
}
