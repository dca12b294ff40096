// Stand-in for the Realtek DFU SDK (com.realsil.sdk, a vendor jar served nowhere): the hook
// through which the SDK opens its GATT connection; the app supplies the implementation.
package com.realsil.sdk.core.bluetooth.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

public abstract class RtkGattBearInterface {
    public abstract BluetoothGatt connect(Context context, BluetoothDevice device, boolean autoConnect,
            int transport, int phy, BluetoothGattCallback callback);
}
