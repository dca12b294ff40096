/*
 * Reads firmware parameters as hex through the shared device connection manager, turning a timeout
 * into null and an empty read into a failure Result.
 */
package com.melravel.reefcolor.utils

import android.content.Context
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 固件参数读取器
 * 负责读取固件中的系统参数信息
 */
object FirmwareParamProtocolReader {
    /**
     * 读取固件中的系统参数并转换为十六进制字符串
     * @param context 应用上下文
     * @param address 设备地址
     * @return 系统参数的十六进制字符串结果，超时返回null
     */
    suspend fun tryReadAsHex(context: Context, address: String): Result<String>? {
        val manager = GlobalDeviceConnectionManager.getInstance(context)
        // After 2000 ms this yields null, which is returned as null so callers can tell a timeout
        // apart from a failed read.
        val hexResult = withTimeoutOrNull(2000L) {
            manager.readHexFromProtocol(address)
        }

        // Step 1: 检查超时
        if (hexResult == null) return null
        
        // Step 2: 返回读取结果
        return if (hexResult.isEmpty()) {
            Result.failure(IllegalStateException("firmware_param读取为空"))
        } else {
            Result.success(hexResult)
        }
    }
}
