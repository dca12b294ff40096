/*
 * Removes a Bluetooth device from the shared connection set and drops its firmware status entry. A
 * new status map is emitted only when an entry was actually removed.
 */
package com.melravel.reefcolor.ui

import android.bluetooth.BluetoothDevice
import logging.Logger as Loggers

/**
 * 清理设备固件状态
 * 只有存在状态变化时才发出更新
 */
internal suspend fun DeviceInfoModel.clearDeviceFirmwareStatus(device: BluetoothDevice) {
    // 1. 更新连接状态集合
    bluetoothConnectionStatus.value = bluetoothConnectionStatus.value?.minus(device.address) ?: emptySet()

    // 2. 更新固件状态映射
    val macAddress = device.address ?: return
    // Works on a mutable copy so that the observed map is replaced rather than changed in place.
    val currentStatusMap = deviceFirmwareStatus.value.orEmpty().toMutableMap()

    // 只有当状态实际发生变化时才更新
    if (currentStatusMap.remove(macAddress) != null) {
        val logger = Loggers.main
        logger.tag("DeviceInfoModel")
        logger.log("清理设备 $macAddress 的固件状态")
        deviceFirmwareStatus.value = currentStatusMap.toMap() // 使用不可变 Map 发出
    }
}
