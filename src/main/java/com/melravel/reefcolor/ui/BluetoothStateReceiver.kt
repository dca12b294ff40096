package com.melravel.reefcolor.ui

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 蓝牙开关状态广播，把 BluetoothAdapter 的新状态交给 [DeviceInfoModel.bluetoothState]。
 */
class BluetoothStateReceiver(private val model: DeviceInfoModel) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
            model.bluetoothState.postValue(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR))
        }
    }
}
