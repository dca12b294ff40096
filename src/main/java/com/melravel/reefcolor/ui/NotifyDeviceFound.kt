package com.melravel.reefcolor.ui

import android.bluetooth.BluetoothDevice
import app.logging.RenderRegistry
import com.melravel.reefcolor.model.entity.DeviceIdentity
import app.device.DeviceRegistry as DeviceStore

private const val TAG = "DeviceInfoModel"

// 新设备扫描
internal fun DeviceInfoModel.notifyDeviceFound(assistantName: DeviceIdentity, device: BluetoothDevice) {
    // 更新扫描到的设备信息
    val updatedDeviceInfo = DeviceStore.getDeviceInfo(assistantName).copy(
        bluetoothDevice = device,
        address = device.address
    )
    // 检查设备是否已配对
    val isPaired =
          getPairedMelravelDevices().any { it.address == device.address }
    RenderRegistry.logger.tag(TAG)
    RenderRegistry.logger.debug("isPaired ${device.address}")
    // Unpaired devices open the new-device dialog. Paired ones never do and may only refresh the
    // list.
    if (!isPaired) { // 新设备
        showNewDeviceDialog.value = updatedDeviceInfo
    } else {//已配对设备
        // 设备已配对，不弹窗
        val currentDevices = pairedDevices.value?.toMutableList() ?: mutableListOf()
        
        // Pairing is judged from pairedMelravelDevices, but this check uses pairedDevices. A reload
        // runs when that list is empty or lacks this address.
        if (currentDevices.isNotEmpty()) {
            val existingIndex = currentDevices.indexOfFirst { it.address == device.address }
            if (existingIndex >= 0) {
                // 已在列表中，无需处理
            } else { // 不在列表中，重新加载
                loadPairedDevices()
            }
        } else {
            // Refresh the entire list of paired devices
            loadPairedDevices()
        }
    }
}
