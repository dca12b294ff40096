package com.melravel.reefcolor.ui

/**
 * 设备固件更新状态
 */
data class DeviceFirmwareStatus(
    val deviceAddress: String,
    val deviceName: String,
    val currentVersion: String = "",
    val latestVersion: String = "",
    val hasUpdate: Boolean = false,
    val isChecking: Boolean = false
)
