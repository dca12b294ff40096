package app.camera

import android.opengl.GLSurfaceView
import app.device.MediaImageUtils
import com.melravel.reefcolor.camera.CameraApi

/**
 * Passes the touch point and screen size straight to focusAndMeteringAtPoint and returns its result. autoUnlock
 * defaults to true.
 */
fun lockExposureAndFocusAtPoint(cameraApi: CameraApi, x: Float, y: Float, screenWidth: Int, screenHeight: Int, autoUnlock: Boolean = true, view : GLSurfaceView): Boolean {
    // 锁定该区域的曝光和对焦
    MediaImageUtils.logDebugWithTag("ExposureFocusLock", "lockExposureAndFocusAtPoint: touch($x, $y), autoUnlock=$autoUnlock")
    return cameraApi.focusAndMeteringAtPoint(x,y,screenWidth, screenHeight, autoUnlock, view)
}

fun unlockExposureAndFocus(cameraApi: CameraApi) {
    // Unlock errors are logged and swallowed, so callers never see them.
    try {
        // 取消选定区域的AF和AE状态
        cameraApi.unlockExposureAndFocus()
    } catch (e: Exception) {
        MediaImageUtils.logErrorWithTag("ExposureFocusLock", "Error unlocking AF and AE: ${e.message}")
    }
}
