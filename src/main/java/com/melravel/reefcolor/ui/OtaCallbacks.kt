/*
 * Passes OTA SDK events to the UI object held in owner. Most callbacks cast owner to
 * DeviceUpdatePop, but onPaired casts it to DeviceInfoModel, so a callback sent to an owner of the
 * other type throws ClassCastException. onFirmwareInfo starts the update and schedules the
 * watchdog on mainHandler; progress below 100 posts a DeviceUpdateTask to the UI thread, and 100
 * clears the handler and runs the completion step. Errors clear the handler, abort the SDK and
 * reset device mode, while isUpdating, startTime and exiting are state shared with the pop.
 */
package com.melravel.reefcolor.ui

import android.bluetooth.BluetoothDevice
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.device.DeviceRegistry
import app.device.MmkvHolder
import kotlinx.coroutines.launch
import app.ota2.DeviceInfo2
import app.ota2.OtaCallback

/**
 * OTA callbacks for a [DeviceUpdatePop]; [onPaired] is used with a [DeviceInfoModel] owner.
 */
class OtaCallbacks(val owner: Any) :
    OtaCallback {

    /**
     * Pending handler callbacks are removed before abort, so the watchdog cannot fire on a dead
     * session; the task gets errorCode where progress normally goes, and flag 1 instead of the
     * progress path's 0.
     */
    override fun onError(errorCode: Int, errMsg: String) {
        app.logging.RenderRegistry.helper.error("OTA otaUpdateFailCallback $errMsg")
        val pop = owner as DeviceUpdatePop
        pop.mainHandler.removeCallbacksAndMessages(null)
        pop.otaSdk.abort()
        pop.resetDeviceMode()
        pop.detailActivity?.runOnUiThread(DeviceUpdateTask(pop, errorCode, 1))
    }

    /** 进度为 100 时转完成态 */
    override fun onUpdateProgress(progress: Int) {
        app.logging.RenderRegistry.helper.error("OTA otaUpdateProgressCallback $progress")
        val pop = owner as DeviceUpdatePop
        pop.isUpdating = true
        // startTime is refreshed on every progress report, so it follows the latest SDK activity,
        // not the start of the update.
        pop.startTime = System.currentTimeMillis()
        if (progress == 100) {
            // Clearing the handler at 100 stops the watchdog before completion runs; the
            // completion coroutine is bound to the pop's lifecycle and is cancelled with it.
            pop.mainHandler.removeCallbacksAndMessages(null)
            pop.lifecycleScope.launch {
                // The device runs the new firmware: its cached version is dropped, so the next
                // look at the device reads it again.
                pop.deviceInfo?.address?.let { pop.detailActivity?.firmwareVersionManager?.clearCache(it) }
                OtaUpdateProgressCallback(pop).run()
            }
        } else {
            // For progress 42 this posts DeviceUpdateTask(pop, 42, 0); with no detailActivity the
            // update is dropped.
            pop.detailActivity?.runOnUiThread(DeviceUpdateTask(pop, progress, 0))
        }
    }

    override fun onOtaModeSetFail(errMsg: String) {
        app.logging.RenderRegistry.helper.error("OTA otaModeSetFailCallback $errMsg")
    }

    override fun onConnectFail(errorCode: Int, errMsg: String) {
        app.logging.RenderRegistry.helper.error("OTA otaConnectFailCallback" + errMsg + " code = " + errorCode)
    }

    override fun onFirmwareInfo(deviceInfo: DeviceInfo2) {
        app.logging.RenderRegistry.helper.error("OTA otaConnectSuccessCallback " + deviceInfo.name + " " + deviceInfo.address)
        val pop = owner as DeviceUpdatePop
        val provider = pop.otaSdk
        // Starting the update right after firmware info arrives means the SDK must be connected at
        // this point.
        val result = provider.startUpdate()
        // A null result from startUpdate counts as success; any other value is only logged.
        if (result == null) {
            app.logging.RenderRegistry.helper.error("发起升级成功")
            pop.isUpdating = true
        } else {
            app.logging.RenderRegistry.helper.error("OTA 发起升级失败 $result")
        }
        DeviceRegistry.advertisingHandlers
        // exiting is set whether or not startUpdate succeeded; the watchdog's first look, 5000 ms
        // on, is scheduled only for a known device.
        val known = DeviceRegistry.isKnownDevice(pop.getDeviceIdentity())
        pop.exiting = known
        if (known) {
            app.logging.RenderRegistry.helper.error("OTA startLoopCheck")
            pop.startTime = System.currentTimeMillis()
            pop.mainHandler.postDelayed(pop.otaRunnable, 5000L)
        }
    }

    override fun onDeviceInfoUpdate(deviceInfo: DeviceInfo2) {
        val pop = owner as DeviceUpdatePop
        val address = pop.deviceInfo?.address
        val builder = StringBuilder("OTA 设备信息更新")
        builder.append(deviceInfo.name)
        builder.append(' ')
        builder.append(deviceInfo.address)
        builder.append("  origin = ")
        builder.append(address)
        app.logging.RenderRegistry.helper.error(builder.toString())
        // The match is case-sensitive, so "Reef_OTA" sets isUpdating but "Reef_ota" does not;
        // nothing here clears the flag.
        if (deviceInfo.name.endsWith("_OTA", false)) {
            app.logging.RenderRegistry.helper.error("OTA set otamode= true")
            pop.isUpdating = true
        }
    }

    override fun onConnected(errMsg: String) {
    }

    override fun onDisconnected(message: String) {
        app.logging.RenderRegistry.helper.error("OTA 断开连接 $message")
        val pop = owner as DeviceUpdatePop
        // A disconnect ends the update only when a reset is pending; otherwise it is only logged.
        if (pop.resetPending) {
            pop.exitUpdate()
        }
    }

    override fun onBeaconSuccess() {
    }

    /**
     * A beacon failure drops the SDK connection and does not log the message.
     */
    override fun onBeaconFail(errMsg: String) {
        (owner as DeviceUpdatePop).otaSdk.disconnect()
    }

    override fun onOtaModeSetSuccess() {
        app.logging.RenderRegistry.helper.error("OTA otaModeSetSuccessCallback")
    }

    fun onPaired(device: BluetoothDevice) {
        val model = owner as DeviceInfoModel
        app.logging.RenderRegistry.helper.tag("DeviceInfoModel")
        app.logging.RenderRegistry.helper.debug("onPaired $device")
        val addr = device.address
        // The key is per device address; a null or blank address skips the removal.
        val key = if (addr != null && !addr.isBlank()) {
            "firmware_seen_version_$addr"
        } else {
            null
        }
        if (key == null) {
            app.logging.RenderRegistry.helper.debug("FirmwareUpdateHintStore clearSeenVersion skipped: empty address")
        } else {
            MmkvHolder.mmkvStore.removeValueForKey(key)
            app.logging.RenderRegistry.helper.debug("FirmwareUpdateHintStore clearSeenVersion $addr")
        }
        // Paired devices are loaded at once and connectState is set to 1, and then they are loaded
        // again after a delay in viewModelScope.
        model.loadPairedDevices()
        model.connectState.setValue(1)
        model.viewModelScope.launch {
            model.reloadPairedDevicesAfterDelay()
        }
    }

}
