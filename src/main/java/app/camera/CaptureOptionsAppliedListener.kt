package app.camera

import android.util.Log

/** Runs on the main thread once the Camera2 capture request options have been applied. */
class CaptureOptionsAppliedListener(
    private val isAeManual: Boolean,
    private val isAwbManual: Boolean,
    private val manager: CaptureRequestStateManager,
) : Runnable {
    override fun run() {
        Log.d("CameraX", "CaptureRequestStateManager: 选项已应用 aeManual=$isAeManual awbManual=$isAwbManual")
    }
}
