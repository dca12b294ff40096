package com.melravel.reefcolor.model.analytics

import com.google.gson.annotations.SerializedName

/**
 * 上报请求实体类
 */
data class AnalyticsUploadRequest(
    @SerializedName("logs")
    val logs: List<AnalyticsEventModel>
)
