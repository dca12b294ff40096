package com.melravel.reefcolor.model.analytics

import com.google.gson.annotations.SerializedName

/**
 * 设备信息
 */
data class DeviceInfo(
    @SerializedName("model")
    val model: String,
    @SerializedName("version")
    val version: String? = null,
    @SerializedName("trigger")
    val trigger: Boolean? = null,
    @SerializedName("config")
    val config: DeviceConfig? = null,
    @SerializedName("uuid")
    val uuid: String? = null
)
