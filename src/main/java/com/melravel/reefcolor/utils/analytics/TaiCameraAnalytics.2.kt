package com.melravel.reefcolor.utils.analytics

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import com.melravel.reefcolor.domain.manager.FirmwareVersionManager
import com.melravel.reefcolor.model.entity.SettingConfigParam
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * TaiCamera应用数据统计类
 * 负责收集和统计TaiCamera应用的各种数据
 * 单例模式
 */
class TaiCameraAnalytics(
    private val analyticsTracker: AnalyticsTracker,
    private val dataMapper: AnalyticsDataMapper,
    private val context: Context,
    private val firmwareVersionManager: FirmwareVersionManager
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        // 设置单例实例
        Companion.instance = this
    }

    companion object {
        @Volatile
        private var instance: TaiCameraAnalytics? = null
    }

    /**
     * 根据设备地址获取固件版本
     */
    private suspend fun getVersionByAddress(address: String?): String {
        // A null address or an uncached version gives "" rather than null, so cam_ver is always a
        // string.
        if (address == null) return ""
        return firmwareVersionManager.getCachedVersion(address) ?: ""
    }

    /**
     * 1. 内部、新增功能逻辑按钮按下等NULL处理
     * 组件按下
     */
    fun trackButtonDown(
        device: BluetoothDevice,
        component: String,
        setting: String,
        isToggleClick: Boolean = false,
        componentValue: String? = null
    ) {
        scope.launch {
            try {
                // tai_model is always "toggle", whatever isToggleClick says; that flag goes
                // separately under is_toggle.
                val model = "toggle"
                val param = mutableMapOf<String, Any?>().apply {
                    // On Android 12+, device.name can throw SecurityException without the
                    // BLUETOOTH_CONNECT permission. This catch turns that into a log line and no
                    // event.
                    put("camera", dataMapper.getTlsnCusName(device.name))
                    put("cam_ver", getVersionByAddress(device.address))
                    put("component_name", component)
                    put("value", componentValue)
                    put("is_toggle", isToggleClick)
                    put("tai_model", model)
                    put("button_name", setting)
                }

                // No saveToDB is passed here, so it defaults to false. This event never reaches
                // the database upload and is logged as "button_down_noDB". The same holds for
                // every method in this class.
                analyticsTracker.trackEvent(
                    eventName = "button_down",
                    eventCategory = "for_analysis",
                    eventExtra = param
                )
            } catch (e: Exception) {
                Log.e("Analytics", "Failed to track button down: ${e.message}")
            }
        }
    }

    /**
     * 2. 相机支持能力数据上报
     */
    fun trackCameraCapabilities(
        supports4k: Boolean,
        supports60fps: Boolean,
        resolutions: ArrayList<String>,
        frameRates: ArrayList<String>
    ) {
        scope.launch {
            try {
                val params = mapOf(
                    "supports_4k" to supports4k,
                    "supports_60fps" to supports60fps,
                    "resolutions" to resolutions,
                    "frame_rates" to frameRates
                )
                analyticsTracker.trackEvent(
                    eventName = "camera_capabilities",
                    eventCategory = "app_camera",
                    eventExtra = params
                )
            } catch (e: Exception) {
                Log.e("Analytics", "Failed to track camera capabilities: ${e.message}")
            }
        }
    }

    /**
     * APP 进入活跃状态时上报
     */
    fun trackAppActiveStart() {
        // There is no try here. trackEvent only launches on the tracker's scope and catches its
        // own failures there.
        scope.launch {
            analyticsTracker.trackEvent(
                eventName = "app_active_start",
                eventCategory = "for_debug"
            )
        }
    }

    /**
     * 7. APP 活跃  每次应用启动/切换到前台时，触发一次，主动上报这个事件，同时记录 APP启动时间 与 APP上一次进入后台的时间，新旧两个 启动的APP的 ID
     */
    fun trackAppActive(
        startTimeStamp: Long,
        activeStartTime: Long,
        activeEndTime: Long,
        newAppId: String
    ) {
        scope.launch {
            try {
                analyticsTracker.trackEvent(
                    eventName = "app_active",
                    eventCategory = "for_analysis",
                    eventExtra = mapOf(
                        "bg_timestamp" to activeStartTime,
                        "startup_time" to activeEndTime,
                        "app_id" to newAppId
                    ),
                    eventTimestamp = startTimeStamp
                )
            } catch (e: Exception) {
                Log.e("Analytics", "Failed to track app active: ${e.message}")
            }
        }

    }


    /**
     * 4. 4K 不支持警告上报
     */
    fun track4kNotSupportedWarning(deviceMtu: Int, currentResolution: String) {
        scope.launch {
            try {
                analyticsTracker.trackEvent(
                    eventName = "4k_not_supported_warning",
                    eventCategory = "for_test",
                    eventExtra = mapOf(
                        "device_mtu" to deviceMtu,
                        "current_resolution" to currentResolution
                    )
                )
            } catch (e: Exception) {
                Log.e("Analytics", "Failed to track 4K not supported warning: ${e.message}")
            }
        }
    }

    /**
     * 5. 拍摄事件上报
     */
    fun trackCameraCapture(
        filterName: String,
        isPhoto: Boolean,
        isLongPressEvent: Boolean = false,
        isLongPress4KEvent: Long?,
        cameraBtDevice: BluetoothDevice?
    ) {
        scope.launch {
            try {
                analyticsTracker.trackEvent(
                    eventName = "camera_capture",
                    eventCategory = "for_analysis",
                    eventExtra = mapOf(
                        "cam_ver" to getVersionByAddress(cameraBtDevice?.address),
                        "type" to if (isPhoto) "photo" else "video",
                        "resolution" to filterName,
                        "isLongPressEvent" to isLongPressEvent
                    ),

                    eventDeviceConnStartTime = isLongPress4KEvent,
                    eventDeviceConnEndTime = System.currentTimeMillis()
                )
            } catch (e: Exception) {
                Log.e("Analytics", "Failed to track camera capture: ${e.message}")
            }
        }
    }

    /**
     * 6 -- APP统计上报，每次点击事件，都需要 会有一个 tye 与 分类
     */
    fun trackButtonClick(params: Map<String, Any?>) {
        scope.launch {
            analyticsTracker.trackEvent(
                eventName = "button_click",
                eventCategory = "for_analysis",
                eventExtra = params,
            )
        }
    }

    /**
     * 1.新建初始化设备 & 连接设备
     */
    fun trackInitAppId() {
        scope.launch {
            try {
                analyticsTracker.trackEvent(
                    eventName = "init_app_id",
                    eventCategory = "for_debug"
                )
            } catch (e: Exception) {
                Log.e("Analytics", "Failed to track init app id: ${e.message}")
            }
        }
    }

    /**
     * 2.设备连接
     */
    fun trackDeviceConnect(
        deviceName: String,
        scenario_type: String?
    ) {
        scope.launch {
            try {
                val params = mapOf(
                    "status" to deviceName,
                    "scene" to "lowpower_mode",
                    "scenario_type" to scenario_type
                )
                analyticsTracker.trackEvent(
                    eventName = "device_connect",
                    eventCategory = "for_analysis",
                    eventExtra = params,
                )
            } catch (e: Exception) {
                Log.e("Analytics", "Failed to track device disconnect: ${e.message}")
            }
        }
    }


    /**
     * 3. 设备配置
     */
    fun trackDeviceSetting(
        component: String,
        settingConfigParam: SettingConfigParam
    ) {
        // Shutter sound changes return before any coroutine starts, so they are never tracked.
        if (component == "shutter_sound") return
        scope.launch {
            try {
                // Extra fields come entirely from dataMapper for this component. Failures there
                // are caught below and no event is sent.
                val additionalParams = dataMapper.getAdditionalParams(component, settingConfigParam)


                analyticsTracker.trackEvent(
                    eventName = "device_setting_change",
                    eventCategory = "for_analysis",
                    eventExtra = additionalParams,
                )
            } catch (e: Exception) {
                Log.e("Analytics", "Failed to track device setting: ${e.message}")
            }
        }
    }

}
