/*
 * Places the watermark's image by its edges, centre point and size, each value optional and read
 * by Gson.
 */
package com.melravel.reefcolor.model.watermark

import com.google.gson.annotations.SerializedName

/**
 * No field is required; any key absent from the JSON stays null.
 */
data class WatermarkPosition(
    @SerializedName("left")
    val left: Float? = null,
    @SerializedName("right")
    val right: Float? = null,
    @SerializedName("top")
    val top: Float? = null,
    @SerializedName("bottom")
    val bottom: Float? = null,
    @SerializedName("centerX")
    val centerX: Float? = null,
    @SerializedName("centerY")
    val centerY: Float? = null,
    @SerializedName("width")
    val width: Float? = null,
    @SerializedName("height")
    val height: Float? = null
)
