package com.melravel.reefcolor.ui

import app.device.MediaImageUtils
import app.ota2.DeviceInfo2
import app.ota2.OtaCallback

/**
 * Most callbacks only log. Only onMessage and onFirmwareInfo act on the activity.
 */
class OtaCallbackAdapter(
    val activity: DeviceDetailActivity
) : OtaCallback {
    override fun onStateChanged(code: Int) { }

    override fun onStart() {
        MediaImageUtils.logError("OTA otaBeaconSuccessCallback")
    }

    override fun onMessage(errMsg: String) {
        val host = activity
        // Any onMessage call counts as a beacon failure, whatever the text.
        host.viewModel.onOtaBeaconFailed()
        MediaImageUtils.logError("OTA otaBeaconFailCallback")
    }

    override fun onError(code: Int, errMsg: String) {
    }

    override fun onFinish() {
        MediaImageUtils.logError("OTA otaModeSetSuccessCallback")
    }

    override fun onDeviceFound(errMsg: String) {
        MediaImageUtils.logError("OTA otaModeSetFailCallback")
    }

    override fun onFirmwareInfo(deviceInfo: DeviceInfo2) {
        val host = activity
        // Posted to the UI thread, because the view update must not run on the callback's thread.
        host.runOnUiThread {
            host.setFirmwareInfo(deviceInfo)
        }
    }

    override fun onFirmwareReady(deviceInfo: DeviceInfo2) {
        MediaImageUtils.logError("OTA otaDeviceInfoUpdateCallback ${deviceInfo.name}")
    }

    override fun onConnected(errMsg: String) {
    }

    override fun onWarning(code: Int, errMsg: String) {
        MediaImageUtils.logError("OTA otaConnectFailCallback $errMsg")
    }

    override fun onDisconnected(errMsg: String) {
        // 记录日志
        MediaImageUtils.logError("OTA otaDisconnect $errMsg")
    }
}
