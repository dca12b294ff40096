/*
 * Fetches device firmware info for a version and the identity's assistant type, and stores the
 * result in firmwareInfo.
 */
package com.melravel.reefcolor.ui

import com.melravel.reefcolor.model.entity.DeviceIdentity
import app.device.DeviceRegistry as DeviceStore

// 加载固件信息
internal suspend fun DeviceInfoModel.loadFirmware(version: String, identity: DeviceIdentity) {
    val params = mapOf(
        "version" to version,
        "device_type" to DeviceStore.getAssistantType(identity)
    )
    firmwareInfo.value = api.checkDeviceFirmware(params)
}
