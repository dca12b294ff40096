/*
 * Follows bond-state changes for one Bluetooth device and reports the outcome on a Handler.
 * Broadcasts for other addresses are dropped. On a bonded or none state, the receiver unregisters
 * itself and posts a DeviceTask carrying the result code.
 */
package com.melravel.reefcolor.utils

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import com.melravel.reefcolor.ui.OtaCallbacks
import app.device.DeviceTask
import app.render.CameraRenderHolder

class PairingReceiver(
    private val device: BluetoothDevice,
    private val pairingState: CameraRenderHolder
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action

        val bluetoothDevice = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        // A broadcast without a device extra gives a null address and is dropped here.
        if (bluetoothDevice?.address != device.address) return

        when (action) {
            BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                val state = bluetoothDevice?.bondState
                // This local device shadows the constructor one and is read from the holder's
                // frameTimes by cast.
                val device = pairingState.frameTimes as BluetoothDevice
                val callbacks = pairingState.buffer as OtaCallbacks
                val mainHandler = (pairingState.frameCount as CameraRenderHolder).frameTimes as Handler
                // 结果码：0 已绑定，1 未绑定
                when (state) {
                    BluetoothDevice.BOND_BONDED -> {
                        context.unregisterReceiver(this)
                        mainHandler.post(DeviceTask(callbacks, device, 0))
                    }
                    BluetoothDevice.BOND_NONE -> {
                        context.unregisterReceiver(this)
                        mainHandler.post(DeviceTask(callbacks, device, 1))
                    }
                }
            }
        }
    }
}
