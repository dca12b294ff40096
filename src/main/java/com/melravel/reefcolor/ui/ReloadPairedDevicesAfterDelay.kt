/*
 * Waits five seconds, then reloads the paired device list, suspending the calling coroutine for
 * that time.
 */
package com.melravel.reefcolor.ui

import app.logging.RenderRegistry
import kotlinx.coroutines.delay

private const val TAG = "DeviceInfoModel"

// 延迟后重新加载配对列表
internal suspend fun DeviceInfoModel.reloadPairedDevicesAfterDelay() {
    delay(5000L)
    RenderRegistry.logger.tag(TAG)
    RenderRegistry.logger.debug("delay 3s reload pair device")
    loadPairedDevices()
}
