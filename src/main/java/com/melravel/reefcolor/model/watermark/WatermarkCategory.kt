/*
 * Describes one watermark category tab as Gson reads it: an optional title, text and background
 * colors for the unselected and selected states, and the frame styles shown under it.
 */
package com.melravel.reefcolor.model.watermark

import com.google.gson.annotations.SerializedName

data class WatermarkCategory(
    @SerializedName("categoryTitle") val categoryTitle: String? = null,

    // 目录未选中时的颜色
    @SerializedName("textColor") val textColor: String? = null,
    @SerializedName("textBgColor") val textBgColor: String? = null,

    // 目录选中时的颜色
    @SerializedName("selectedTextColor") val selectedTextColor: String? = null,
    @SerializedName("selectedTextBgColor") val selectedTextBgColor: String? = null,

    @SerializedName("watermarkList") val watermarkList: List<WatermarkFrameStyle> = emptyList()
)
