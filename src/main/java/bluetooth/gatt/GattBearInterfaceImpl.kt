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
        // The callback gets GATT_SUCCESS and STATE_CONNECTED as soon as connectGatt returns, and
        // the result passed to it may be null.
        callback.onConnectionStateChange(result, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        return result
    }
}
