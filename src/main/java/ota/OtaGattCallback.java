/*
 * Turns BluetoothGatt callbacks into named events for WsotaLib.handleEvent, which drives the OTA
 * state machine held in WsotaLib.state. Characteristic events count only when they arrive on the
 * notify, control or data characteristic stored in that state, compared by object identity.
 * Connection changes, MTU changes and service discovery are forwarded with their status or value.
 * Failed notification-enable descriptor writes are retried here instead of being forwarded.
 */
package ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.io.PrintStream;

public final class OtaGattCallback extends BluetoothGattCallback {
    public OtaGattCallback() {
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        // Only changes on the stored notify characteristic are forwarded, as "notify_value" with
        // the raw byte array.
        if (bluetoothGattCharacteristic == WsotaLib.state.notifyCharacteristic) {
            byte[] value = bluetoothGattCharacteristic.getValue();
            String str = bluetoothGattCharacteristic.getUuid() + " 接收到：";
            for (int i = 0; i < value.length; i++) {
                int unsigned = value[i];
                // Java bytes are signed, so adding 256 turns -1 into 255, which is logged as "ff".
                if (unsigned < 0) {
                    unsigned += 256;
                }
                str = str + " " + Integer.toHexString(unsigned);
            }
            System.out.println(str);
            WsotaLib.handleEvent("notify_value", bluetoothGattCharacteristic.getValue());
        }
        // printNextValue is a one-shot switch: the next change on any characteristic is dumped and
        // the flag is cleared.
        if (WsotaLib.state.printNextValue) {
            WsotaLib.state.printNextValue = false;
            System.out.print("characteristic.getValue():");
            for (byte b : bluetoothGattCharacteristic.getValue()) {
                int unsigned = b;
                if (unsigned < 0) {
                    unsigned += 256;
                }
                PrintStream printStream = System.out;
                printStream.print(Integer.toHexString(unsigned) + "  ");
            }
            System.out.println();
        }
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
        super.onCharacteristicRead(bluetoothGatt, bluetoothGattCharacteristic, status);
        OtaState otaState = WsotaLib.state;
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
        OtaState otaState = WsotaLib.state;
        if (bluetoothGattCharacteristic == otaState.controlCharacteristic || bluetoothGattCharacteristic == otaState.dataCharacteristic) {
            // Status 0 is BluetoothGatt.GATT_SUCCESS. Any other status is passed along with
            // "data_write_fail".
            if (status == 0) {
                WsotaLib.handleEvent("write_success", null, 0);
            } else {
                WsotaLib.handleEvent("data_write_fail", status);
            }
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        // 2 and 0 are BluetoothProfile.STATE_CONNECTED and STATE_DISCONNECTED. The connecting and
        // disconnecting states are ignored.
        if (newState == 2) {
            WsotaLib.handleEvent("device_connected");
        } else if (newState == 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("device_disconnected  status=");
            sb.append(status);
            sb.append(", ota.state=");
            sb.append(WsotaLib.state.step);
            sb.append(",  ota.updating=");
            sb.append(WsotaLib.state.updating);
            System.out.println(sb.toString());
            // The GATT client is closed before the disconnect event is raised, so the event
            // handler runs after the client is released.
            bluetoothGatt.close();
            WsotaLib.handleEvent("device_disconnect", status);
        }
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
        String str = "BluetoothGattDescriptor.getUuid():" + bluetoothGattDescriptor.getUuid().toString() + "\nBluetoothGattDescriptor.describeContents():" + bluetoothGattDescriptor.describeContents() + "\nBluetoothGattDescriptor.getValue():" + bluetoothGattDescriptor.getValue() + "\nBluetoothGattDescriptor.getCharacteristic().getUuid():" + bluetoothGattDescriptor.getCharacteristic().getUuid().toString() + "\nBluetoothGattDescriptor.getCharacteristic().describeContents():" + bluetoothGattDescriptor.getCharacteristic().describeContents() + "\nstatus = " + status;
        System.out.println(str);
        // Only the descriptor of the characteristic with this fixed UUID matters. A failed write
        // is retried with ENABLE_NOTIFICATION_VALUE until one succeeds, and only a success raises
        // "enable_notify".
        if (bluetoothGattDescriptor.getCharacteristic().getUuid().toString().equals("0000fab3-0000-1000-8000-00805f9b34fb")) {
            if (status != 0) {
                bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                bluetoothGatt.writeDescriptor(bluetoothGattDescriptor);
                return;
            }
            WsotaLib.handleEvent("enable_notify", status);
        }
    }

    @Override
    public final void onMtuChanged(BluetoothGatt bluetoothGatt, int mtu, int status) {
        Log.d("WSOTA_Lib", "MTU：" + mtu + " status：" + status);
        // The new MTU is forwarded whatever the status is.
        WsotaLib.handleEvent("mtu_exchange", mtu);
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        System.out.println("onServicesDiscovered = " + status);
        for (BluetoothGattService bluetoothGattService : bluetoothGatt.getServices()) {
            System.out.println("service = " + bluetoothGattService.getUuid().toString());
        }
        // The status goes with the event whether or not discovery succeeded.
        WsotaLib.handleEvent("service_found", status);
    }
}
