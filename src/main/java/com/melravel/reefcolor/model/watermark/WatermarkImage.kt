package com.melravel.reefcolor.model.watermark

import com.google.gson.annotations.SerializedName

/**
 * 水印项
 *
 * @property imageUrl 水印URL
 */
data class WatermarkImage(
    @SerializedName("imageUrl") val imageUrl: String? = null,
    @SerializedName("position") val position: WatermarkPosition? = null
)
