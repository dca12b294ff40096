package com.melravel.reefcolor

import androidx.lifecycle.ProcessLifecycleOwner
import app.callbacks.SwitchCallback
import app.logging.Logger2

/**
 * 执行停止录像的核心逻辑
 */
fun MainActivity.stopRecordingInternal(callback: () -> Unit) {
    try {
        // 停止视频录制
        // Kind 10 runs the callback on the UI thread. The process's scope finishes the video when the
        // screen is left while the stop waits.
        cameraDomainFacade.gridFeature.stopRecording(ProcessLifecycleOwner.get(), SwitchCallback(10, this, callback))

    } catch (e: Exception) {
        // On failure the shutter state is refreshed and callback still runs, on the UI thread.
        runOnUiThread {
            updateCaptureUi()
            Logger2.helper.error("Error stopping video recording: ${e.message}")
            callback()
        }
    }
}
