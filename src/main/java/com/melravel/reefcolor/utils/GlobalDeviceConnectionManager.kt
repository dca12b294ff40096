/*
 * Keeps one process-wide coordinator for connected Bluetooth devices. It holds a
 * RemoteControlManager per device address and sends commands, queries and cached-state reads to
 * the matching device's command sender. It also runs a ManagerState machine: initialize() checks
 * permissions and the adapter, registers a BluetoothStateReceiver, moves to READY and then starts
 * detection of already connected devices on a main-thread scope. Foreground and background changes
 * switch each sender's ready flag, heartbeat or status query, and restart detection. Connection
 * order is kept in a list so the device connected most recently counts as the current one.
 */
package com.melravel.reefcolor.utils

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.melravel.reefcolor.MainActivityCallbacks
import com.melravel.reefcolor.MainActivityCallbacks2
import com.melravel.reefcolor.RemoteKeyHandler
import com.melravel.reefcolor.domain.manager.FirmwareVersionManager
import com.melravel.reefcolor.model.entity.DeviceIdentity
import com.melravel.reefcolor.ui.MainViewModel
import com.melravel.reefcolor.ui.StateListener
import com.melravel.reefcolor.ui.components.LightSettingsPopup2
import app.device.DeviceRegistry
import app.device.DeviceState
import app.device.MmkvHolder
import app.device.ZoomFillLightState
import app.logging.RenderRegistry
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class GlobalDeviceConnectionManager(val context: Context) {
    companion object {
        @Volatile
        var instance: GlobalDeviceConnectionManager? = null

        /**
         * Double-checked locking. The volatile read outside the lock skips synchronization once
         * the instance exists, and the second check inside the lock stops two threads from each
         * creating one. Only the application context is stored, so the singleton holds no
         * Activity. Any context passed after the first call is ignored.
         */
        fun getInstance(context: Context): GlobalDeviceConnectionManager {
            return instance ?: synchronized(this) {
                instance ?: GlobalDeviceConnectionManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    // 设备连接状态
    enum class ManagerState {
        UNINITIALIZED,  // 未初始化
        INITIALIZING,   // 正在初始化
        READY,         // 就绪状态
        CONNECTING,    // 正在连接设备
        CONNECTED,     // 设备已连接
        DISCONNECTED,  // 设备已断开
        ERROR         // 错误状态
    }

    // events
    var deviceListener: MainActivityCallbacks2? = null
    var remoteKeyListener: RemoteKeyHandler? = null
    var flashListener: MainActivityCallbacks2? = null
    /**
     * The generated setter is renamed to assignStateListener so it does not clash on the JVM with
     * the explicit setStateListener method below.
     */
    @set:JvmName("assignStateListener")
    var stateListener: StateListener? = null
    var settingsHost: MainActivityCallbacks? = null
    // 当前管理器状态
    private var state: ManagerState = ManagerState.UNINITIALIZED
    // 添加 Bluetooth 相关变量
    private var bluetoothAdapter: BluetoothAdapter? = null
    // 固件版本管理器
    var firmwareVersionManager: FirmwareVersionManager? = null
    // 添加连接顺序记录
    private val connectionOrder = mutableListOf<BluetoothDevice>()
    /**
     * With SupervisorJob, a failing child coroutine does not cancel its siblings. Work launched
     * here starts on the main thread unless a dispatcher is given, as queryVersionForDevice does
     * with IO.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // 已连接设备的管理器（按地址）
    val deviceManagers = ConcurrentHashMap<String, RemoteControlManager>()

    // 应用前后台状态跟踪
    @set:JvmName("assignAppInForeground")
    var appInForeground = false
    /**
     * When set, detectAndConnectExistingDevices skips its state guard and detects from any state.
     */
    var needDetectAfterForeground = false

    /**
     * Fallback for getCurrentDevice when connectionOrder is empty. In this class it is assigned
     * only by addConnectedDevice.
     */
    private var currentConnectedDevice: BluetoothDevice? = null

    // 添加缓存集合，用于存储待处理的设备
    val pendingDevices = mutableSetOf<BluetoothDevice>()

    /**
     * Checks every manager without stopping at the first match and logs how long the scan took. It
     * returns false when no managers are registered.
     */
    fun hasPreFlash() : Boolean {
        val t = System.currentTimeMillis()
        var hasFlash = false
        for ((_, manager) in deviceManagers) {
            if (DeviceRegistry.isFlashlight(DeviceIdentity.from(manager.connectedDevice))) {
                hasFlash = true
            }
        }
        RenderRegistry.helper.d("hasPreFlash cost ${System.currentTimeMillis() - t}")
        return hasFlash
    }

    // 蓝牙广播接收器
    private var bluetoothReceiver: BluetoothStateReceiver? = null

    // 添加独立开关状态跟踪
    val independentSwitchStates = ConcurrentHashMap<String, Boolean>()

    // 辅助方法：将 DeviceState 转换为 ZoomFillLightState，缺少必要字段时返回 null
    fun buildDeviceState(p: DeviceState): ZoomFillLightState? {
        // Returns null if any of the five required fields is missing. Each raw value prefers the
        // device-reported raw field and is otherwise derived from the 0..100 value.
        val brightness = p.brightness ?: return null
        val colorTemperature = p.colorTemperature ?: return null
        val focalLength = p.focalLength ?: return null
        val isPowerOn = p.isPowerOn ?: return null
        val batteryLevel = p.batteryLevel ?: return null
        // A reported raw brightness is clamped to 1..20. Otherwise 0..100 maps to 1..20, e.g.
        // brightness 50 gives 1 + 50*19/100 = 10.5, which rounds to 11.
        val brightnessRaw = p.rawBrightness?.toInt()?.coerceIn(1, 20)
            ?: (1 + (brightness.coerceIn(0, 100) * (20 - 1) / 100.0f)).roundToInt().coerceIn(1, 20)
        // A reported raw value is used unclamped. Otherwise 0..100 maps to 0..20, e.g. 35 gives
        // 35*20/100 = 7.
        val colorTemperatureRaw = p.rawColorTemperature
            ?: (colorTemperature.coerceIn(0, 100) * (20 - 0) / 100.0f).roundToInt().coerceIn(0, 20)
        // The scale is inverted: focalLength 30 gives (100-30)*200/100 = 140, and 100 gives 0.
        val focalLengthRaw = p.rawFocalLength
            ?: ((100 - focalLength.coerceIn(0, 100)) * (200 - 0) / 100.0f).roundToInt().coerceIn(0, 200)
        // Without a raw power field, power on maps to 0 and power off to 1.
        val powerStateRaw = p.rawPowerState ?: if (isPowerOn) 0 else 1
        return ZoomFillLightState(
            brightness,
            colorTemperature,
            focalLength,
            batteryLevel,
            brightnessRaw,
            colorTemperatureRaw,
            focalLengthRaw,
            powerStateRaw,
            isPowerOn
        )
    }

    // 修改管理器状态
    fun setState(newState: ManagerState) {
        // Always assigns the new state, but logs only when it actually differs from the old one.
        val oldState = state
        state = newState
        if (oldState != newState) {
            RenderRegistry.helper.d("State changed: $oldState -> $newState")
            deviceListener?.let {
                RenderRegistry.helper.d("Device connection manager state changed: $oldState -> $newState")
            }
        }
    }

    // 检测并连接已存在的设备
    fun detectAndConnectExistingDevices() {
        RenderRegistry.helper.d("detectAndConnectExistingDevices currentState = $state needDetectAfterForground = $needDetectAfterForeground")
        // Detection proceeds only from READY or DISCONNECTED unless needDetectAfterForeground is
        // set. A second call while CONNECTING therefore returns early instead of starting an
        // overlapping detection.
        if (state != ManagerState.READY && state != ManagerState.DISCONNECTED && !needDetectAfterForeground) {
            RenderRegistry.helper.w("Manager not ready, skipping device detection")
            return
        }
        // CONNECTING is set before the launch, so the guard above already blocks further calls
        // while the coroutine is queued.
        setState(ManagerState.CONNECTING)
        scope.launch {
            runDetectAndConnectExistingDevices(this@GlobalDeviceConnectionManager)
        }
    }

    // 添加方法：获取指定设备的遥控器管理器
    fun getManager(deviceAddress: String): RemoteControlManager? {
        return deviceManagers[deviceAddress]
    }

    // 读取指定设备的firmware_param，未能发起读取时返回空串
    suspend fun readHexFromProtocol(deviceAddress: String): String = suspendCancellableCoroutine { cont ->
        val started = getManager(deviceAddress)?.commandSender?.readFirmwareParam { hex ->
            if (cont.isActive) cont.resume(hex as? String ?: "")
        } == true
        // Resumes at once with an empty string when there is no manager or sender, or when
        // readFirmwareParam does not return true.
        if (!started) cont.resume("")
    }

    /**
     * Removing before adding keeps each device in the list once and moves a reconnecting device to
     * the end, so lastOrNull yields the device connected most recently.
     */
    fun addConnectedDevice(device: BluetoothDevice) {
        // 如果设备已经在列表中，先移除它
        connectionOrder.remove(device)
        // 把设备添加到列表末尾
        connectionOrder.add(device)
        currentConnectedDevice = device
        RenderRegistry.helper.d("设备已添加到连接顺序: ${device.name} (${device.address})，当前设备列表大小: ${connectionOrder.size}, 当前设备=${currentConnectedDevice?.name}")
    }
    // 添加 getCurrentDevice 方法
    fun getCurrentDevice(): BluetoothDevice? {
        // 如果有已连接的设备，返回最后一个连接的设备；如果没有，返回 currentConnectedDevice
        val device = if (connectionOrder.isNotEmpty()) {
            connectionOrder.lastOrNull()
        } else {
            currentConnectedDevice
        }
        
        if (device == null) {
            RenderRegistry.helper.tag("GlobalDeviceConnectionManager").w("getCurrentDevice: 当前设备为空! 设备连接顺序列表大小=${connectionOrder.size}, currentConnectedDevice=${currentConnectedDevice?.name}")
        } else {
            RenderRegistry.helper.tag("GlobalDeviceConnectionManager").d("getCurrentDevice: 返回当前设备=${device.name}, 设备连接顺序列表大小=${connectionOrder.size}")
        }
        return device
    }

    fun setZoomModeForDevice(zoomMode: Int, deviceAddress: String) {
        val manager = getManager(deviceAddress)
        if (manager != null) {
            // The mode is clamped to 0..1 (e.g. 5 sends 1, -3 sends 0) and is followed by a zero
            // byte. If the manager has no commandSender, nothing is sent.
            val modeValue = zoomMode.coerceIn(0, 1).toByte()
            manager.commandSender?.sendCommand(64.toByte(), modeValue, 0.toByte())
        } else {
            RenderRegistry.helper.tag("GlobalDeviceConnectionManager").w("setZoomModeForDevice: 未找到设备管理器，地址=$deviceAddress")
        }
    }

    fun setSuppleLightBrightnessForDevice(brightness: Int, deviceAddress: String) {
        val manager = getManager(deviceAddress)
        if (manager != null) {
            // Clamping to 0..100 keeps the value below 127, so toByte does not wrap to a negative
            // byte.
            val brightnessValue = brightness.coerceIn(0, 100).toByte()
            manager.commandSender?.sendCommand(36.toByte(), brightnessValue)
        } else {
            RenderRegistry.helper.tag("GlobalDeviceConnectionManager").w("setSuppleLightBrightnessForDevice: 未找到设备管理器，地址=$deviceAddress")
        }
    }

    fun setFlashLightBrightnessForDevice(brightness: Int, deviceAddress: String) {
        val manager = getManager(deviceAddress)
        if (manager != null) {
            val brightnessValue = brightness.coerceIn(0, 100).toByte()
            manager.commandSender?.sendCommand(40.toByte(), brightnessValue)
        } else {
            RenderRegistry.helper.tag("GlobalDeviceConnectionManager").w("setFlashLightBrightnessForDevice: 未找到设备管理器，地址=$deviceAddress")
        }
    }

    fun setFlashLightModeForDevice(lightMode: Int, deviceAddress: String) {
        val manager = getManager(deviceAddress)
        if (manager != null) {
            // The mode is not clamped, so values above 127 wrap through toByte, e.g. 200 becomes
            // -56.
            manager.commandSender?.sendCommand(37.toByte(), lightMode.toByte())
        } else {
            RenderRegistry.helper.tag("GlobalDeviceConnectionManager").w("setFlashLightModeForDevice: 未找到设备管理器，地址=$deviceAddress")
        }
    }

    /**
     * Returns the result of the manager's own sendCommand, not the commandSender's, or false when
     * no manager exists. It does not update independentSwitchStates.
     */
    fun queryFlashLightIndependentSwitch(dataType: Int, deviceAddress: String): Boolean {
        val manager = getManager(deviceAddress)
        return if (manager != null) {
            val dataTypeValue = dataType.coerceIn(0, 100).toByte()
            manager.sendCommand(83.toByte(), dataTypeValue)
        } else {
            false
        }
    }

    fun queryStatusPacket(deviceAddress: String): Boolean {
        val manager = getManager(deviceAddress)
        val result = if (manager != null) {
            // The same byte as 0x50, which setAppInForeground sends when a zoom-fill-light sender
            // comes to the foreground.
            manager.sendCommand(80.toByte())
        } else {
            false
        }
        RenderRegistry.helper.tag("GlobalDeviceConnectionManager")
            .d("ZOOM_FILL_LIGHT链路: Global主动查询FF01 address=$deviceAddress manager=${manager != null} result=$result")
        return result
    }
    // 获取指定设备的缓存状态
    fun getCachedState(deviceAddress: String): ZoomFillLightState? {
        // Returns null when there is no manager, sender or zoomState, or when buildDeviceState
        // finds a required field missing.
        val s = getManager(deviceAddress)?.commandSender?.zoomState
        val result = s?.let { buildDeviceState(it) }
        RenderRegistry.helper.tag("GlobalDeviceConnectionManager")
            .d("ZOOM_FILL_LIGHT链路: 获取缓存状态 address=$deviceAddress hasState=${result != null}")
        return result
    }

    fun initialize() {
        // 如果已经初始化或正在初始化中，直接返回
        if (state != ManagerState.UNINITIALIZED && state != ManagerState.ERROR) {
            RenderRegistry.helper.d("GlobalDeviceConnectionManager already initialized or initializing")
            return
        }

        setState(ManagerState.INITIALIZING)
        try {
            // 检查蓝牙权限
            val requiredPermissions = arrayOf(
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN
            )

            // Both BLUETOOTH_CONNECT and BLUETOOTH_SCAN must be granted. Otherwise the state
            // becomes ERROR and no receiver is registered.
            val hasAllPermissions = requiredPermissions.all {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }

            if (!hasAllPermissions) {
                RenderRegistry.helper.w("Bluetooth permissions not granted")
                setState(ManagerState.ERROR)
                return
            }

            // 检查蓝牙是否开启
            if (!ensureBluetoothEnabled()) {
                setState(ManagerState.ERROR)
                return
            }

            // 注册蓝牙状态广播接收器
            bluetoothReceiver = BluetoothStateReceiver(this).also { receiver ->
                val filter = IntentFilter().apply {
                    addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
                    addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                    addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
                }
                context.registerReceiver(receiver, filter)
            }

            // READY must be set before the detection call below, because that call's guard rejects
            // INITIALIZING.
            setState(ManagerState.READY)
            RenderRegistry.helper.d("GlobalDeviceConnectionManager initialized successfully")

            // 在初始化时自动检测已连接的设备
            detectAndConnectExistingDevices()
        } catch (e: Exception) {
            // Any exception leaves the manager in ERROR, which lets initialize run again.
            RenderRegistry.helper.e("Failed to initialize GlobalDeviceConnectionManager: ${e.message}")
            setState(ManagerState.ERROR)
        }
    }

    // 检查设备是否支持蓝牙且蓝牙已开启
    private fun ensureBluetoothEnabled(): Boolean {
        // As a side effect, this caches the adapter in bluetoothAdapter, or null if the service or
        // its adapter is unavailable.
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        bluetoothAdapter = bluetoothManager?.adapter

        if (bluetoothAdapter == null) {
            RenderRegistry.helper.w("Device does not support Bluetooth")
            return false
        }

        if (!bluetoothAdapter!!.isEnabled) {
            RenderRegistry.helper.w("Bluetooth is not enabled")
            return false
        }

        return true
    }

    /**
     * Each manager's suspending flash command finishes before the next one starts, so devices are
     * triggered in map iteration order.
     */
    suspend fun sendTakePhotoCmd() {
        for ((_, manager) in deviceManagers) {
            manager.sendFlashCommand()
        }
    }

    // 查询设备固件版本
    fun queryVersionForDevice(device: BluetoothDevice) {
        RenderRegistry.helper.d("queryVersionForDevice")
        // A new DeviceOtaManager is created for each query and runs on the IO dispatcher. The
        // elvis branch runs only when firmwareVersionManager is null, because launch always
        // returns a Job.
        firmwareVersionManager?.let { manager ->
            scope.launch(Dispatchers.IO) {
                DeviceOtaManager(context, manager).queryDeviceVersionSuspend(device)
            }
        } ?: RenderRegistry.helper.w("FirmwareVersionManager not set, skip version query for ${device.address}")
    }

    // 将遥控按键事件名转换为事件并分发给监听器
    fun handleRemoteKeyEvent(eventName: String, device: BluetoothDevice, value: Byte?) {
        try {
            // valueOf throws for names that are not enum constants. Exceptions thrown by the
            // listener are also caught and logged as an unknown event.
            val event = MainViewModel.RemoteKeyEvent.valueOf(eventName)
            remoteKeyListener?.handleRemoteKey(event, device, value)
        } catch (e: Exception) {
            RenderRegistry.helper.w("Unknown remote key event: $eventName from device ${device.address}")
        }
    }

    // 独立开关打开后，仅在当前设备的灯光设置弹窗显示时，依次下发档位、补光亮度和闪光亮度
    suspend fun syncFlashLightParamsAfterIndependentSwitchEnabled(device: BluetoothDevice) {
        val address = device.address
        // Counts as showing only when the host's current popup is a LightSettingsPopup2, it is
        // visible, and after refreshDeviceBinding it is bound to this device's address. Without a
        // settingsHost, the sync is skipped.
        val isShowingForDevice = settingsHost?.let { host ->
            val popup = host.activity.currentPopup as? LightSettingsPopup2
            if (popup == null || !popup.isShow()) {
                false
            } else {
                popup.refreshDeviceBinding()
                popup.boundAddress == address
            }
        } ?: false
        if (!isShowingForDevice) {
            RenderRegistry.helper.tag("GlobalDeviceConnectionManager")
                .d("Flash light params sync skipped because LightSettingsPopup2 is not showing for current device: device=${device.name} address=$address")
            return
        }
        val manager = getManager(address)
        if (manager == null) {
            RenderRegistry.helper.tag("GlobalDeviceConnectionManager")
                .w("Flash light independent switch enabled but manager not found: device=${device.name} address=$address")
            return
        }
        val mode = FlashLightParams.getFlashMode(address)
        // Both brightness values default to 50 and are clamped to 5..100 per address, e.g. a
        // stored 2 is sent as 5.
        val fillBrightness = MmkvHolder.mmkvStore.getInt("supple_light_brightness_$address", 50).coerceIn(5, 100)
        val flashBrightness = MmkvHolder.mmkvStore.getInt("flash_light_brightness_$address", 50).coerceIn(5, 100)
        // The three commands go out in order with 300 ms pauses between them. Their results are
        // only logged, and cancelling the coroutine during a delay stops the remaining sends.
        val modeResult = manager.commandSender?.sendCommand(37.toByte(), mode.toByte()) ?: false
        delay(300L)
        val fillResult = manager.commandSender?.sendCommand(36.toByte(), fillBrightness.coerceIn(0, 100).toByte()) ?: false
        delay(300L)
        val flashResult = manager.commandSender?.sendCommand(40.toByte(), flashBrightness.coerceIn(0, 100).toByte()) ?: false
        RenderRegistry.helper.tag("GlobalDeviceConnectionManager")
            .d("Flash light params synced after independent switch enabled: device=${device.name} address=$address mode=$mode fill=$fillBrightness flash=$flashBrightness result=[$modeResult,$fillResult,$flashResult]")
    }

    /**
     * The property setter is renamed to assignAppInForeground so this method can own the name
     * setAppInForeground. Repeating the current value returns early without touching any sender.
     */
    fun setAppInForeground(inForeground: Boolean) {
        RenderRegistry.helper.tag("GlobalDeviceConnectionManager").d("setAppInForeground $inForeground current = $appInForeground")
        if(appInForeground == inForeground) {
            RenderRegistry.helper.tag("GlobalDeviceConnectionManager").w("skip same app foreground state")
            return
        }
        appInForeground = inForeground
        if (appInForeground) {
            // Detection is requested before the per-manager loop. It runs only if the state guard
            // in detectAndConnectExistingDevices allows it.
            detectAndConnectExistingDevices()
        }
        val managers = deviceManagers.values
        // 发送状态命令
        managers.forEach { manager ->
            if (appInForeground) {
                // Managers without a commandSender are skipped when coming to the foreground.
                val sender = manager.commandSender ?: return@forEach
                RenderRegistry.helper.tag("DeviceProtocolManager").d("App进入前台")
                sender.ready = true

                // 为 ZOOM_FILL_LIGHT 类型设备启动主动查询机制
                if (sender.isZoomFillLight() && sender.connected) {
                    RenderRegistry.helper.tag("DeviceProtocolManager").d("ZOOM_FILL_LIGHT链路: App前台主动读取FF01 address=${sender.deviceAddress}")
                    sender.sendCommand(0x50.toByte())
                } else {
                    sender.startHeartbeat() // 否则启动心跳
                }
            } else {
                // 发送离线命令 (0x2C)
                manager.commandSender?.sendCommand(0x2C.toByte())
                manager.commandSender?.let {
                    RenderRegistry.helper.tag("DeviceProtocolManager").d("App进入后台")
                    it.ready = false // 停止消息处理
                    it.stopHeartbeat()
                }
            }
        }
        // The count covers all managers, including those skipped for lacking a sender.
        RenderRegistry.helper.tag("GlobalDeviceConnectionManager")
            .d("Sent ${if (appInForeground) "online" else "exit"} status to ${deviceManagers.size} devices")
    }

    fun resetIndependentSwitchOnReconnect(device: BluetoothDevice) {
        // Applies only to devices that DeviceRegistry reports as isFs01. Their stored switch state
        // becomes false and deviceListener is told the flash light is off.
        if (DeviceRegistry.isFs01(DeviceIdentity(device))) {
            // 更新状态
            independentSwitchStates[device.address] = false

            RenderRegistry.helper.tag("GlobalDeviceConnectionManager").d(
                "Flash light independent switch state reset on reconnect: " +
                        "device=${device.name} address=${device.address}"
            )

            // 通知状态变化
            deviceListener?.onFlashLightChanged(device, false)
        }
    }

    // 设置状态变化监听器
    fun setStateListener(listener: StateListener?) {
        // Assigns through the renamed property setter and logs whether a listener was set or
        // cleared.
        RenderRegistry.helper.tag("GlobalDeviceConnectionManager").d("ZOOM_FILL_LIGHT链路: 设置状态监听 listener=${listener != null}")
        stateListener = listener
    }
}
