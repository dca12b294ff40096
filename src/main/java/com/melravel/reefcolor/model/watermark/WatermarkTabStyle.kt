/*
 * Gson-mapped styling for a watermark category tab: a title plus text and background colours for
 * the normal and selected states, all optional.
 */
package com.melravel.reefcolor.model.watermark

import com.google.gson.annotations.SerializedName

data class WatermarkTabStyle(
    @SerializedName("categoryTitle")
    val categoryTitle: String? = null,
    @SerializedName("textColor")
    val textColor: String? = null,
    @SerializedName("textBgColor")
    val textBgColor: String? = null,
    @SerializedName("selectedTextColor")
    val selectedTextColor: String? = null,
    @SerializedName("selectedTextBgColor")
    val selectedTextBgColor: String? = null
)
