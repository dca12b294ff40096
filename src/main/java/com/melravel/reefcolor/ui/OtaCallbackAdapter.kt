/*
 * Receives OTA events from the app.ota2 controller for one DeviceDetailActivity. A beacon failure
 * is reported to the activity's view model, and firmware info goes to setFirmwareInfo on the main
 * thread. Progress, onError and onConnected are dropped without any log.
 */
package com.melravel.reefcolor.ui

import app.device.MediaImageUtils
import app.ota2.DeviceInfo2
import app.ota2.OtaCallback

/**
 * Most callbacks only log. Only onBeaconFail and onFirmwareInfo act on the activity.
 */
class OtaCallbackAdapter(
    val activity: DeviceDetailActivity
) : OtaCallback {
    /**
     * Progress is discarded, so this adapter never gives the screen an update percentage.
     */
    override fun onUpdateProgress(progress: Int) { }

    override fun onBeaconSuccess() {
        MediaImageUtils.logError("OTA otaBeaconSuccessCallback")
    }

    override fun onBeaconFail(errMsg: String) {
        val host = activity
        // Any onBeaconFail call counts as a beacon failure, whatever the text.
        host.viewModel.onOtaBeaconFailed()
        MediaImageUtils.logError("OTA otaBeaconFailCallback")
    }

    override fun onError(code: Int, errMsg: String) {
    }

    override fun onOtaModeSetSuccess() {
        MediaImageUtils.logError("OTA otaModeSetSuccessCallback")
    }

    override fun onOtaModeSetFail(errMsg: String) {
        MediaImageUtils.logError("OTA otaModeSetFailCallback")
    }

    override fun onFirmwareInfo(deviceInfo: DeviceInfo2) {
        val host = activity
        // runOnUiThread makes setFirmwareInfo run on the main thread whichever thread delivers the
        // callback. When already on the main thread, it runs at once.
        host.runOnUiThread {
            host.setFirmwareInfo(deviceInfo)
        }
    }

    override fun onDeviceInfoUpdate(deviceInfo: DeviceInfo2) {
        MediaImageUtils.logError("OTA otaDeviceInfoUpdateCallback ${deviceInfo.name}")
    }

    override fun onConnected(errMsg: String) {
    }

    override fun onConnectFail(code: Int, errMsg: String) {
        MediaImageUtils.logError("OTA otaConnectFailCallback $errMsg")
    }

    override fun onDisconnected(message: String) {
        // 记录日志
        MediaImageUtils.logError("OTA otaDisconnect $message")
    }
}
