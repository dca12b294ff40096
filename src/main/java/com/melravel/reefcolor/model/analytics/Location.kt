package com.melravel.reefcolor.model.analytics

import com.google.gson.annotations.SerializedName

/**
 * 地理位置信息
 */
data class Location(
    @SerializedName("lng")
    val longitude: Double,
    @SerializedName("lat")
    val latitude: Double
)
