package com.melravel.reefcolor.model.analytics

import com.google.gson.annotations.SerializedName

/**
 * 事件上下文信息
 */
data class EventContext(
    @SerializedName("fireware_info")
    val firewareInfo: List<FirewareInfo>? = null,
    @SerializedName("app_info")
    val appInfo: AppInfo? = null,
    @SerializedName("user_info")
    val userInfo: UserInfo? = null,
    @SerializedName("run_info")
    val runInfo: RunInfo? = null
)
