package com.melravel.reefcolor.model.request

import com.google.gson.annotations.SerializedName

/**
 * 意见反馈 请求体
 */
data class FeedbackRequest(
    @SerializedName("contact")
    val contact: String,
    @SerializedName("content")
    val content: String,
    @SerializedName("issue_name")
    val issueName: String,
    @SerializedName("issue_type")
    val issueType: String
)
