/*
 * Holds a single watermark icon URL as read by Gson.
 */
package com.melravel.reefcolor.model.watermark

import com.google.gson.annotations.SerializedName

data class WatermarkIcon(
    @SerializedName("iconUrl")
    val iconUrl: String = ""
)
