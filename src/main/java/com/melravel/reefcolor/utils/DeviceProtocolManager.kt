/*
 * Drives a connected Bluetooth LE light through one of two wire formats chosen by protocolType.
 * LEGACY sends five-byte framed commands to commandCharacteristic and parses framed notifications.
 * ZOOM_FILL_LIGHT turns the same command codes into full five-byte state frames, built on the
 * cached lastZoomStateData, so a state read or notification must arrive before any setter can
 * succeed. The link fields are public and are only cleared here, so they must be assigned before
 * sendCommand does anything. GATT results are fed into handleCharacteristicRead and
 * handleCharacteristicNotify, which decode them and push a DeviceState to listener. A LEGACY link
 * also runs a main-looper heartbeat, and disconnect stops it and resets every per-connection
 * field.
 */
package com.melravel.reefcolor.utils

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlin.Function1 as ValueCallback
import com.melravel.reefcolor.domain.manager.FirmwareParamManager
import com.melravel.reefcolor.model.entity.DeviceIdentity
import dagger.hilt.android.EntryPointAccessors
import app.device.ConnectionHandler
import app.device.DeviceRegistry
import app.device.DeviceState
import app.device.ZoomFillLightState
import app.device.MediaImageUtils.map1To20ToPercent as mapOneTwentyToPercent
import app.device.MediaImageUtils.map20ToPercent as mapTwentyToPercent
import app.device.MediaImageUtils.mapInverse200ToPercent as mapTwoHundredInverseToPercent
import di.FirmwareParamEntryPoint
import java.util.UUID
import kotlin.math.roundToInt
import app.logging.RenderRegistry

/**
 * 设备协议管理器
 * 处理设备的蓝牙协议命令
 * 
 * 控制模块：负责BLE命令发送、设备状态管理（包括亮度、色温、焦距等状态的读取和维护）
 */
@OptIn(ExperimentalStdlibApi::class)
class DeviceProtocolManager(private val context: Context) {
    /**
     * Null is the value after construction and after disconnect, and it behaves like LEGACY in
     * sendCommand and the handlers; startHeartbeat, however, runs only for LEGACY.
     */
    enum class ProtocolType {
        LEGACY,
        ZOOM_FILL_LIGHT
    }

    var gatt: BluetoothGatt? = null
    /**
     * Write target in both modes: LEGACY frames go here, and writeZoomState also writes zoom state
     * frames here, which its messages call FF02.
     */
    var commandCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Read by the zoom query command; replies and notifications are matched by
     * stateCharacteristicUuid, not by this object.
     */
    var stateCharacteristic: BluetoothGattCharacteristic? = null
    var paramCharacteristic: BluetoothGattCharacteristic? = null
    var connected = false
    var listener: ConnectionHandler? = null
    /**
     * Holds one firmware-param read at a time; handleCharacteristicRead invokes it once, with a
     * hex string or with null on a failed read, then clears it.
     */
    var pendingCallback: ValueCallback<Any?, Any?>? = null

    var deviceAddress: String? = null

    var protocolType: ProtocolType? = null

    var heartbeatHandler: Handler? = null
    var heartbeatRunnable: Runnable? = null
    var heartbeatRunning = false
    /**
     * Incremented before each heartbeat send, so logging fires at counts 100, 200 and so on, about
     * every 30 seconds at the 300 ms interval.
     */
    var heartbeatCount = 0

    /**
     * Last DeviceState pushed to listener; zoom updates copy the independent switch flag forward
     * from here.
     */
    var zoomState: DeviceState? = null
    /**
     * Raw zoom state from the latest read, notification or started write; applyZoomState uses it
     * as the base for every setter.
     */
    var lastZoomStateData: ZoomFillLightState? = null
    val mainHandler = Handler(Looper.getMainLooper())
    var ready = true

    /**
     * 读取设备固件参数
     * @param callback 读取结果回调
     * @return 是否成功发起读取请求
     */
    fun readFirmwareParam(callback: ValueCallback<Any?, Any?>): Boolean {
        // Zoom lights refuse the read without storing the callback, so it is never invoked in this
        // case.
        if (isZoomFillLight()) {
            RenderRegistry.helper.tag("DeviceProtocolManager")
            RenderRegistry.helper.i("ZOOM_FILL_LIGHT 不支持 firmware_param 读取")
            return false
        }
        if (!connected || gatt == null || paramCharacteristic == null) {
            RenderRegistry.helper.tag("DeviceProtocolManager")
            RenderRegistry.helper.i("设备未连接或firmware_param特征不可用")
            return false
        }
        // Replaces any earlier callback, and the result arrives later through
        // handleCharacteristicRead; if readCharacteristic returns false the callback stays stored.
        pendingCallback = callback
        return gatt?.readCharacteristic(paramCharacteristic) == true
    }

    /**
     * 断开设备连接并清理资源
     */
    fun disconnect() {
        // The heartbeat stops first so its runnable cannot send through a link that is being torn
        // down.
        stopHeartbeat()
        // Evicts the cached firmware param while deviceAddress is still set, since it is cleared
        // below.
        deviceAddress?.let { address ->
            getFirmwareParamManager()?.evictParam(address)
        }
        gatt?.let { bluetoothGatt ->
            if (connected) bluetoothGatt.disconnect() else bluetoothGatt.close()
            gatt = null
        }
        connected = false
        commandCharacteristic = null
        stateCharacteristic = null
        paramCharacteristic = null
        pendingCallback = null
        deviceAddress = null
        protocolType = null
        zoomState = null
        lastZoomStateData = null
    }

    /**
     * 发送协议命令
     * 变焦补光灯通过FF01读取、FF02写入状态，其余设备写入协议帧
     * 
     * @param command 命令码
     * @param data1 数据1
     * @param data2 数据2
     * @return 是否发送成功
     */
    fun sendCommand(command: Byte, data1: Byte = 0, data2: Byte = 0): Boolean {
        // Checked before either protocol branch, so both return false at once without a link.
        if (!connected || gatt == null) {
            RenderRegistry.helper.tag("DeviceProtocolManager")
            RenderRegistry.helper.i("设备未连接")
            return false
        }
        if (isZoomFillLight()) {
            return when (command) {
                CMD_QUERY_DEVICE_STATE -> {
                    // A state query is a read of FF01; the reply reaches handleCharacteristicRead,
                    // which fills lastZoomStateData through handleZoomStatus.
                    val char = stateCharacteristic ?: run {
                        reportError("queryState", "FF01特征不可用")
                        return false
                    }
                    val readResult = gatt?.readCharacteristic(char) == true
                    RenderRegistry.helper.tag("DeviceProtocolManager")
                    RenderRegistry.helper.debug(
                        "ZOOM_FILL_LIGHT链路: 执行CMD_QUERY_DEVICE_STATE读取FF01 readResult=$readResult address=$deviceAddress"
                    )
                    readResult
                }
                // Maps percent 0..100 onto raw 1..20: data1 50 gives 50*19/100+1 = 10.5, rounded
                // to 11; 0 gives 1 and 100 gives 20. The unsigned mask makes byte values above 127
                // clamp to 100 instead of going negative.
                CMD_SET_BRIGHTNESS -> applyZoomState(
                    operation = "setBrightness",
                    rawBrightness = ((data1.toInt() and 0xFF).coerceIn(0, 100) * 19 / 100f + 1).roundToInt().coerceIn(1, 20)
                )
                // Maps percent onto raw 0..20: data1 37 gives 7.4, rounded to 7.
                CMD_SET_COLOR_TEMP -> applyZoomState(
                    operation = "setColorTemperature",
                    rawColorTemperature = ((data1.toInt() and 0xFF).coerceIn(0, 100) * 20 / 100f).roundToInt().coerceIn(0, 20)
                )
                // Inverted mapping: percent 25 gives (100-25)*2 = 150, percent 100 gives 0 and
                // percent 0 gives 200.
                CMD_SET_FOCUS -> applyZoomState(
                    operation = "setFocalLength",
                    rawFocalLength = ((100 - (data1.toInt() and 0xFF).coerceIn(0, 100)) * 200 / 100f).roundToInt().coerceIn(0, 200)
                )
                // Any nonzero data1 becomes raw power state 0, and zero becomes 1.
                CMD_SET_POWER -> applyZoomState(
                    operation = "setPower",
                    rawPowerState = if ((data1.toInt() and 0xFF) != 0) 0 else 1
                )
                // 这些旧协议指令直接视为成功
                CMD_HEARTBEAT, 0x2C.toByte(), 0x2D.toByte() -> true
                else -> {
                    // Every other code is refused and logged in hex.
                    RenderRegistry.helper.tag("DeviceProtocolManager")
                    RenderRegistry.helper.i("ZOOM_FILL_LIGHT 不支持旧协议指令: 0x${command.toHexString().uppercase()}")
                    false
                }
            }
        }
        
        // Only LEGACY and null protocolType reach this point.
        val char = commandCharacteristic ?: run {
            RenderRegistry.helper.tag("DeviceProtocolManager")
            RenderRegistry.helper.i("设备未连接或特征不可用")
            return false
        }
        
        // Layout is header, command, data1, data2, footer; a heartbeat with default data is AA 2B
        // 00 00 CC.
        val buffer = byteArrayOf(
            SEND_HEADER,
            command,
            data1,
            data2,
            FOOTER
        )
        char.value = buffer
        // True from writeCharacteristic only means the write was started. On false only
        // CMD_FLASHLIGHT_START is retried, once, with the same frame; every other command returns
        // false.
        val ret = gatt?.writeCharacteristic(char) == true || run {
            if (command == CMD_FLASHLIGHT_START) {
                RenderRegistry.helper.tag("DeviceProtocolManager")
                RenderRegistry.helper.i("发送协议指令CMD_FLASHLIGHT_START 失败，重试一次")
                char.value = buffer
                return@run gatt?.writeCharacteristic(char) == true
            }
            false
        }
        
        // Heartbeats log only when heartbeatCount is a multiple of 100, while other commands log
        // every result.
        if (command == CMD_HEARTBEAT) {
            if (heartbeatCount % 100 == 0) {
                RenderRegistry.helper.tag("DeviceProtocolManager")
                RenderRegistry.helper.debug("发送心跳: cmd=0x${command.toHexString().uppercase()}, ret=$ret, count=$heartbeatCount")
            }
        } else if (ret) {
            RenderRegistry.helper.tag("DeviceProtocolManager")
            RenderRegistry.helper.debug("发送协议指令: cmd=0x${command.toHexString().uppercase()}, data1=${data1.toInt()}, data2=${data2.toInt()}")
        } else {
            RenderRegistry.helper.tag("DeviceProtocolManager")
            RenderRegistry.helper.i("发送协议指令失败")
        }
        
        return ret
    }

    /**
     * 启动心跳定时任务
     */
    fun startHeartbeat() {
        // Returns early if already running or if protocolType is anything but LEGACY, null
        // included, so protocolType must be set first.
        if (heartbeatRunning || protocolType != ProtocolType.LEGACY) return
        heartbeatCount = 0
        heartbeatRunning = true
        // Runs on the main looper, and the first heartbeat goes out after one interval, not
        // immediately.
        heartbeatHandler = Handler(Looper.getMainLooper())
        heartbeatRunnable = object : Runnable {
            override fun run() {
                // A run already dispatched after stopHeartbeat exits here instead of sending and
                // rescheduling.
                if (!heartbeatRunning) return
                heartbeatCount++
                sendCommand(CMD_HEARTBEAT)
                // Reschedules itself whether or not the send succeeded.
                heartbeatHandler?.postDelayed(this, HEARTBEAT_INTERVAL_MS)
            }
        }
        heartbeatHandler?.postDelayed(heartbeatRunnable!!, HEARTBEAT_INTERVAL_MS)
        RenderRegistry.helper.tag("DeviceProtocolManager")
        RenderRegistry.helper.debug("心跳已启动")
    }

    /**
     * 停止心跳定时任务
     */
    fun stopHeartbeat() {
        if (!heartbeatRunning) return
        heartbeatRunning = false
        heartbeatRunnable?.let { runnable ->
            heartbeatHandler?.removeCallbacks(runnable)
        }
        // Also drops any other callbacks and messages queued on this handler.
        heartbeatHandler?.removeCallbacksAndMessages(null)
        heartbeatHandler = null
        heartbeatRunnable = null
        RenderRegistry.helper.tag("DeviceProtocolManager")
        RenderRegistry.helper.debug("心跳已停止")
    }

    /**
     * Resolves the manager through a Hilt entry point on the application context; any throwable
     * yields null, so callers must handle a missing manager.
     */
    fun getFirmwareParamManager(): FirmwareParamManager? {
        return try {
            EntryPointAccessors.fromApplication(
                context.applicationContext,
                FirmwareParamEntryPoint::class.java
            ).firmwareParamManager()
        } catch (_: Throwable) {
            null
        }
    }

    fun isZoomFillLight(): Boolean = protocolType == ProtocolType.ZOOM_FILL_LIGHT

    private fun reportError(operation: String, message: String) {
        RenderRegistry.helper.tag("DeviceProtocolManager")
        RenderRegistry.helper.i("$operation failed: $message")
        // After the first log, a second line is written only if listener is a RemoteControlManager
        // with a global listener and a state listener. The connected device, if any, must also be
        // an aura light per DeviceRegistry, and its address must match the view model's flash
        // light address.
        val deviceListener = listener as? RemoteControlManager ?: return
        val globalListener = deviceListener.listener ?: return
        val device = deviceListener.connectedDevice
        if (device != null && !DeviceRegistry.isAuraLight(DeviceIdentity(device))) return
        val flashLightListener = (globalListener.target as GlobalDeviceConnectionManager).stateListener ?: return
        if (device != null && device.address != flashLightListener.viewModel.flashLightDeviceAddress.value) return
        RenderRegistry.helper.i("Zoom fill light operation error: $operation, $message")
    }

    private fun applyZoomState(
        operation: String,
        rawBrightness: Int? = null,
        rawColorTemperature: Int? = null,
        rawFocalLength: Int? = null,
        rawPowerState: Int? = null
    ): Boolean {
        // Without a prior read or notification there is no base state, so setters fail and report
        // instead of sending defaults.
        val currentState = lastZoomStateData ?: run {
            reportError(operation, "当前设备状态为空，请先查询状态")
            return false
        }
        // Only the given field changes, and each missing argument falls back to the cached raw
        // value; brightness is clamped here, the others inside the copy call.
        val nextBrightness = (rawBrightness ?: currentState.rawBrightness).coerceIn(1, 20)
        val nextColorTemperature = rawColorTemperature ?: currentState.rawColorTemperature
        val nextFocalLength = rawFocalLength ?: currentState.rawFocalLength
        val nextPowerState = rawPowerState ?: currentState.rawPowerState
        // Percent fields are recomputed from the merged raw values, so both forms in the new state
        // agree.
        return writeZoomState(
            operation = operation,
            nextState = ZoomFillLightState.copy(
                currentState,
                mapOneTwentyToPercent(nextBrightness),
                mapTwentyToPercent(nextColorTemperature),
                mapTwoHundredInverseToPercent(nextFocalLength),
                nextPowerState == 0,
                nextBrightness,
                nextColorTemperature.coerceIn(0, 20),
                nextFocalLength.coerceIn(0, 200),
                if (nextPowerState != 0) 1 else 0,
                0
            )
        )
    }

    private fun writeZoomState(operation: String, nextState: ZoomFillLightState): Boolean {
        val char = commandCharacteristic ?: run {
            reportError(operation, "FF02特征不可用")
            return false
        }
        // 状态帧：亮度、色温、焦距、电源、电量
        char.value = byteArrayOf(
            nextState.rawBrightness.coerceIn(1, 20).toByte(),
            nextState.rawColorTemperature.toByte(),
            nextState.rawFocalLength.toByte(),
            nextState.rawPowerState.toByte(),
            nextState.batteryLevel.coerceIn(0, 100).toByte()
        )
        RenderRegistry.helper.tag("DeviceProtocolManager")
        RenderRegistry.helper.debug("ZOOM_FILL_LIGHT 写入: operation=$operation nextState = $nextState")
        // Cache and listener update as soon as the write is started, before the device confirms
        // it; a later FF01 read or notification overwrites them with what the device reports.
        val result = gatt?.writeCharacteristic(char) == true
        if (result) {
            lastZoomStateData = nextState
            // The independent switch flag is not in the zoom frame, so it is carried over from the
            // previous zoomState.
            val updatedState = DeviceState.withFlashLightIndependentSwitchOn(
                nextState.toZoomState(),
                zoomState?.isFlashLightIndependentSwitchOn
            )
            zoomState = updatedState
            listener?.handleDeviceState(updatedState)
            RenderRegistry.helper.tag("DeviceProtocolManager")
            RenderRegistry.helper.debug("ZOOM_FILL_LIGHT 写入成功")
        } else {
            reportError(operation, "FF02写入失败")
        }
        return result
    }

    /**
     * 解析变焦补光灯状态数据并更新设备状态
     */
    fun handleZoomStatus(payload: ByteArray) {
        // This local zoomState shadows the field, which is reached below as this.zoomState;
        // payloads under 5 bytes are logged and dropped, and extra bytes are ignored.
        val zoomState = payload.toZoomFillLightState() ?: run {
            RenderRegistry.helper.tag("DeviceProtocolManager")
            RenderRegistry.helper.i("ZOOM_FILL_LIGHT 状态长度非法: ${payload.size}")
            return
        }
        lastZoomStateData = zoomState
        val updatedState = DeviceState.withFlashLightIndependentSwitchOn(
            zoomState.toZoomState(),
            this.zoomState?.isFlashLightIndependentSwitchOn
        )
        this.zoomState = updatedState
        listener?.handleDeviceState(updatedState)
        RenderRegistry.helper.tag("DeviceProtocolManager")
        RenderRegistry.helper.debug("ZOOM_FILL_LIGHT 状态更新: brightness=${zoomState.brightness}, colorTemperature=${zoomState.colorTemperature}, focalLength=${zoomState.focalLength}, power=${zoomState.isPowerOn}, battery=${zoomState.batteryLevel}")
    }

    private fun ByteArray.toZoomFillLightState(): ZoomFillLightState? {
        // Each byte is read unsigned and clamped: a brightness byte of 0 becomes 1 and 25 becomes
        // 20, focal bytes up to 200 pass through, and any nonzero power byte becomes 1.
        if (size < 5) return null
        val rawBrightness = this[0].toInt().and(0xFF).coerceIn(1, 20)
        val rawColorTemperature = this[1].toInt().and(0xFF).coerceIn(0, 20)
        val rawFocalLength = this[2].toInt().and(0xFF).coerceIn(0, 200)
        val rawPowerState = if (this[3].toInt().and(0xFF) == 0) 0 else 1
        val batteryLevel = this[4].toInt().and(0xFF).coerceIn(0, 100)
        return ZoomFillLightState(
            mapOneTwentyToPercent(rawBrightness),
            mapTwentyToPercent(rawColorTemperature),
            mapTwoHundredInverseToPercent(rawFocalLength),
            batteryLevel,
            rawBrightness,
            rawColorTemperature,
            rawFocalLength,
            rawPowerState,
            rawPowerState == 0
        )
    }

    /**
     * The independent switch flag is not set here; callers merge it in afterwards through
     * withFlashLightIndependentSwitchOn.
     */
    private fun ZoomFillLightState.toZoomState(): DeviceState {
        return DeviceState(
            brightness = brightness,
            colorTemperature = colorTemperature,
            focalLength = focalLength,
            isPowerOn = isPowerOn,
            batteryLevel = batteryLevel,
            rawBrightness = rawBrightness,
            rawColorTemperature = rawColorTemperature,
            rawFocalLength = rawFocalLength,
            rawPowerState = rawPowerState
        )
    }

    /**
     * 处理特征值读取结果
     * 
     * @param uuid 读取的特征UUID
     * @param value 读取到的数据
     * @param status 读取状态码（BluetoothGatt.GATT_SUCCESS表示成功）
     */
    fun handleCharacteristicRead(uuid: UUID, value: ByteArray?, status: Int) {
        // Failure is checked first: a failed param read still completes pendingCallback with null,
        // while a failed state read is only logged.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            RenderRegistry.helper.tag("DeviceProtocolManager")
            RenderRegistry.helper.i("ZOOM_FILL_LIGHT链路: 特征读取失败 uuid=$uuid status=$status")
            if (uuid == paramCharacteristicUuid) {
                pendingCallback?.invoke(null)
                pendingCallback = null
            }
            return
        }
        // In zoom mode only a successful FF01 read with data is used, and every other uuid, the
        // param one included, is ignored.
        if (isZoomFillLight()) {
            if (uuid == stateCharacteristicUuid && value != null) {
                RenderRegistry.helper.tag("DeviceProtocolManager")
                RenderRegistry.helper.debug(
                    "ZOOM_FILL_LIGHT链路: 主动读取FF01成功 len=${value.size} payload=${value.toHexString()} address=$deviceAddress"
                )
                handleZoomStatus(value)
            }
            return
        }
        if (uuid == paramCharacteristicUuid) {
            // A null value is reported as the hex of an empty array, so a null result means only a
            // failed read.
            pendingCallback?.invoke((value ?: ByteArray(0)).toHexString())
            pendingCallback = null
        }
    }

    /**
     * 处理特征值通知，解析协议帧并分发命令
     */
    fun handleCharacteristicNotify(uuid: UUID, value: ByteArray) {
        // Zoom notifications are decoded only from FF01; other uuids are logged and dropped.
        if (isZoomFillLight()) {
            if (uuid == stateCharacteristicUuid) {
                RenderRegistry.helper.tag("DeviceProtocolManager")
                RenderRegistry.helper.debug(
                    "ZOOM_FILL_LIGHT链路: 收到FF01 notify len=${value.size} payload=${value.toHexString()} address=$deviceAddress"
                )
                handleZoomStatus(value)
                return
            }
            RenderRegistry.helper.tag("DeviceProtocolManager")
            RenderRegistry.helper.debug("ZOOM_FILL_LIGHT链路: 收到非FF01 notify uuid=$uuid")
            return
        }
        // In LEGACY mode only the notify characteristic is parsed; other uuids fall through
        // without a log.
        if (uuid == notifyCharacteristicUuid) {
            val data = value
            if (data.size < 5) {
                RenderRegistry.helper.tag("DeviceProtocolManager")
                RenderRegistry.helper.i("Protocol data too short: ${data.size}")
                return
            }
            
            val header = data[0]
            val command = data[1]
            val data1 = data[2]
            val data2 = data[3]
            val footer = data[4]
            
            // Replies must start with RECEIVE_HEADER, not SEND_HEADER, and end with FOOTER; bytes
            // after the fifth are ignored.
            if (header != RECEIVE_HEADER || footer != FOOTER) {
                val headerHex = header.toHexString()
                val footerHex = footer.toHexString()
                RenderRegistry.helper.tag("DeviceProtocolManager")
                RenderRegistry.helper.i("Invalid protocol format: header=0x$headerHex, footer=0x$footerHex")
                return
            }
            
            val commandHex = command.toHexString().uppercase()
            RenderRegistry.helper.tag("DeviceProtocolManager")
            RenderRegistry.helper.debug("Received protocol command: cmd=0x$commandHex, data1=${data1.toInt()}, data2=${data2.toInt()}")
            // The switch is tracked locally as well as forwarded: data1 of 0 sets it on, any other
            // value off, starting from an empty DeviceState when none exists yet.
            if (command == CMD_SET_FLASHLIGHT_INDEPENDENT_SWITCH) {
                // 原始值为0表示开启
                val enabled = data1.toInt().and(0xFF) == 0
                val updatedState = DeviceState.withFlashLightIndependentSwitchOn(
                    zoomState ?: DeviceState(),
                    enabled
                )
                zoomState = updatedState
                listener?.handleDeviceState(updatedState)
                RenderRegistry.helper.tag("DeviceProtocolManager")
                RenderRegistry.helper.debug(
                    "Flash light independent switch changed: address=$deviceAddress raw=${data1.toInt().and(0xFF)} isOn=$enabled"
                )
            }
            
            // Every well-formed frame reaches the listener, the switch command included.
            listener?.onCommandReceived(command, data1, data2)
            return
        }
    }

    companion object {
        /**
         * LEGACY uses service fff0 with notify fff1, write fff2 and param fff4, and the zoom
         * protocol uses service ff00 with state ff01 and write ff02.
         */
        val clientConfigDescriptorUuid: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        val writeCharacteristicUuid: UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
        val notifyCharacteristicUuid: UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
        val serviceUuid: UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
        val paramCharacteristicUuid: UUID = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb")
        val zoomServiceUuid: UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb")
        val stateCharacteristicUuid: UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb")
        val zoomWriteCharacteristicUuid: UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb")

        // 发送帧头与接收帧头不同，帧尾相同
        private const val SEND_HEADER: Byte = 0xAA.toByte()
        private const val RECEIVE_HEADER: Byte = 0x55
        private const val FOOTER: Byte = 0xCC.toByte()

        private const val CMD_HEARTBEAT: Byte = 0x2B
        private const val CMD_FLASHLIGHT_START: Byte = 0x30
        private const val CMD_SET_FLASHLIGHT_INDEPENDENT_SWITCH: Byte = 0x41
        private const val CMD_QUERY_DEVICE_STATE: Byte = 0x50
        private const val CMD_SET_BRIGHTNESS: Byte = 0x51
        private const val CMD_SET_COLOR_TEMP: Byte = 0x52
        private const val CMD_SET_FOCUS: Byte = 0x53
        private const val CMD_SET_POWER: Byte = 0x54

        /**
         * Delay before the first heartbeat and between later ones.
         */
        private const val HEARTBEAT_INTERVAL_MS = 300L
    }
}
