/*
 * Queues analytics events in the local database and uploads them in batches. trackEvent builds an
 * AnalyticsEventModel with app, timezone and network context and stores its JSON as a pending row.
 * Once the per-instance counter reaches 20 it calls uploadPendingEvents, then trims the table to
 * 1000 rows. Uploads also run once at construction and every 30 seconds from a Timer through
 * UploadTimerTask, all on the IO scope. The companion's isUploading flag is shared by all
 * instances in the process, so only one upload runs at a time.
 */
package com.melravel.reefcolor.utils.analytics

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log
import app.auth.ApiService
import app.device.DeviceModelDetector
import app.device.MediaImageUtils
import app.device.MediaImageUtils.logDebugWithTag
import app.device.MediaImageUtils.logErrorWithTag
import app.device.MmkvHolder
import app.device.getSelectedLanguage
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.melravel.reefcolor.model.analytics.AnalyticsEventEntity
import com.melravel.reefcolor.model.analytics.AnalyticsEventModel
import com.melravel.reefcolor.model.analytics.AnalyticsUploadRequest
import com.melravel.reefcolor.model.analytics.AppInfo
import com.melravel.reefcolor.model.analytics.EventContext
import com.melravel.reefcolor.model.analytics.RunInfo
import com.melravel.reefcolor.repository.db.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.Timer
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/** 事件队列 & 上传管理器 */
class AnalyticsTracker(
    private val context: Context,
    private val database: AppDatabase,
    private val analyticsApi: ApiService,
    private val gson: Gson
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later events and timer
     * ticks still run. The scope is internal so that UploadTimerTask can launch in it.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // 上传中在android项目里，针对所有的对象，都是唯一的，全局锁 所以，不能定义成一个 成员的 object，必须是定义成一个静态的变量.
    companion object {
        private const val TAG = "AnalyticsTracker"

        // 是否正在上报
        val isUploading = AtomicBoolean(false)
        // Strips newlines and any whitespace around JSON punctuation, e.g. `{ "a" : 1 }` becomes
        // `{"a":1}`. The regex does not distinguish quoted text, so such spaces inside string
        // values are removed too.
        private fun minifyJson(json: String): String {
            // 移除换行和多余空白
            return json.replace("\n", "")
                .replace("\r", "")
                .replace(Regex("\\s*([{}\\[\\]:,])\\s*"), "$1")
                .trim()
        }
    }

    /**
     * Counts events tracked since the last successful upload. On success it is reset to the
     * database's unuploaded count, which includes rows stored while the upload ran.
     */
    private val uploadedCount = AtomicInteger(0)

    /**
     * The first timer tick comes 30 s after construction, so the launch below uploads rows left
     * from earlier runs right away.
     */
    init {
        // 启动定时上传，每 30 秒一次
        Timer().scheduleAtFixedRate(UploadTimerTask(this), 
            30000L, 
            30000L)

        scope.launch { uploadPendingEvents() }
    }

    fun trackEvent(
        eventType: String,
        eventName: String,
        isBluetooth: Boolean = false,
        eventParams: Map<String, Any?>? = null,
        eventTimestamp: Long? = null,
        eventEndTime: Long? = null,
        eventDuration: Long? = null
    ) {
        // Returns at once. Building, storing and any upload happen on the IO scope, so rows may be
        // stored in a different order than the calls were made.
        scope.launch {
            try {
                // isBluetooth only chooses the event source, "device" or "app".
                val deviceType = if (isBluetooth) "device" else "app"
                val event = buildEventModel(
                    eventType,
                    eventName,
                    deviceType,
                    eventParams,
                    eventTimestamp,
                    eventEndTime,
                    eventDuration
                )
                val json = gson.toJson(event)
                // The stored JSON is the whole model, which parseEventJson reads back at upload
                // time; the row starts as not uploaded.
                val entity = AnalyticsEventEntity(
                    0L,
                    event.eventId,
                    json,
                    System.currentTimeMillis(),
                    false
                )
                database.analyticsEventDao().insertEvent(entity)

                val pendingCount = uploadedCount.incrementAndGet()
                MediaImageUtils.logDebugWithTag(
                    "AnalyticsTracker",
                    "Event tracked: $eventType-$eventName, pending count: $pendingCount"
                )
                MediaImageUtils.logDebugWithTag(
                    "AnalyticsTracker",
                    "Event tracked: ${entity.eventId}, json = ${entity.eventJson}"
                )
                // At 20 or more an upload is tried inline. If another upload holds isUploading,
                // the call returns without waiting and the counter keeps growing, so each later
                // event tries again.
                if (pendingCount >= 20) {
                    uploadPendingEvents()
                }
                // Trimming runs after every insert, whether or not an upload happened.
                maintainCacheSize()
            } catch (e: Exception) {
                MediaImageUtils.logErrorWithTag("AnalyticsTracker", "Failed to track event: ${e.message}")
            }
        }
    }

    private fun buildEventModel(
        eventType: String,
        eventName: String,
        eventSource: String,
        eventExtra: Map<String, Any?>? = null,
        eventTimestamp: Long? = null,
        eventEndTime: Long? = null,
        eventDuration: Long? = null
    ): AnalyticsEventModel {
        // 获取或生成设备ID
        val deviceId = try {
            // The device id is created once and stored, so later events reuse it. If the store
            // throws, that event gets a fresh random id that is not saved.
            val store = MmkvHolder.mmkvStore
            val id = store.getString("device_id", null)
            id ?: run {
                val newId = java.util.UUID.randomUUID().toString()
                store.putString("device_id", newId)
                newId
            }
        } catch (e: Exception) {
            java.util.UUID.randomUUID().toString()
        }

        // 构建AppInfo
        val appInfo = AppInfo(
            id = deviceId,
            platform = "Android",
            brand = Build.BRAND,
            model = Build.MODEL,
            version = "2.4.4",
            language = getSelectedLanguage(),
            osVersion = Build.VERSION.RELEASE,
            osLanguage = Locale.getDefault().toLanguageTag(),
            marketModel = DeviceModelDetector.resolveMarketModel(),
        )

        // 构建RunInfo
        val timezone = try {
            val offsetMillis = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            // Whole hours only, truncated toward zero: a +5:30 offset is 19800000 ms, /3600000
            // gives 5 and the label "UTC+5". The offset is the current one, so daylight saving
            // time changes the label.
            val offsetHours = offsetMillis / 3600000
            String.format("UTC%+d", offsetHours)
        } catch (e: Exception) {
            "UTC+0"
        }

        val networkType = try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = cm.activeNetwork
            val caps = cm.getNetworkCapabilities(network)
            when {
                // Wi-Fi is checked first, so a network with both transports reports "wifi". No
                // active network gives null caps and "unknown".
                caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> "wifi"
                caps?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> "4g/5g"
                else -> "unknown"
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get network type: ${e.message}")
            "unknown"
        }

        val runInfo = RunInfo(
            timezone = timezone,
            networkType = networkType
        )

        // 构建EventContext
        val eventContext = EventContext(
            appInfo = appInfo,
            runInfo = runInfo
        )

        // 生成事件ID和时间戳
        val eventId = java.util.UUID.randomUUID().toString()
        // eventTime falls back to now, but startTime stays null when no timestamp was passed.
        val createTime = eventTimestamp ?: System.currentTimeMillis()

        // 转换event_ext为JSON字符串
        val eventExtJson = eventExtra?.let { gson.toJson(it) }

        // 转换event_context为JSON字符串
        val eventContextJson = gson.toJson(eventContext)

        // 构建AnalyticsEventModel
        return AnalyticsEventModel(
            eventId = eventId,
            eventSource = eventSource,
            eventType = eventType,
            eventName = eventName,
            // 毫秒
            eventTime = createTime,
            startTime = eventTimestamp,
            endTime = eventEndTime,
            duration = eventDuration,
            eventExt = eventExtJson,
            eventContext = eventContextJson
        )
    }


    /**
     * 维护缓存大小，最多保留 1000 条事件
     */
    private suspend fun maintainCacheSize() {
        try {
            val currentSize = database.analyticsEventDao().getEventCount()

            // Uploaded rows not yet cleared also count toward the limit. Example: 1005 rows gives
            // deleteOldEvents(5).
            if (currentSize > 1000) {
                val deleteCount = currentSize - 1000
                database.analyticsEventDao().deleteOldEvents(deleteCount)
                logDebugWithTag(TAG, "Cleaned up $deleteCount old events to maintain cache size")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to maintain cache size: ${e.message}")
        }
    }

    /**
     * 上传待处理的事件
     */
    internal suspend fun uploadPendingEvents() {
        logDebugWithTag(TAG, "uploadPendingEvents ${this}")
        // A busy upload makes this call return at once instead of waiting. Its rows stay pending
        // and a later timer tick or call picks them up.
        // This is set before the try so the finally clears it on every exit, including the early
        // returns for no pending rows or no parsable rows.
        if (!isUploading.compareAndSet(false, true)) {
            logDebugWithTag(TAG, "Uploading, skip report")
            return
        }

        try {
            // 查询所有未上传的事件
            val pendingEvents = database.analyticsEventDao().getPendingEvents()

            if (pendingEvents.isEmpty()) {
                return
            }

            logDebugWithTag(TAG, "Uploading ${pendingEvents.size} events")

            // 转换为AnalyticsEventModel列表
            val eventModels = pendingEvents.mapNotNull { event ->
                try {
                    // parseEventJson catches its own errors and returns null, so a row that fails
                    // to parse is left out of the request but stays in pendingEvents.
                    parseEventJson(event.eventJson)
                } catch (e: Exception) {
                    logErrorWithTag(TAG, "Failed to parse event JSON: ${e.message}")
                    null
                }
            }

            if (eventModels.isEmpty()) {
                return
            }

            // 上传数据
            val request = AnalyticsUploadRequest(eventModels)
            val response = analyticsApi.uploadAnalytics(request)

            // A code of 200 or 0 counts as success. Any other code, or an exception, leaves every
            // row pending for the next attempt.
            if (response.code == 200 || response.code == 0) {
                // 上传成功，标记为已上传
                val eventIds = pendingEvents.map { it.id }
                // Every fetched row is marked, including rows dropped for failing to parse, so
                // those rows are cleared too and never retried.
                database.analyticsEventDao().markAsUploaded(eventIds)

                // 清理已上传的事件
                database.analyticsEventDao().clearUploaded()

                // 更新计数
                uploadedCount.set(database.analyticsEventDao().getUnuploadedEventCount())

                logDebugWithTag(TAG, "Successfully uploaded ${eventModels.size} events")
            } else {
                logErrorWithTag(TAG, "Upload failed with response: ${response.code}")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to upload events: ${e.message}")
        } finally {
            isUploading.set(false)
        }
    }

    // 解析JSON为AnalyticsEventModel的兼容版本
    fun parseEventJson(json: String?): AnalyticsEventModel? {
        // Rows may hold event_ext and event_context either as nested objects or as strings.
        // Objects are re-serialized and written back as compact strings so they fit the model's
        // string fields: {"event_ext":{"k":1}} becomes {"event_ext":"{\"k\":1}"}. String values
        // are left as they are.
        return try {
            // Invalid JSON, or a root that is not an object, throws here and the method returns
            // null.
            val jsonElement = JsonParser.parseString(json)
            val jsonObject = jsonElement.asJsonObject

            // 处理event_ext字段
            if (jsonObject.has("event_ext")) {
                val eventExtElement = jsonObject.get("event_ext")

                if (eventExtElement.isJsonObject) {
                    val eventExtJson = gson.toJson(eventExtElement)
                    val minifiedJson = minifyJson(eventExtJson)
                    jsonObject.addProperty("event_ext", minifiedJson)
                }
            }

            // 处理event_context字段
            if (jsonObject.has("event_context")) {
                val eventContextElement = jsonObject.get("event_context")

                if (eventContextElement.isJsonObject) {
                    val eventContextJson = gson.toJson(eventContextElement)
                    val minifiedJson = minifyJson(eventContextJson)
                    jsonObject.addProperty("event_context", minifiedJson)
                }
            }

            // 转换为AnalyticsEventModel
            gson.fromJson(jsonObject, AnalyticsEventModel::class.java)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse event JSON compatibly: ${e.message}")
            null
        }
    }
}
