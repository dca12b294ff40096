/*
 * Marks each connected device's firmware status as checking and starts one version query per
 * device on the given scope. It works on a mutable copy of deviceFirmwareStatus, republishes a
 * fresh map after each device, and hands that same copy to every launched query.
 */
package com.melravel.reefcolor.ui

import android.content.Context
import app.logging.RenderRegistry
import com.melravel.reefcolor.model.entity.DeviceInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private const val TAG = "DeviceInfoModel"

internal suspend fun DeviceInfoModel.checkConnectedDeviceVersions(scope: CoroutineScope, connectedDevices: List<DeviceInfo>, context: Context) {
    // 获取当前状态 Map，如果不存在则创建新的
    val currentStatusMap = (deviceFirmwareStatus.value ?: emptyMap()).toMutableMap()
    
    RenderRegistry.logger.tag(TAG)
    RenderRegistry.logger.debug("check version connectedDevices ${connectedDevices.size} currentStatusMap size ${currentStatusMap.size}")
    
    connectedDevices.forEach { device ->
        RenderRegistry.logger.tag(TAG)
        RenderRegistry.logger.debug("check version : ${device.address} - ${device.name}")
        // Devices missing an address or a name are skipped without any status entry.
        val deviceAddress = device.address ?: return@forEach
        val deviceName = device.name ?: return@forEach
        
        RenderRegistry.logger.tag(TAG)
        RenderRegistry.logger.debug("checkFirmwareUpdatesForConnectedDevices $deviceAddress $deviceName")
        
        // 检查是否正在查询中，避免重复查询
        val existingStatus = currentStatusMap[deviceAddress]
        // The map is updated inside the loop, so a second entry with the same address in
        // connectedDevices also takes this skip.
        if (existingStatus?.isChecking == true) {
            RenderRegistry.logger.tag(TAG)
            RenderRegistry.logger.debug("Device $deviceName is already being checked, skipping")
            return@forEach
        }
        
        // 初始化设备状态为查询中
        val checkingStatus = DeviceFirmwareStatus(
            deviceAddress = deviceAddress,
            deviceName = deviceName,
            isChecking = true
        )
        currentStatusMap[deviceAddress] = checkingStatus
        // Publishing before the launch lets observers see the checking state before any query can
        // finish.
        deviceFirmwareStatus.value = currentStatusMap.toMap() // 创建新的 Map 引用
        
        // 查询固件版本
        scope.launch {
            queryDeviceVersionAndCheckUpdate(
                context = context,
                device = device.bluetoothDevice,
                address = deviceAddress,
                name = deviceName,
                statusMap = currentStatusMap
            )
        }
    }
}
