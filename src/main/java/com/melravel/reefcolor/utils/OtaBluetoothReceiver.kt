/*
 * Receives classic Bluetooth discovery broadcasts on behalf of DeviceOtaManager. Found devices
 * that DeviceRegistry accepts as OTA devices are added to manager.foundDevices. Discovery start
 * and finish toggle manager.scanning, and finish also calls stopScan.
 */
package com.melravel.reefcolor.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.melravel.reefcolor.model.entity.DeviceIdentity
import app.device.DeviceRegistry

class OtaBluetoothReceiver(private val manager: DeviceOtaManager) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        // Null when the broadcast carries no device extra; the found branch then adds nothing.
        val device = intent?.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

        // Actions other than these three fall through the when and are ignored.
        when (action) {
            BluetoothDevice.ACTION_FOUND -> {
                device?.let {
                    if (DeviceRegistry.isOtaDevice(DeviceIdentity(it))) {
                        Log.d("DeviceOtaManager", "发现OTA设备: ${it.name}")
                        manager.foundDevices.add(it)
                    }
                }
            }
            BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                Log.d("DeviceOtaManager", "开始扫描经典蓝牙设备")
                manager.scanning = true
            }
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                Log.d("DeviceOtaManager", "经典蓝牙设备扫描完成")
                // The flag is cleared before stopScan is called.
                manager.scanning = false
                manager.stopScan()
            }
        }
    }
}
