/*
 * Describes one watermark layout as Gson reads it from JSON: border style, background colour or
 * image, image placement, icon and foreground images, and a set of text elements.
 */
package com.melravel.reefcolor.model.watermark

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can use; keys
 * missing from the JSON keep null, and customTexts keeps an empty list.
 */
data class WatermarkParameter(
    @SerializedName("borderStyle")
    val borderStyle: Int? = null,
    @SerializedName("customTexts")
    val customTexts: List<WatermarkText> = emptyList(),
    @SerializedName("designImageWidth")
    val designImageWidth: Float? = null,
    @SerializedName("bgColor")
    val bgColor: String? = null,
    @SerializedName("bgImageUrl")
    val bgImageUrl: String? = null,
    @SerializedName("imagePosition")
    val imagePosition: WatermarkPosition? = null,
    @SerializedName("icon")
    val icon: WatermarkImage? = null,
    @SerializedName("foregroundImage")
    val foregroundImage: WatermarkImage? = null,
    @SerializedName("modeText")
    val modeText: WatermarkText? = null,
    @SerializedName("melravelText")
    val melravelText: WatermarkText? = null,
    @SerializedName("lenText")
    val lenText: WatermarkText? = null,
    @SerializedName("timeText")
    val timeText: WatermarkText? = null,
    @SerializedName("locationText")
    val locationText: WatermarkText? = null,
    @SerializedName("altitudeText")
    val altitudeText: WatermarkText? = null,
)
