package com.melravel.reefcolor.model.analytics

import com.google.gson.annotations.SerializedName

/**
 * 设备固件信息
 */
data class FirewareInfo(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("model")
    val model: String? = null,
    @SerializedName("manufacturer")
    val manufacturer: String = "ExampleVendor",
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("version")
    val version: String? = null
)
