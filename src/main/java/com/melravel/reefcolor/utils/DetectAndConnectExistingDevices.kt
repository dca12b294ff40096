/*
 * Finds bonded devices whose link is up and gives each untracked one its own RemoteControlManager,
 * registered in the shared deviceManagers map by address before auto-connecting. In the background
 * it only queues the devices in pendingDevices, flags needDetectAfterForeground and sets READY. In
 * the foreground it clears that queue and flag, then sets DISCONNECTED when none are connected and
 * READY otherwise.
 */
package com.melravel.reefcolor.utils

import app.core.Dispatcher
import app.device.MediaImageUtils
import app.logging.RenderRegistry

/**
 * 检测系统中已连接的配对设备，为每个尚未管理的设备建立遥控器管理器并连接；应用在后台时先缓存，回到前台再检测。
 */
internal suspend fun runDetectAndConnectExistingDevices(manager: GlobalDeviceConnectionManager) {
    // Only bonded accessories whose link is up count; isConnected is a hidden API, called by reflection.
    val connected = MediaImageUtils.listBondedDevices(manager.context).filter { device ->
        try {
            (device.javaClass.getMethod("isConnected").invoke(device) as? Boolean) ?: false
        } catch (e: Exception) {
            // A device whose reflective call fails counts as not connected.
            false
        }
    }
    RenderRegistry.helper.tag("GlobalDeviceConnectionManager").d("detect found ${connected.size} connected devices, foreground=${manager.appInForeground}")
    if (!manager.appInForeground) {
        manager.pendingDevices.addAll(connected)
        manager.needDetectAfterForeground = true
        manager.setState(GlobalDeviceConnectionManager.ManagerState.READY)
        return
    }
    manager.needDetectAfterForeground = false
    manager.pendingDevices.clear()
    for (device in connected) {
        // Addresses that already have a manager are skipped, so repeated detection never adds a
        // second one.
        if (manager.getManager(device.address) != null) continue
        val remote = RemoteControlManager(manager.context)
        remote.listener = Dispatcher(manager, 0)
        manager.deviceManagers[device.address] = remote
        manager.addConnectedDevice(device)
        remote.autoConnect(listOf(device))
    }
    manager.setState(
        if (connected.isEmpty()) GlobalDeviceConnectionManager.ManagerState.DISCONNECTED
        else GlobalDeviceConnectionManager.ManagerState.READY
    )
}
