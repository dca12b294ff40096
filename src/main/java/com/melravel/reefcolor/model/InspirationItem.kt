package com.melravel.reefcolor.model

import com.google.gson.annotations.SerializedName

// 单个水域示例
data class InspirationItem(
    @SerializedName("id")
    val id: String,

    @SerializedName("filterName")
    val filterName: String,

    @SerializedName("displayName")
    val displayName: String,

    @SerializedName("description")
    val description: String? = null,

    @SerializedName("icon")
    val icon: String,

    @SerializedName("thumbnail")
    val thumbnail: String,

    @SerializedName("tags")
    val tags: List<String>,

    @SerializedName("samples")
    val samples: List<InspirationSample>
)
