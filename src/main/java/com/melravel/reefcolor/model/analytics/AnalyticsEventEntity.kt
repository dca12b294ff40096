package com.melravel.reefcolor.model.analytics

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 待上传的分析事件（analytics_events 表，由 Migration1To2 创建）。
 */
@Entity(tableName = "analytics_events")
data class AnalyticsEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val eventId: String?,
    @ColumnInfo(name = "json") val eventJson: String?,
    val timestamp: Long = System.currentTimeMillis(),
    val uploaded: Boolean = false
)
