/*
 * Stores the API's platform firmware check result in appVersion.
 */
package com.melravel.reefcolor.ui

// 加载APP版本
internal suspend fun DeviceInfoModel.loadAppVersion() {
    appVersion.value = api.checkPlatformFirmware()
}
