package com.melravel.reefcolor.model.analytics

import com.google.gson.annotations.SerializedName

/**
 * 运行环境信息
 */
data class RunInfo(
    @SerializedName("timezone")
    val timezone: String = "UTC+8",
    @SerializedName("location")
    val location: Location? = null,
    @SerializedName("network_type")
    val networkType: String? = null
)
