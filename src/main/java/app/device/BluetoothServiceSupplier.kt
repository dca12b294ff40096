package app.device

import android.bluetooth.BluetoothManager
import kotlin.Function0 as Action

class BluetoothServiceSupplier(
    private val manager: BluetoothScannerManager,
    private val kind: Int
) : Action<Any?> {
    // kind 0 looks up the system BluetoothManager; any other value returns its adapter
    override fun invoke(): Any? {
        return when (kind) {
            // The cast throws if the system service lookup returns null.
            0 -> manager.context.getSystemService(android.content.Context.BLUETOOTH_SERVICE) as BluetoothManager
            else -> (manager.adapterHolder.value as BluetoothManager).adapter
        }
    }
}
