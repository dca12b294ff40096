package com.melravel.reefcolor.model

import com.google.gson.annotations.SerializedName

// 画廊容器
data class InspirationGallery(
    @SerializedName("items")
    val items: List<InspirationItem>
)
