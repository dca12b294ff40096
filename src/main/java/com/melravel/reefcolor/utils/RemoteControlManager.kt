/*
 * Links the app to one nearby supported remote or light at a time, and turns the device's state
 * reports and commands into settings and UI updates. autoConnect picks a device from a scan result
 * and posts a delayed connect task on the main-thread handler; reset and disconnectDevice undo
 * that. handleDeviceState casts the listener's target to GlobalDeviceConnectionManager and uses it
 * to send battery, flash-switch and zoom-fill-light updates to the activity and view model. The
 * zoom jobs run in the lifecycle owner's scope, and only one direction runs at a time.
 * sendFlashCommand builds a pre-flash and a main-flash command from per-address stored settings.
 */
package com.melravel.reefcolor.utils

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.core.Dispatcher as DeviceListener
import app.device.ConnectionHandler
import app.device.MediaImageUtils as DebugConfig
import app.device.DeviceRegistry
import app.device.DeviceState
import app.device.MmkvHolder
import app.dispatch.DispatchTask
import app.logging.RenderRegistry as Logs
import com.melravel.reefcolor.App
import com.melravel.reefcolor.AutoHideRunnable
import com.melravel.reefcolor.DeviceConnectionTask
import com.melravel.reefcolor.model.entity.DeviceIdentity
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RemoteControlManager(val context: Context) : ConnectionHandler {
    
    /**
     * Bound to the main looper, so the delayed connect task runs on the UI thread; reset clears
     * everything queued here.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Most methods return early or do nothing while this is null.
     */
    var connectedDevice: BluetoothDevice? = null
    var commandSender: DeviceProtocolManager? = null
    var isReconnecting = false
    var listener: DeviceListener? = null
    var lifecycleOwner: LifecycleOwner? = null
    var zoomInJob: Job? = null
    var zoomOutJob: Job? = null

    // 通过当前协议管理器发送指令，未连接时返回 false
    fun sendCommand(command: Byte, value: Byte = 0): Boolean {
        // A null commandSender gives false without sending; the third byte is always 0 on this
        // path.
        return commandSender?.sendCommand(command, value, 0) ?: false
    }

    /**
     * 处理扫描到的设备
     */
    fun autoConnect(device: List<BluetoothDevice>) {
        val log = Logs.logger
        // Scan results are ignored unless the app is in the foreground with at least one active
        // activity.
        if (!App.isForeground || App.activeActivityCount <= 0) {
            log.tag("RemoteControlManager")
            log.debug("App in background, skip auto-connect")
            return
        }

        val supportedDevices = device.filter { dev ->
            val deviceType = DeviceIdentity(dev)
            // Only devices that DeviceRegistry reports as an extended master grip or an aura light
            // are kept, and just the first of them is used.
            DeviceRegistry.isMasterGripExtended(deviceType) || DeviceRegistry.isAuraLight(deviceType)
        }
        if (supportedDevices.isEmpty()) return
        val targetDevice = supportedDevices.first()

        // 如果已经连接了这个设备，不重复处理
        if (connectedDevice?.address == targetDevice.address) return
        log.tag("RemoteControlManager")
        log.info("Detected melravel device: ${targetDevice.name} (${targetDevice.address})")

        // The listener's target is put into the CONNECTING state before the connect is posted, so
        // the UI can show progress during the one-second wait.
        listener?.let { dispatcher ->
            log.info("Global: MELRAVEL device detected: ${targetDevice.name}")
            (dispatcher.target as GlobalDeviceConnectionManager).setState(GlobalDeviceConnectionManager.ManagerState.CONNECTING)
        }

        // 如果正在重连，断开旧设备
        if (isReconnecting && connectedDevice != null) {
            log.tag("RemoteControlManager")
            log.info("Switching from ${connectedDevice?.name} to ${targetDevice.name}")
            disconnectDevice()
        }
        // The connect runs 1000 ms later; reset cancels it if it is called before then.
        handler.postDelayed(DeviceConnectTask(this, targetDevice), 1000)
    }

    fun reset() {
        logState("disconnect")
        // Pending connect tasks are removed first, so a queued connect cannot fire after this
        // reset.
        handler.removeCallbacksAndMessages(null)
        zoomInJob?.cancel()
        zoomInJob = null
        zoomOutJob?.cancel()
        zoomOutJob = null
        disconnectDevice()
    }

    fun disconnectDevice() {
        // Command 44 goes out while the link is still open, then the sender is dropped; the
        // listener is told only if a device was connected.
        connectedDevice?.let { device ->
            commandSender?.sendCommand(44)
            commandSender?.disconnect()
            isReconnecting = false
            this.commandSender = null
            listener?.onDeviceDisconnected(device)
            val log = Logs.logger
            log.tag("RemoteControlManager")
            log.info("Disconnected from device: ${device.name}")
        }
        // Cleared even when nothing was connected, so calling this twice is harmless.
        connectedDevice = null
    }

    fun startZoomIn() {
        val log = Logs.logger
        // 如果已经有持续缩小任务在运行，直接返回
        if (zoomInJob?.isActive == true) {
            log.tag("RemoteControlManager")
            log.debug("Continuous zoom in already active, ignoring duplicate command")
            return
        }
        // 停止持续变大任务（如果有）
        zoomOutJob?.cancel()
        zoomOutJob = null
        log.tag("RemoteControlManager")
        log.debug("Remote: Start continuous zoom in (shrinking) from device ${connectedDevice?.address}")

        val device = connectedDevice ?: return
        val owner = lifecycleOwner
        // The job is tied to the owner's lifecycle and ends when that scope is cancelled; with no
        // owner, zoomInJob stays null.
        zoomInJob = owner?.lifecycleScope?.launch {
            zoomInSlow(device)
        }
    }

    fun startZoomOut() {
        val log = Logs.logger
        // 如果已经有持续变大任务在运行，直接返回
        if (zoomOutJob?.isActive == true) {
            log.tag("RemoteControlManager")
            log.debug("Continuous zoom out already active, ignoring duplicate command")
            return
        }
        // 停止持续缩小任务（如果有）
        zoomInJob?.cancel()
        zoomInJob = null
        log.tag("RemoteControlManager")
        log.debug("Remote: Start continuous zoom out (enlarging) from device ${connectedDevice?.address}")

        // With no device, the zoom-in job is still cancelled above, but nothing new starts.
        val device = connectedDevice ?: return
        val owner = lifecycleOwner
        // Runs in the owner's lifecycle scope like zoom-in; with no owner, zoomOutJob stays null.
        zoomOutJob = owner?.lifecycleScope?.launch {
            zoomOutSlow(device)
        }
    }

    fun logState(state: String) {
        if (DebugConfig.logEnabled) {
            val log = Logs.logger
            log.tag("RemoteControlManager")
            log.debug("$state listener = ${listener} currentConnectedDevice = ${connectedDevice}")
        }
    }

    override fun handleDeviceState(deviceState: DeviceState) {
        // State reports are dropped unless a device and a listener are both present.
        val device = connectedDevice ?: return
        val deviceListener = listener ?: return
        val manager = deviceListener.target as GlobalDeviceConnectionManager
        val log = Logs.logger

        deviceState.batteryLevel?.let { battery ->
            val level = battery.toInt()
            manager.deviceListener?.let { callback ->
                log.debug("Battery level changed for device: ${device.name}, level: $level")
                val activity = callback.activity
                // Battery updates go to the activity's UI thread through DispatchTask with code 6.
                activity.runOnUiThread(DispatchTask(activity, device, level, 6))
            }
        }

        // 处理闪光灯独立开关状态
        deviceState.isFlashLightIndependentSwitchOn?.let { isOn ->
            val previousState = manager.independentSwitchStates[device.address]
            manager.independentSwitchStates[device.address] = isOn
            log.tag("GlobalDeviceConnectionManager")
            log.debug("Flash light independent switch state updated: device=${device.address} previous=$previousState isOn=$isOn")

            // Fires only on a change from a recorded false to true on an FS01 device. A first
            // report (previous null) of true does not count; false then true does.
            val isEnabled = previousState == false && isOn && DeviceRegistry.isFs01(DeviceIdentity(device))
            if (isEnabled) {
                // The fill mode is saved through the per-address manager, and the parameters are
                // then synced in the manager's own coroutine scope.
                val remoteManager = manager.getManager(device.address)
                if (remoteManager == null) {
                    log.tag("GlobalDeviceConnectionManager")
                    log.warn("Flash light independent switch enabled but manager not found when saving fill mode: device=${device.name} address=${device.address}")
                } else {
                    remoteManager.onFlashLightConnected(device)
                }
                manager.scope.launch {
                    manager.syncFlashLightParamsAfterIndependentSwitchEnabled(device)
                }
            }
            // The switch change is sent on every report, whether or not it was a turn-on.
            manager.deviceListener?.onFlashLightChanged(device, isOn)
            if (isEnabled) {
                manager.deviceListener?.let { callback ->
                    log.debug("Flash light independent switch turned on for device: ${device.name}, address=${device.address}")
                    val activity = callback.activity
                    activity.runOnUiThread(DeviceConnectionTask(activity, device, 3))
                }
            }
        }

        if (DeviceRegistry.isAuraLight(DeviceIdentity(device))) {
            log.tag("GlobalDeviceConnectionManager")
            log.debug("ZOOM_FILL_LIGHT链路: Global收到设备状态 device=${device.address} brightness=${deviceState.brightness} colorTemperature=${deviceState.colorTemperature} focalLength=${deviceState.focalLength} power=${deviceState.isPowerOn} battery=${deviceState.batteryLevel} listener=${manager.stateListener != null}")
            // A null result from buildDeviceState skips the whole view-model step.
            manager.buildDeviceState(deviceState)?.let { state ->
                manager.stateListener?.viewModel?.let { viewModel ->
                    val address = device.address
                    // Control parameters and pending auto-sync are saved for every aura light,
                    // even ones the UI isn't showing.
                    viewModel.saveZoomFillLightControlParams(address, viewModel.toControlParams(state))
                    viewModel.handlePendingZoomFillLightAutoSync(address, state)
                    if (address != viewModel.flashLightDeviceAddress.value) {
                        log.debug("ZOOM_FILL_LIGHT链路: ViewModel忽略非当前设备状态 device=$address current=${viewModel.flashLightDeviceAddress.value.toString()}")
                        // This return leaves handleDeviceState, so live state is posted only for
                        // the device the view model is showing.
                        return
                    }
                    log.debug("ZOOM_FILL_LIGHT链路: ViewModel收到状态 device=${address} brightness=${state.brightness} colorTemperature=${state.colorTemperature} focalLength=${state.focalLength} power=${state.isPowerOn} battery=${state.batteryLevel}")
                    // postValue is used, so this is safe when reports arrive off the main thread.
                    viewModel.zoomFillLightState.postValue(state)
                }
            }
        }
    }

    override fun onCommandReceived(command: Byte, data1: Byte, data2: Byte) {
        // Only the first data byte is passed on; data2 is dropped.
        handleRemoteCommand(command, data1)
    }

    fun onFlashLightConnected(device: BluetoothDevice) {
        val address = device.address

        // The device's last fill-light mode becomes its flash mode, keyed by address.
        val mode = FlashLightParams.getFillLightMode(address)
        FlashLightParams.setFlashMode(mode, deviceAddress = address)
        val log = Logs.logger
        log.tag("RemoteControlManager")
        log.debug("Flash light connected, save flash mode to last fill light mode: device=${device.name} address=${address} mode=${mode}")

        listener?.let { dispatcher ->
            log.tag("GlobalDeviceConnectionManager")
            log.debug("Flash light fill mode saved, notify UI refresh: device=${device.name} address=${device.address}")
            val manager = dispatcher.target as GlobalDeviceConnectionManager
            manager.deviceListener?.let { callback ->
                log.debug("Flash light fill mode saved, refresh home light entry icon: ${device.name}, address=${device.address}")
                val activity = callback.activity
                // Refreshes the home light entry icon on the UI thread through AutoHideRunnable
                // with code 10.
                activity.runOnUiThread(AutoHideRunnable(activity, 10))
            }
        }
    }

    suspend fun sendFlashCommand() {
        val log = Logs.logger
        log.debug("testcapture sendFlashCmd")
        // These defaults are sent when no device is connected or reading the stored values fails
        // part way; fields read before the failure keep their new values.
        var durationValue: Byte = 0
        var brightnessValue: Byte = 0
        var preflashDuration: Byte = 0
        var preflashBrightness: Byte = 10
        var preflashMainFlashDelayMs: Int = FlashLightParams.getParamsForDevice().preflashIntervalMs

        connectedDevice?.address?.let { deviceAddress ->
            try {
                val durationMs = FlashLightParams.getFlashDuration(deviceAddress)
                // Stored as tens of milliseconds in one byte, for example 500 ms becomes 50.
                durationValue = (durationMs / 10).toByte()

                val brightness = MmkvHolder.mmkvStore.getInt("flash_light_brightness_$deviceAddress", 50)
                    .coerceIn(10, 100)
                brightnessValue = brightness.toByte()

                val preflashMs = MmkvHolder.mmkvStore.getInt(
                    "flash_preflash_duration_$deviceAddress",
                    FlashLightParams.getParamsForDevice().preflashDurationMs
                ).coerceIn(0, 1000)
                log.debug("preDurationMs = $preflashMs")
                preflashDuration = (preflashMs / 10).toByte()
                val preflashBrightnessRaw = MmkvHolder.mmkvStore.getInt(
                    "flash_preflash_brightness_$deviceAddress",
                    10
                ).coerceIn(5, 100)
                preflashBrightness = preflashBrightnessRaw.toByte()
                preflashMainFlashDelayMs = MmkvHolder.mmkvStore.getInt(
                    "flash_preflash_interval_$deviceAddress",
                    FlashLightParams.getParamsForDevice().preflashIntervalMs
                ).coerceIn(-100, 500)

                log.tag("RemoteControlManager")
                log.debug("Photo capture 发送拍照指令，闪光参数: 主闪持续时长=${durationMs}ms, 主闪亮度=${brightness}, 预闪时间=${preflashMs}ms, 预闪亮度=${preflashBrightnessRaw}%, 预闪与主闪间隔=${preflashMainFlashDelayMs}ms")
            } catch (e: Exception) {
                log.tag("RemoteControlManager")
                log.error(e, "读取闪光灯时间参数失败，使用默认值")
            }
        }
        commandSender?.sendCommand(command = 48, data1 = preflashDuration, data2 = preflashBrightness)
        log.debug("Photo capture sendPreFlashCmd")
        // Wait time = pre-flash length + gap, never below zero. For example, 300 ms pre-flash
        // (byte 30) and a 100 ms gap give 400 ms; 0 ms pre-flash and a -100 ms gap give 0.
        delay( (preflashDuration * 10L + preflashMainFlashDelayMs).coerceAtLeast(0L))
        log.debug("Photo capture preflashMainFlashDelayMs=${(preflashDuration * 10L + preflashMainFlashDelayMs).coerceAtLeast(0L)}")
        // The same command 48 is sent again, now with the main-flash duration and brightness.
        commandSender?.sendCommand(command = 48, data1 = durationValue, data2 = brightnessValue)
        log.debug("Photo capture sendFlashCmd")
    }
}
