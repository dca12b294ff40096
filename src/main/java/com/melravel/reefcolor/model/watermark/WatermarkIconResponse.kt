/*
 * Gson wrapper whose data field lists the watermark icons.
 */
package com.melravel.reefcolor.model.watermark

import com.google.gson.annotations.SerializedName

data class WatermarkIconResponse(
    @SerializedName("data")
    val data: List<WatermarkIcon> = listOf()
)
