/*
 * Handles each completed capture result. It throttles results by time, records the auto-exposure
 * ISO and exposure time into the manual-control state, passes ISO and a shutter denominator to the
 * exposure listeners, and clamps and publishes the lens focus distance. It shares
 * lastCaptureResultTime, the state manager and manualFocusDistance with CameraXImpl.
 */
package app.camera

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import kotlin.math.roundToInt
import com.melravel.reefcolor.camera.api.camerax.CameraXImpl

/**
 * CaptureCallback 实现：在 onCaptureCompleted 中读取 ISO、曝光时间和对焦距离并分发给监听者
 */
class CaptureResultCallback(private val camera: CameraXImpl) : CameraCaptureSession.CaptureCallback() {
    
    override fun onCaptureCompleted(
        session: CameraCaptureSession,
        request: CaptureRequest,
        result: TotalCaptureResult
    ) {
        // 简单防抖：限制高频回调带来的抖动和性能损耗
        val now = System.currentTimeMillis()
        // A result arriving less than captureResultInterval ms after the last accepted one is
        // dropped whole, including its focus update. For example, with an interval of 100, a
        // result at 1050 after one at 1000 is skipped.
        if (now - camera.lastCaptureResultTime < camera.captureResultInterval) return
        camera.lastCaptureResultTime = now

        // 从CaptureResult中提取ISO和快门速度信息
        val iso = result.get(CaptureResult.SENSOR_SENSITIVITY)
        val exposureTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME)

        val currentManualState = camera.stateManager.state
        // The last-used values are overwritten only while AE mode is ON. In manual mode they keep
        // what auto exposure last reported.
        if (currentManualState.aeMode == CaptureRequest.CONTROL_AE_MODE_ON) {
            exposureTime?.let {
                currentManualState.lastUsedExposureTimeNs = it
            }
            iso?.let {
                currentManualState.lastUsedSensitivity = it
            }
        }

        // 将 ISO 与快门速度分发给曝光监听者
        if (camera.exposureCallbackEnabled && exposureTime != null) {
            val exposureSeconds = exposureTime.toDouble() / 1_000_000_000.0
            // Converts nanoseconds to the denominator of a 1/x shutter speed: 10,000,000 ns is
            // 0.01 s, which gives 100. The value is rounded before it is passed on.
            val shutterSeconds = 1.0 / exposureSeconds

            camera.captureResultListeners.forEach { listener ->
                listener.onCaptureResult(iso, shutterSeconds.roundToInt())
            }
        }

        // 获取对焦距离
        val focusDistance = result.get(CaptureResult.LENS_FOCUS_DISTANCE)

        if (focusDistance != null) {
            val distanceToCamera = focusDistance.toFloat()

            // 最小对焦距离有效时，将对焦距离限制在 [0, minFocus] 内
            val minFocus = camera.minFocusDistance
            // LENS_FOCUS_DISTANCE is in diopters. With minFocus 10, a reading of 12 becomes 10. A
            // minFocus of 0 or less leaves the value unclamped.
            val clamped = if (minFocus > 0f) {
                distanceToCamera.coerceIn(0f, minFocus)
            } else {
                distanceToCamera
            }

            camera.manualFocusDistance = clamped

            camera.focusDistanceListeners.forEach { listener -> listener.onFocusDistanceChanged(clamped) }
        }
    }
}
