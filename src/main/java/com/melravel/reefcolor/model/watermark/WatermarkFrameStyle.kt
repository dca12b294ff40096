/*
 * Holds one watermark frame entry from Gson: a sample image URL, a thumbnail URL and optional
 * parameters.
 */
package com.melravel.reefcolor.model.watermark

import com.google.gson.annotations.SerializedName

data class WatermarkFrameStyle(
    @SerializedName("sampleImageUrl") val sampleImageUrl: String? = null,
    @SerializedName("thumbnailUrl") val thumbnailUrl: String? = null,
    @SerializedName("parameter") val parameter: WatermarkParameter? = null
)
