/*
 * Adds the device address to the shared connection set, creating a one-element set when none
 * exists yet.
 */
package com.melravel.reefcolor.ui

import android.bluetooth.BluetoothDevice

/**
 * 标记设备为已连接
 */
internal suspend fun DeviceInfoModel.markDeviceConnected(device: BluetoothDevice){
    bluetoothConnectionStatus.value = bluetoothConnectionStatus.value?.plus(device.address) ?: setOf(device.address)
}
