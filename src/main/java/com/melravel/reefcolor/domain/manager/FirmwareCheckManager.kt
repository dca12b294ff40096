/*
 * Checks whether a bonded Bluetooth device has newer firmware available and reports the result
 * through an ActionDispatcher. The public entry point launches a coroutine on a private IO scope,
 * waits, finds the device by MAC address among bonded devices, then passes it to a suspend helper.
 * The helper reads the device's current version, gathers a hex firmware parameter string, and
 * sends both with the device type to the server. Results arrive as onFirmwareChecked with a
 * FirmwareStatus, or onFirmwareCheckFailed with the address and a message.
 */
package com.melravel.reefcolor.domain.manager

import android.bluetooth.BluetoothDevice
import android.content.Context
import app.auth.ApiService
import app.bridge.ActionDispatcher
import com.melravel.reefcolor.model.entity.DeviceIdentity
import com.melravel.reefcolor.model.entity.FirmwareInfo
import com.melravel.reefcolor.model.response.BaseResp
import com.melravel.reefcolor.utils.FirmwareParamBleReader as BleGattHelper
import com.melravel.reefcolor.utils.DeviceOtaManager
import com.melravel.reefcolor.utils.FirmwareParamProtocolReader as FirmwareParamReader
import app.device.DeviceRegistry
import app.device.MediaImageUtils
import firmware.FirmwareStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.logging.RenderRegistry

/**
 * 固件检查管理器
 * 负责检查设备固件更新，查询在线固件信息
 */
class FirmwareUpdateChecker(
    private val api: ApiService,
    private val firmwareVersionManager: FirmwareVersionManager,
    private val firmwareParamManager: FirmwareParamManager
) {
    /**
     * SupervisorJob keeps one failed check from cancelling other checks launched on this scope;
     * with Dispatchers.IO, the BLE and network work and every callback run on an IO thread, not
     * the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * 检查 Melravel 设备的固件更新
     *
     * @param context Android Context
     * @param deviceAddress 设备 MAC 地址
     * @param callback 固件检查回调（接收 [FirmwareStatus]）
     */
    fun checkFirmwareUpdate(
        context: Context,
        deviceAddress: String,
        callback: ActionDispatcher
    ) {
        scope.launch {
            try {
                // 延迟 3 秒后再检查
                delay(3000)

                // 获取目标设备
                val devices = MediaImageUtils.listBondedDevices(context)
                // first throws NoSuchElementException when no bonded device has this address; the
                // catch turns that into null, which the next check reports as "no element".
                val targetDevice: BluetoothDevice? = try {
                    devices.first { it.address == deviceAddress }
                } catch (e: Throwable) {
                    RenderRegistry.helper.info("checkFirmwareUpdate but can't find target device")
                    null
                }

                if (targetDevice == null) {
                    callback.onFirmwareCheckFailed(deviceAddress, "no element")
                    return@launch
                }

                // 日志：检查开始
                RenderRegistry.helper.info("onCheckStarted")

                // If the device has no name, the NullPointerException here is reported through the
                // outer catch, falling back to "Unknown error" when the exception has no message.
                val deviceName = targetDevice.name!!

                // 查询当前固件版本并检查更新
                queryDeviceVersionAndCheck(context, targetDevice, deviceAddress, deviceName, callback)
            } catch (e: Exception) {
                RenderRegistry.helper.error("Exception checking firmware")
                callback.onFirmwareCheckFailed(deviceAddress, e.message ?: "Unknown error")
            }
        }
    }

    /**
     * 查询设备固件版本并检查更新（协程版本，使用 DeviceOtaManager）
     */
    private suspend fun queryDeviceVersionAndCheck(
        context: Context,
        device: BluetoothDevice,
        address: String,
        deviceName: String,
        callback: ActionDispatcher
    ) {
        try {
            // 1. 使用 DeviceOtaManager 查询设备固件版本（协程版本）
            val deviceOtaManager = DeviceOtaManager(context, firmwareVersionManager)
            val versionResult = deviceOtaManager.queryDeviceVersionSuspend(device)

            // The return inside getOrElse exits queryDeviceVersionAndCheck, so no server query is
            // made without a known current version.
            val currentVersion = versionResult.getOrElse { error ->
                RenderRegistry.helper.error("Failed to query device version for $deviceName: ${error.message}")
                callback.onFirmwareCheckFailed(address, "Failed to query version: ${error.message}")
                return
            }

            RenderRegistry.helper.info("Device $deviceName version: $currentVersion")

            // 2. 获取原始固件参数（hex 格式）
            try {
                // The lambda supplies the hex value: the protocol reader's result is used when it
                // is not null, and a BLE read of the device happens only otherwise.
                val firmwareParamResult = firmwareParamManager.queryFirmwareParamHex(address) {
                    // 先通过 FirmwareParamReader 读取，结果为空时从设备读取
                    val cachedResult = FirmwareParamReader.tryReadAsHex(context, address)
                    if (cachedResult != null) {
                        cachedResult
                    } else {
                        // 从设备读取
                        BleGattHelper.readAsHex(context, device)
                    }
                }

                // A failed parameter read does not stop the check; the value becomes null and is
                // sent as an empty string.
                val firmwareParam = firmwareParamResult.getOrNull()

                val assistantType = DeviceRegistry.getAssistantType(DeviceIdentity(device))
                // 3. 查询在线固件信息
                val network: ApiService = api
                val params = mutableMapOf<String, Any>(
                    "version" to currentVersion,
                    "device_type" to assistantType,
                    "firmware_param" to (firmwareParam ?: "")
                )
                val call: BaseResp<FirmwareInfo> = network.checkDeviceFirmware(params)

                val firmwareInfo: FirmwareInfo? = call.data

                // An update is flagged only when the response carries a non-empty url; a null data
                // field, a null url or "" all give false, and latestVersion then falls back to ""
                // if version is also missing.
                val hasUpdate = firmwareInfo?.url?.let { url ->
                    url.length > 0
                } ?: false

                val onlineVersion = firmwareInfo?.version ?: ""
                val firmwareResult = FirmwareStatus(
                    deviceAddress = address,
                    deviceName = deviceName,
                    currentVersion = currentVersion,
                    latestVersion = onlineVersion,
                    hasUpdate = hasUpdate,
                    firmwareInfo = firmwareInfo,
                )
                // If this callback throws, the inner catch also calls onFirmwareCheckFailed for
                // the same address, after a success was already reported.
                callback.onFirmwareChecked(firmwareResult)

                RenderRegistry.helper.info("Device $deviceName: current=$currentVersion, latest=$onlineVersion, hasUpdate=$hasUpdate")

            } catch (e: Exception) {
                RenderRegistry.helper.error("Failed to get online firmware info for $deviceName: ${e.message}")
                callback.onFirmwareCheckFailed(address, "Failed to get firmware info: ${e.message}")
            }

        } catch (e: Exception) {
            // Catches exceptions from creating DeviceOtaManager or querying the version; failures
            // after the version query are handled by the inner catch above.
            RenderRegistry.helper.error("Exception querying device version for $deviceName: ${e.message}")
            callback.onFirmwareCheckFailed(address, e.message ?: "Unknown error")
        }
    }
}
