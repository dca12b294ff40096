package com.melravel.reefcolor.model.analytics

import com.google.gson.annotations.SerializedName

/**
 * 设备配置实体类
 *
 * 包含设备配置相关参数
 */
data class DeviceConfig(
    @SerializedName("fn_key")
    val fnKey: String? = null,          // Fn 按钮功能

    @SerializedName("dial")
    val dial: String? = null,           // 拨轮功能

    @SerializedName("wake_up_key")
    val wakeupKey: String? = null,       // 唤醒按钮功能

    @SerializedName("quick_ev")
    val quickEv: String? = null,         // 快速曝光补偿

    @SerializedName("mode")
    val mode: String? = null,            // 模式

    @SerializedName("flash_time")
    val flashTime: Float? = null,        // 闪光灯时间

    @SerializedName("fill_brightness")
    val fillBrightness: Int? = null,     // 补光灯亮度

    @SerializedName("fill_temp")
    val fillTemp: Int? = null            // 补光灯色温
)
