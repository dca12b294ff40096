/*
 * Repeatedly sends the ZOOM_IN_SLOW key to the listener until the coroutine is cancelled or ten
 * seconds pass. A speed controller, built from the device type and a brightness provider for the
 * zoom-in direction, sets the wait between sends.
 */
package com.melravel.reefcolor.utils

import android.bluetooth.BluetoothDevice
import app.camera2.CameraZoomSpeedController
import app.device.DeviceRegistry
import app.device.FillLightBrightnessProvider
import app.logging.RenderRegistry
import com.melravel.reefcolor.model.entity.DeviceIdentity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * 开始连续放大 - 按速度控制器给出的间隔循环发送，最长10秒
 */
suspend fun RemoteControlManager.zoomInSlow(device: BluetoothDevice) {
    // Cancelling the job makes delay throw CancellationException, which the catch below logs as a
    // cancel and then rethrows.
    try {
        // The device type comes from the connectedDevice property, not the device parameter. The
        // parameter is used only as the dispatch target.
        val isSurge = DeviceRegistry.isSurgeGrip(DeviceIdentity.from(connectedDevice))

        // 放大方向（0）的速度控制器
        val brightnessProvider = FillLightBrightnessProvider(this, 0)
        val speedController = CameraZoomSpeedController(isSurge, brightnessProvider)

        val startTime = System.currentTimeMillis()
        val maxDurationMs = 10000L // 最长10秒

        // Elapsed time is checked before each pass. With a steady 300 ms interval, sends happen at
        // about 0, 300 and so on up to 9900 ms, around 34 in all.
        while (System.currentTimeMillis() - startTime < maxDurationMs) {
            // 更新速度
            speedController.update()
            // 分发远程按键
            listener?.dispatchRemoteKey("ZOOM_IN_SLOW", device)

            // 使用建议的时间间隔
            delay(speedController.timeInterval)
        }

        // 超时自动结束
        RenderRegistry.helper.tag("RemoteControlManager")
        RenderRegistry.helper.debug("Continuous zoom in timed out after ${maxDurationMs / 1000} seconds")
    } catch (e: Exception) {
        RenderRegistry.helper.i("RemoteControlManager", "Continuous zoom in cancelled: ${e.message}")
        // Exceptions other than cancellation are logged with the same "cancelled" text and not
        // rethrown, so the function then returns normally.
        if (e is CancellationException) throw e
    }
}
