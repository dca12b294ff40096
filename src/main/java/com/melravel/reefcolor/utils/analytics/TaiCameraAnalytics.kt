/*
 * Turns camera, device-connection and app-lifecycle happenings into analytics events. Each public
 * track method launches a coroutine on the class's IO scope and builds a parameter map, sometimes
 * with help from dataMapper, DeviceRegistry and firmwareVersionManager. It passes that map to
 * analyticsTracker.trackEvent as a "system" or "click" event, and some methods also write a log
 * line through RenderRegistry. Calls return at once, and nothing here orders the events of
 * separate calls. Any Throwable inside a launched block is caught and printed, so failures never
 * reach the caller.
 */
package com.melravel.reefcolor.utils.analytics

import android.bluetooth.BluetoothDevice
import android.content.Context
import app.device.DeviceRegistry
import app.logging.RenderRegistry
import com.melravel.reefcolor.domain.manager.FirmwareVersionManager
import com.melravel.reefcolor.model.analytics.DeviceConfig
import com.melravel.reefcolor.model.analytics.DeviceInfo
import com.melravel.reefcolor.model.entity.DeviceIdentity
import com.melravel.reefcolor.model.entity.SettingConfigParam
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * TAI 相机分析工具类
 * 封装相机拍摄、设备设置相关的所有分析事件追踪方法
 */
class TaiCameraAnalytics(
    private val analyticsTracker: AnalyticsTracker,
    private val dataMapper: AnalyticsDataMapper,
    private val context: Context,
    private val firmwareVersionManager: FirmwareVersionManager
) {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later track calls still
     * launch; the IO dispatcher hosts the suspending version lookups and the ten-second wait in
     * trackDeviceConnect.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Every construction overwrites the shared field, so it always points at the most recently
     * created instance.
     */
    init {
        // 设置单例实例
        Companion.instance = this
    }

    companion object {
        /**
         * Volatile makes the assignment in init visible to other threads; JvmField exposes it to
         * Java as a plain static field.
         */
        @Volatile
        @JvmField
        var instance: TaiCameraAnalytics? = null
    }

    /**
     * Sends "system"/"4k_not_supported_warning" with the negotiated size and aspect ratio, then
     * logs both values.
     */
    fun track4kNotSupportedWarning(
        aspectRatio: Int,
        negotiatedSize: String?
    ) {
        scope.launch {
            try {
                // 构建事件参数
                val params = mutableMapOf<String, Any>().apply {
                    // The map takes non-null values only, so a null size is replaced by "unknown";
                    // the log line below still prints the raw null.
                    val sizeStr = negotiatedSize ?: "unknown"
                    put("negotiated_size", sizeStr)
                    put("aspect_ratio", aspectRatio)
                }

                analyticsTracker.trackEvent(
                    eventType = "system",
                    eventName = "4k_not_supported_warning",
                    eventParams = params
                )

                RenderRegistry.helper.log(
                    message = "track4kNotSupportedWarning: " +
                            "negotiatedSize=$negotiatedSize, aspectRatio=$aspectRatio"
                )
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 追踪应用活跃事件
     *
     * @param timestamp 事件时间戳（毫秒）
     * @param duration 活跃时长（毫秒）
     * @param endTime 活跃结束时间（毫秒）
     * @param deviceType 设备型号名
     */
    fun trackAppActive(
        timestamp: Long,
        duration: Long,
        endTime: Long,
        deviceType: String?
    ) {
        scope.launch {
            try {
                // Values are nullable here, and the map stays empty unless a device name is given.
                val params = mutableMapOf<String, Any?>()

                if (deviceType != null) {
                    // Only the name is known here, so a fixed address string is paired with it to
                    // build the identity that DeviceRegistry turns into the device_type key.
                    val prefixed = DeviceRegistry.getDeviceKey(
                        DeviceIdentity.fromNameAddress(
                            deviceType,
                            "unknow"
                        )
                    )
                    params["device_type"] = prefixed
                    RenderRegistry.helper.log("trackAppActive: 添加device_type=$prefixed, 设备名称=$deviceType")
                } else {
                    RenderRegistry.helper.log("trackAppActive: 无设备信息,不添加device_type字段")
                }

                // An empty map becomes null, so with no deviceType the event carries no parameters
                // at all rather than an empty set.
                val finalParams = if (params.isEmpty()) null else params

                // timestamp, endTime and duration are forwarded as given and are not checked
                // against one another.
                analyticsTracker.trackEvent(
                    eventType = "system",
                    eventName = "active",
                    eventParams = finalParams,
                    eventTimestamp = timestamp,
                    eventEndTime = endTime,
                    eventDuration = duration
                )

            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 追踪应用活跃开始事件
     */
    fun trackAppActiveStart() {
        // Sent with no parameters; pairs with trackAppActive, which carries the timing.
        scope.launch {
            try {
                analyticsTracker.trackEvent(
                    eventType = "system",
                    eventName = "active_start"
                )
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 追踪按钮点击事件（用户主观性行为）
     *
     * @param params 按钮相关属性信息 (如: module: "frame_edit", property: "exposure", value: 23)
     */
    fun trackButtonClick(params: Map<String, Any?>) {
        // Every call is tracked under the event name "frame_edit" whatever params contains; params
        // are forwarded unchanged.
        scope.launch {
            try {
                analyticsTracker.trackEvent(
                    eventType = "click",
                    eventName = "frame_edit",
                    eventParams = params
                )
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 追踪按钮按下事件（设备侧触发行为）
     *
     * @param device 蓝牙设备
     * @param component 配置项 (如: camera_preview_mode, system_auto_off)
     * @param enable 配置标记
     * @param function 观察是否存在 key 为 function (与前面传递参数相关联，可创建多对象)
     * @param function_value 观察是否存在 key 为 function_value (与前面传递参数中的 function 相关联，可创建多对象)
     */
    fun trackButtonDown(
        device: BluetoothDevice,
        component: String,
        function_value: String,
        enable: Boolean = false,
        function: String? = null
    ) {
        scope.launch {
            try {
                val params = mutableMapOf<String, Any?>()

                val ti = DeviceIdentity(device)

                // The model key comes from the registry lookup on the identity built from the
                // Bluetooth device.
                val parsedModel = DeviceRegistry.getDeviceKey(ti)

                val addr: String = device.address
                // With no cached version the event carries an empty string; unlike
                // trackDeviceConnect there is no retry.
                val version = firmwareVersionManager.getCachedVersion(addr) ?: ""

                // enable becomes isFnLongPressed and function becomes actionValue; function_value
                // is not placed in the event and appears only in the log line.
                val config = dataMapper.buildDeviceConfig(
                    identity = ti,
                    targetComponent = component,
                    isFnLongPressed = enable,
                    actionValue = function
                )

                val UUID = dataMapper.extractUuid(device.address)


                val info = DeviceInfo(
                    model = parsedModel,
                    version = version,
                    config = config, // 使用提取的函数构建配置对象
                    uuid = UUID
                )
                // The whole DeviceInfo is nested under the single "device" key.
                params["device"] = info

                // isBluetooth is always true here, since the press comes from the device.
                analyticsTracker.trackEvent(
                    eventType = "click",
                    eventName = "button_down",
                    eventParams = params,
                    isBluetooth = true
                )
                RenderRegistry.helper.log(
                    message = "trackButtonDown: device=${device.name}, component=$component, " +
                            "setting=$function_value, version=${version}, config=${config}"
                )
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 追踪相机配置事件
     *
     * @param support_4k 设备是否支持4K
     * @param support_60fps 设备是否支持60fps
     * @param lenses 用户可用的倍数
     * @param lens_types array - 用户可用的透镜类型
     */
    fun trackCameraCapabilities(
        support_4k: Boolean,
        support_60fps: Boolean,
        lenses: ArrayList<Any?>,
        lens_types: ArrayList<Any?>
    ) {
        scope.launch {
            try {
                val params = mutableMapOf<String, Any?>().apply {
                    // All four capability values are nested under one "camera_capabilities" key
                    // rather than placed at the top level.
                    put("camera_capabilities", mutableMapOf<String, Any?>().apply {
                        put("support_4k", support_4k)
                        put("support_60fps", support_60fps)
                        put("lenses", lenses)
                        put("lens_types", lens_types)
                    })
                }

                analyticsTracker.trackEvent(
                    eventType = "system",
                    eventName = "device_capabilities",
                    eventParams = params
                )

                RenderRegistry.helper.log(
                    message = "trackCameraCapabilities: support4k=$support_4k, support60fps=$support_60fps, lenses=$lenses, lensTypes=$lens_types"
                )
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 追踪相机拍摄事件
     *
     * @param handlerName 滤镜名称或ID
     * @param isTakePhoto 拍照或者录像
     * @param duration 事件时长(毫秒)
     * @param device 蓝牙设备(可选)
     */
    fun trackCameraCapture(
        handlerName: String,
        isTakePhoto: Boolean,
        isBle: Boolean,
        duration: Long?,
        device: BluetoothDevice?,
    ) {
        scope.launch {
            try {

                // The filter parameters are made mutable with nullable values so that "devices"
                // can be added below.
                val params =
                    dataMapper.buildFilterParams(handlerName)
                        .toMutableMap<String, Any?>() // 转换为 (String, Any?) 以兼容 put(Any)

                // Only a video with a known duration gets a non-zero interval; photos always use
                // 0, whatever duration holds.
                var interval: Long = 0
                RenderRegistry.helper.log("trackCameraCapture istakephoto=$isTakePhoto duration=$duration")
                if (!isTakePhoto && duration != null) {
                    interval = duration
                }

                // 构建设备信息列表(使用通用方法)
                // isBle参数控制：只有蓝牙控制时才传递device，否则传null
                val devicesInfo = dataMapper.buildDevicesInfo(
                    context,
                    if (isBle) device else null,
                    firmwareVersionManager
                )
                // The "devices" key is omitted entirely when the list is empty.
                if (devicesInfo.isNotEmpty()) {
                    params["devices"] = devicesInfo
                }

                val eventName = if (isTakePhoto) "photo_take" else "video_record"
                // For a video with duration 5000, startTime is now minus 5000 and endTime is now;
                // for a photo both are about now. The clock is read twice, so they can differ by a
                // millisecond.
                val startTime = System.currentTimeMillis() - interval
                val endTime = System.currentTimeMillis()

                analyticsTracker.trackEvent(
                    eventType = "click",
                    eventName = eventName,
                    eventParams = params,
                    eventTimestamp = startTime,
                    isBluetooth = isBle,  // 传递isBle参数
                    eventEndTime = endTime,
                    eventDuration = interval
                )

            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 按设备地址查询固件版本，查不到时返回空字符串
     */
    private suspend fun getVersionByAddress(address: String?): String {
        // A null address returns an empty string without asking firmwareVersionManager.
        if (address == null) return ""
        return firmwareVersionManager.getCachedVersion(address) ?: ""
    }

    /**
 * 追踪设备连接事件
 *
 * @param deviceName 设备型号名
 */
    fun trackDeviceConnect(deviceName: String, deviceAddress: String?) {
        scope.launch {
            try {
                // 统一走 DeviceIdentity 解析
                val ti = DeviceIdentity.fromNameAddress(deviceName, deviceAddress)

                // For example, with an address but no cached version yet, the first lookup gives
                // "", the coroutine suspends ten seconds without blocking a thread, then looks
                // once more; if that is still empty the event is sent without fw_version.
                var version = getVersionByAddress(deviceAddress)
                if (version.isEmpty() && deviceAddress != null) {
                    kotlinx.coroutines.delay(10000)  // 版本为空时等待后重新查询
                    version = getVersionByAddress(deviceAddress)
                }
                // device_type is always present; fw_version is added only when a version was
                // found.
                val params = mutableMapOf<String, Any>(
                    "device_type" to DeviceRegistry.getDeviceKey(
                        ti,
                    )
                )
                if (version.length > 0) {
                    params["fw_version"] = version
                }
                analyticsTracker.trackEvent(
                    eventType = "system",
                    eventName = "device_connect",
                    eventParams = params
                )
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 追踪设备设置事件
     *
     * @param component 配置项 (如: camera_preview_mode, system_auto_off)
     * @param params SettingConfigParam 对象
     */
    fun trackDeviceSetting(component: String, params: SettingConfigParam) {
        scope.launch {
            try {
                val eventParams = mutableMapOf<String, Any>()
                val devices1 = DeviceRegistry.advertisingHandlers

                val finalDeviceModel = DeviceRegistry.getDeviceKey(params.deviceIdentity)

                // 仅当存在设备地址时构建 DeviceConfig 对象
                var config: DeviceConfig? = null
                // A DeviceConfig is built only when the setting names a device address; otherwise
                // DeviceInfo carries a null config.
                if (params.deviceAddress != null)
                    config = dataMapper.buildDeviceConfig(
                        identity = params.deviceIdentity,
                        targetComponent = component,
                        isFnLongPressed = false,
                        actionValue = null,
                    )

                // extractUuid receives the address even when it is null, so its result decides the
                // uuid in that case.
                val uuid = dataMapper.extractUuid(params.deviceAddress)

                // The version comes from the setting itself, not from firmwareVersionManager.
                val deviceInfo = DeviceInfo(
                    model = finalDeviceModel,
                    version = params.deviceVersion,
                    config = config,
                    uuid = uuid
                )
                // As in trackButtonDown, the device details sit under the single "device" key.
                eventParams["device"] = deviceInfo

                analyticsTracker.trackEvent(
                    eventType = "click",
                    eventName = "device_setting",
                    eventParams = eventParams
                )
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }


    /**
     * 追踪 initAppId 事件
     */
    fun trackInitAppId() {
        // Sent with no parameters, as a "system" event like trackAppActiveStart.
        scope.launch {
            try {
                analyticsTracker.trackEvent(
                    eventType = "system",
                    eventName = "init_app_id"
                )
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
