package com.melravel.reefcolor.model.analytics

import com.google.gson.annotations.SerializedName

/**
 * 上报事件实体类
 */
data class AnalyticsEventModel(
    @SerializedName("event_id")
    val eventId: String,                          // 事件ID（必填）

    @SerializedName("event_source")
    val eventSource: String? = null,              // 事件来源

    @SerializedName("event_type")
    val eventType: String,                        // 事件类型（必填）

    @SerializedName("event_name")
    val eventName: String? = null,                // 事件名称

    @SerializedName("event_time")
    val eventTime: Long,                          // 触发事件的时间（必填）

    @SerializedName("event_content")
    val eventContent: String? = null,             // 事件内容描述

    @SerializedName("start_time")
    val startTime: Long? = null,                  // 开始时间

    @SerializedName("end_time")
    val endTime: Long? = null,                    // 结束时间

    @SerializedName("duration")
    val duration: Long? = null,                   // 时长

    @SerializedName("event_ext")
    val eventExt: String? = null,                 // 事件扩展属性

    @SerializedName("event_context")
    val eventContext: String? = null              // 事件上下文属性
)
