/*
 * One text element of a watermark as parsed by Gson: its content, placement, colours, font size,
 * style, spacing and a sub-text flag. Every field is nullable, so missing JSON keys stay null.
 */
package com.melravel.reefcolor.model.watermark

import com.google.gson.annotations.SerializedName

data class WatermarkText(
    @SerializedName("textColor")
    val textColor: String? = null,
    @SerializedName("position")
    val position: WatermarkPosition? = null,
    @SerializedName("isSubText")
    val isSubText: Boolean? = null,
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("fontSize")
    val fontSize: Float? = null,
    @SerializedName("fontStyle")
    val fontStyle: String? = null,
    @SerializedName("letterSpacing")
    val letterSpacing: Float? = null,
    @SerializedName("strokeColor")
    val strokeColor: String? = null
)
