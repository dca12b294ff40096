package com.melravel.reefcolor.utils.analytics

import android.content.Context
import app.device.MediaImageUtils
import com.google.gson.Gson
import com.melravel.reefcolor.model.analytics.AnalyticsEventEntity
import com.melravel.reefcolor.repository.db.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 事件队列 & 上传管理器 */
class AnalyticsTracker(
    private val context: Context,
    private val database: AppDatabase,
    private val analyticsApi: AnalyticsApi,
    private val gson: Gson,
    internal val scope: CoroutineScope
) {
    /**
     * Counts events stored by this instance. Nothing shown resets it.
     */
    private var uploadedCount: Int = 0

    init {
        // Events stored by earlier runs are uploaded as soon as the tracker is created.
        scope.launch { uploadPendingEvents() }
    }

    fun trackEvent(
        eventCategory: String,
        eventAction: String,
        isDeviceEvent: Boolean,
        eventParams: Map<String, Any?> = emptyMap(),
        eventStartTime: Long? = null,
        eventEndTime: Long? = null,
        eventDuration: Long? = null
    ) {
        // Returns at once. Storing and uploading run on scope, and failures are only logged, never
        // thrown to the caller.
        scope.launch {
            try {
                val deviceType = if (isDeviceEvent) "device" else "app"
                val event = buildEventModel(
                    eventCategory,
                    eventAction,
                    deviceType,
                    eventParams,
                    eventStartTime,
                    eventEndTime,
                    eventDuration
                )
                val json = gson.toJson(event)
                val entity = AnalyticsEventEntity(
                    0L,
                    event.eventId,
                    json,
                    System.currentTimeMillis(),
                    false
                )
                // The event is saved before any upload, so it stays queued if the upload fails.
                database.analyticsEventDao().insertEvent(entity)

                uploadedCount +=1
                MediaImageUtils.logDebugWithTag(
                    "AnalyticsTracker",
                    "Event tracked: $eventCategory-$eventAction, pending count: $uploadedCount"
                )
                MediaImageUtils.logDebugWithTag(
                    "AnalyticsTracker",
                    "Event tracked: ${entity.eventId}, json = ${entity.eventJson}"
                )
                // From the 20th stored event on, every call also triggers an upload.
                if (uploadedCount >= 20) {
                    uploadPendingEvents()
                }
                // Runs after every insert, after any upload attempt.
                maintainCacheSize()
            } catch (e: Exception) {
                MediaImageUtils.logErrorWithTag("AnalyticsTracker", "Failed to track event: ${e.message}")
            }
        }
    }

}
