/*
 * Reacts to system Bluetooth broadcasts by updating the shared GlobalDeviceConnectionManager: its
 * deviceManagers map, keyed by device address, and its state. A new link, or the adapter turning
 * on, starts detection of already connected devices; a lost link, or the adapter turning off,
 * resets and removes the matching remote-control managers.
 */
package com.melravel.reefcolor.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.logging.RenderRegistry

/**
 * 蓝牙连接与开关状态广播：有设备连上时重新检测，设备断开或蓝牙关闭时释放对应的遥控器管理器。
 */
class BluetoothStateReceiver(private val manager: GlobalDeviceConnectionManager) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        RenderRegistry.helper.tag("GlobalDeviceConnectionManager").d("onReceive ${intent.action} device=${device?.address}")
        when (intent.action) {
            BluetoothDevice.ACTION_ACL_CONNECTED -> manager.detectAndConnectExistingDevices()
            // remove returns null when no manager is kept for that address, so reset runs only on
            // a tracked one.
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> device?.let { manager.deviceManagers.remove(it.address)?.reset() }
            BluetoothAdapter.ACTION_STATE_CHANGED -> when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                BluetoothAdapter.STATE_ON -> {
                    manager.setState(GlobalDeviceConnectionManager.ManagerState.READY)
                    manager.detectAndConnectExistingDevices()
                }
                BluetoothAdapter.STATE_OFF -> {
                    // Each manager is reset before the map is emptied; clearing first would leave
                    // them unreset.
                    manager.deviceManagers.values.forEach { it.reset() }
                    manager.deviceManagers.clear()
                    manager.setState(GlobalDeviceConnectionManager.ManagerState.DISCONNECTED)
                }
            }
        }
    }
}
