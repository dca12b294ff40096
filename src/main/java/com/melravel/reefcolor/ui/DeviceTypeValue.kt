package com.melravel.reefcolor.ui

import android.content.Context
import com.melravel.reefcolor.utils.GlobalDeviceConnectionManager

/**
 * 固件参数 firmware_param 的组成部分，取自全局连接管理器里该设备的连接与缓存状态。
 */
internal fun getRemoteControlConnectState(context: Context, address: String): Boolean =
    GlobalDeviceConnectionManager.getInstance(context).getManager(address)?.connectedDevice != null

internal fun getBattery(context: Context, address: String): Int =
    GlobalDeviceConnectionManager.getInstance(context).getCachedState(address)?.batteryLevel ?: 0

// 补光灯状态已缓存（电源开）时提示音为开
internal fun fillToneSetting(context: Context, address: String): Int =
    if (GlobalDeviceConnectionManager.getInstance(context).getCachedState(address)?.isPowerOn == true) 1 else 0

/**
 * 依次为产品类型、遥控器连接、遥控器电量、电池类型和提示音开关，各占一个字节，以十六进制字符串返回。
 */
internal fun buildDeviceTypeValue(
    productType: Int,
    remoteConnected: Boolean,
    remoteBattery: Number,
    batteryType: Int,
    toneEnable: Int
): Result<String> = Result.success(
    byteArrayOf(
        productType.toByte(),
        (if (remoteConnected) 1 else 0).toByte(),
        remoteBattery.toByte(),
        batteryType.toByte(),
        toneEnable.toByte()
    ).joinToString("") { "%02X".format(it) }
)
