package bluetooth.gatt

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothProfile
import android.content.Context
import app.logging.Logger2
import com.realsil.sdk.core.bluetooth.gatt.RtkGattBearInterface
import java.util.Locale

class GattBearInterfaceImpl(
    ) : RtkGattBearInterface() {
    override fun connect(context: Context, device: BluetoothDevice, autoConnect: Boolean, transport: Int, phy: Int, callback: BluetoothGattCallback): BluetoothGatt? {
        // The transport and phy arguments go straight to connectGatt.
        val result = device.connectGatt(context, autoConnect, callback, transport, phy)
        Logger2.helper.log("RtkGattBearInterfaceImpl connect ret=%b".format(Locale.US, result != null))
        // The system reports the connection to the callback once the link is up or fails; only a
        // start that gave no handle is reported here, as a failure.
        if (result == null) callback.onConnectionStateChange(result, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED)
        return result
    }
}
