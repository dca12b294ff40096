package firmware

import com.melravel.reefcolor.model.entity.FirmwareInfo

/**
 * 固件状态
 */
data class FirmwareStatus(
    val deviceAddress: String,
    val deviceName: String,
    val currentVersion: String,
    val latestVersion: String,
    val hasUpdate: Boolean,
    val isChecking: Boolean = false,
    val firmwareInfo: FirmwareInfo?
)
