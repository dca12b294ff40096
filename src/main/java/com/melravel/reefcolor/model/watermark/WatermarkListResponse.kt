/*
 * Holds a Gson-parsed watermark list reply: status code, message and payload, each nullable.
 */
package com.melravel.reefcolor.model.watermark

import com.google.gson.annotations.SerializedName

data class WatermarkListResponse(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("msg")
    val msg: String? = null,
    @SerializedName("data")
    val data: WatermarkListData? = null
)
