/*
 * Top-level watermark list: an optional main tab style plus its category sub-tabs.
 */
package com.melravel.reefcolor.model.watermark

import com.google.gson.annotations.SerializedName

data class WatermarkListData(
    @SerializedName("mainTab") val mainTab: WatermarkTabStyle? = null,
    @SerializedName("subTabs") val subTabs: List<WatermarkCategory> = emptyList()
)
