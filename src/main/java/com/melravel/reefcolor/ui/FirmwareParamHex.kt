/*
 * Gets a firmware parameter as hex, first by trying the hex string and otherwise by reading from
 * the Bluetooth device.
 */
package com.melravel.reefcolor.ui

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.melravel.reefcolor.utils.FirmwareParamBleReader as BleGattHelper
import com.melravel.reefcolor.utils.FirmwareParamProtocolReader as FirmwareParamReader

internal suspend fun firmwareParamHex(
    context: Context,
    hex: String,
    device: BluetoothDevice
): Any {
    // 先尝试读取固件参数
    val cachedParam = FirmwareParamReader.tryReadAsHex(
        context,
        hex
    )

    // Only a null result from the first read leads to the device read.
    return cachedParam ?: run {
        // 如果没有，则连接设备获取固件参数
        BleGattHelper.readAsHex(
            context,
            device
        )
    }
}
