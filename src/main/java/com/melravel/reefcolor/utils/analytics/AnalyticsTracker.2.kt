package com.melravel.reefcolor.utils.analytics

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.melravel.reefcolor.model.analytics.AnalyticsEventModel
import com.melravel.reefcolor.model.analytics.AnalyticsUploadRequest
import com.melravel.reefcolor.model.analytics.AppInfo
import com.melravel.reefcolor.model.analytics.EventContext
import com.melravel.reefcolor.model.analytics.RunInfo
import com.melravel.reefcolor.repository.db.AppDatabase
import app.device.DeviceModelDetector
import app.device.MmkvHolder
import device.getSelectedLanguage
import device.isTelesinAPK
import device.logDebugWithTag
import device.logErrorWithTag
import com.melravel.reefcolor.model.analytics.AnalyticsEventEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.auth.ApiService
import java.util.Locale
import java.util.Timer
import java.util.TimeZone

class AnalyticsTracker(
    private val context: Context,
    private val database: com.melravel.reefcolor.repository.db.AppDatabase,
    private val analyticsApi: ApiService,
    private val gson: Gson
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later trackEvent and
     * upload calls still run on the IO pool.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // 上传中在android项目里，针对所有的对象，都是唯一的，全局锁 所以，不能定义成一个 成员的 object，必须是定义成一个静态的变量.
    companion object {
        private const val TAG = "AnalyticsTracker"

        // 是否正在上报
        var isUploading = false
        // The regex also strips spaces around , : { } [ ] inside string values, e.g. {"k" : "a ,
        // b"} becomes {"k":"a,b"}.
        private fun minifyJson(json: String): String {
            // 移除换行和多余空白
            return json.replace("\n", "")
                .replace("\r", "")
                .replace(Regex("\\s*([{}\\[\\]:,])\\s*"), "$1")
                .trim()
        }
    }

    // 上传完成后数据库中的事件数量
    private var uploadedCount = 0

    init {
        // 启动定时上传，每 30 秒一次
        Timer().scheduleAtFixedRate(UploadTimerTask(this), 
            30000L, 
            30000L)

        // One upload attempt runs right away at construction, besides the timer below.
        scope.launch {
            uploadPendingEvents()
        }
    }


    

    private fun buildEventModel( 
        eventName: String,
        eventAction: String,
        eventCategory: String,
        eventExtra: Map<String, Any?>? = null,
        eventTimestamp: Long? = null,
        eventDeviceConnStartTime: Long? = null,
        eventDeviceConnEndTime: Long? = null
    ): AnalyticsEventModel {
        // 获取或生成设备ID
        val deviceId = try {
            // The id is stored on first use and reused after that. If the store throws, the random
            // id below is used for this event only and is not saved, so it differs per event.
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
            appId = deviceId,
            appPlatform = "Android",
            appVendor = Build.BRAND,
            appDevice = Build.MODEL,
            appVersion = "2.4.4",
            appLang = getSelectedLanguage(),
            appOsVersion = Build.VERSION.RELEASE,
            appLocale = Locale.getDefault().toLanguageTag(),
            appCppPlatform = if (DeviceModelDetector.isBrand("huawei") && isTelesinAPK()) "droitong" else "",
            appCppVendorModel = DeviceModelDetector.resolveMarketModel(),
        )

        // 构建RunInfo
        val timezone = try {
            val offsetMillis = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            // Integer division truncates toward zero. +5:30 (19800000 ms) gives "UTC+5", -3:30
            // gives "UTC-3", and zero gives "UTC+0", because %+d always prints a sign. The offset
            // is taken at the current instant, so daylight saving is included.
            val offsetHours = offsetMillis / 3600000
            String.format("UTC%+d", offsetHours)
        } catch (e: Exception) {
            "UTC+0"
        }

        val ipAddress = null

        val networkType = try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = cm.activeNetwork
            val caps = cm.getNetworkCapabilities(network)
            when {
                // Wi-Fi is checked first, so a network with both transports reports "wifi". If
                // there is no active network or capabilities are null, the result is "unknown".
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
            ip = ipAddress,
            networkType = networkType
        )

        // 构建EventContext
        val eventContext = EventContext(
            appInfo = appInfo,
            runInfo = runInfo
        )

        // 生成事件ID和时间戳
        val eventId = java.util.UUID.randomUUID().toString()
        // logId is always the build time in ms, while createTime may be a timestamp supplied by
        // the caller.
        val logId = System.currentTimeMillis()
        val createTime = eventTimestamp ?: System.currentTimeMillis()

        // 转换event_ext为JSON字符串
        val eventExtJson = eventExtra?.let { gson.toJson(it) }

        // 转换event_context为JSON字符串
        val eventContextJson = gson.toJson(eventContext)


        // 构建AnalyticsEventModel
        return AnalyticsEventModel(
            eventId = eventId,
            eventModule = eventCategory,
            eventClass = eventName,
            eventType = eventAction,
            logId = logId,
            eventLevel = null,
            // 毫秒
            eventTimestamp = createTime,

            eventDeviceConnStartTime = eventDeviceConnStartTime,
            // 毫秒
            eventDeviceConnEndTime = eventDeviceConnEndTime,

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

            // The cache holds at most 1000 rows. With 1005 rows, deleteOldEvents(5) brings it back
            // to 1000.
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
    private suspend fun uploadPendingEvents() {
        logDebugWithTag(TAG, "uploadPendingEvents ${this}")
        // A busy upload makes this call return at once instead of waiting. Its rows stay pending
        // and a later timer tick or call picks them up.
        if (isUploading) {
            logDebugWithTag(TAG, "Uploading, skip report")
            return
        }
        // This is set before the try so the finally clears it on every exit, including the early
        // returns for no pending rows or no parsable rows.
        isUploading = true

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

            // Only codes 200 and 0 count as success. Any other code leaves every row pending for
            // the next attempt.
            if (response.code == 200 || response.code == 0) {
                // 上传成功，标记为已上传
                val eventIds = pendingEvents.map { it.id }
                database.analyticsEventDao().markAsUploaded(eventIds)

                // 清理已上传的事件
                database.analyticsEventDao().clearUploaded()

                // 更新计数
                uploadedCount = database.analyticsEventDao().getUnuploadedEventCount()

                logDebugWithTag(TAG, "Successfully uploaded ${eventModels.size} events")
            } else {
                logErrorWithTag(TAG, "Upload failed with response: ${response.code}")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to upload events: ${e.message}")
        } finally {
            isUploading = false
        }
    }

    // region 事件跟踪
    /**
     * 跟踪事件
     */
    fun trackEvent(
        eventName: String,
        eventCategory: String,
        eventExtra: Map<String, Any?>? = null,
        eventTimestamp: Long? = null,
        saveToDB: Boolean = false,
        eventDeviceConnStartTime: Long? = null,
        eventDeviceConnEndTime: Long? = null
    ) {
        scope.launch {
            try {
                val eventModel = buildEventModel(
                    eventName = if (saveToDB) eventName else eventName+"_noDB",
                    eventAction = "click",
                    eventCategory = eventCategory,
                    eventExtra = eventExtra,
                    eventTimestamp = eventTimestamp,
                    eventDeviceConnStartTime = eventDeviceConnStartTime,
                    eventDeviceConnEndTime = eventDeviceConnEndTime
                )


                // 保存到数据库
                saveEvent(eventModel,saveToDB)

                // 更新缓存大小
                maintainCacheSize()

                logDebugWithTag(TAG, "Tracked event: $eventName")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to track event: ${e.message}")
            }
        }
    }

    private suspend fun saveEvent(eventModel: AnalyticsEventModel, saveToDB: Boolean) {

        // Only saveToDB events are written to the database and so uploaded. Every event, saved or
        // not, goes to DynamicLogHandler.
        if (saveToDB) {
            // 转换为数据库实体
            val eventEntity = AnalyticsEventEntity(
                eventId = eventModel.eventId,
                eventJson = gson.toJson(eventModel)
            )

            // 保存到数据库
            database.analyticsEventDao().insertEvent(eventEntity)
        }


        DynamicLogHandler.log(eventModel)

    }

    // 解析JSON为AnalyticsEventModel的兼容版本
    fun parseEventJson(json: String): AnalyticsEventModel? {
        // Any malformed row yields null, so the caller's mapNotNull drops it.
        return try {
            val jsonElement = JsonParser.parseString(json)
            val jsonObject = jsonElement.asJsonObject

            // 处理event_ext字段
            if (jsonObject.has("event_ext")) {
                val eventExtElement = jsonObject.get("event_ext")

                // An event_ext given as a JSON object is replaced by its compact string form,
                // because the model takes it as a string. A value that is already a string passes
                // through unchanged.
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

    // endregion
}
