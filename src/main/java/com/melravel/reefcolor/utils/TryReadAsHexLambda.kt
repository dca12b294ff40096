/*
 * Suspends until the ContinuationResumer passed to readFirmwareParam resumes it. It resumes at
 * once with null when there is no manager, no command sender or a failed send.
 */
package com.melravel.reefcolor.utils

import app.device.ContinuationResumer
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 尝试以Hex形式读取设备固件参数
 */
internal suspend fun tryReadAsHexLambda(reader: GlobalDeviceConnectionManager, address: String): Any? {
    return suspendCancellableCoroutine { continuation ->
        val callback = ContinuationResumer(continuation, 0)

        val manager = reader.getManager(address)
        var success = false

        if (manager != null)
            success = manager.commandSender?.readFirmwareParam(callback) ?: false

        if (!success) {
            // 如果发送失败，直接返回null
            if (continuation.isActive) {
                continuation.resume(null)
            }
        }
    }
}
