package com.melravel.reefcolor.model

import com.google.gson.annotations.SerializedName

// 单张照片样本
data class InspirationSample(
    @SerializedName("imageUrl")
    val imageUrl: String,

    @SerializedName("imageUrl_compare")
    val imageUrlCompare: String? = null,

    @SerializedName("description")
    val description: String? = null,

    @SerializedName("photographer")
    val photographer: String? = null
)
