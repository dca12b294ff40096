/*
 * Handles a CameraX image capture by logging it, optionally restoring manual-exposure preview
 * parameters, and passing the converted image to callback. On success callback receives the
 * converted image; on error it receives null. Both paths restore the state manager the same way
 * when restoreManualExposure is set.
 */
package com.melravel.reefcolor.camera.api.camerax

import android.util.Log
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import com.melravel.reefcolor.camera.domain.usecase.ImageCaptureCallback
import app.device.MediaImageUtils as BleBytes
import image.ImageConverter
import app.logging.RenderRegistry

/**
 * Image capture callback.
 */
private class TakeImageCallback(
    private val camera: CameraXImpl,
    private val restoreManualExposure: Boolean,
    private val callback: ImageCaptureCallback,
) : ImageCapture.OnImageCapturedCallback() {
    /**
     * Only logs; no state changes happen when capture starts.
     */
    override fun onCaptureStarted() {
        super.onCaptureStarted()
        BleBytes.logDebugWithTag("CameraX", "onCaptureStarted")
    }

    override fun onCaptureSuccess(image: ImageProxy) {
        // Milliseconds since CameraXImpl.lastCaptureMillis, logged as the capture cost.
        val costTime = System.currentTimeMillis() - CameraXImpl.lastCaptureMillis

        BleBytes.logDebugWithTag("CameraX", "=== Photo capture SUCCESS === cost $costTime")
        BleBytes.logDebugWithTag("CameraX", "实际拍照输出分辨率: ${image.width}x${image.height}")
        BleBytes.logDebugWithTag("CameraX", "图片格式: ${image.format}")
        BleBytes.logDebugWithTag("CameraX", "目标画幅比例: ${camera.cameraSettings.photoRatioType}")
        BleBytes.logDebugWithTag("CameraX", "=== END CAPTURE SUCCESS ===")

        // 拍摄完成后恢复手动曝光模式的参数
        if (restoreManualExposure) {
            BleBytes.logDebugWithTag("CameraX", "拍摄完成，恢复手动曝光模式参数")
            // isCapturingForFlash is cleared before applyCaptureRequest, so the reapplied request
            // is built in preview mode rather than the capture mode.
            camera.stateManager.apply {
                state.isCapturingForFlash = false
                RenderRegistry.helper.log("CaptureRequestStateManager: 拍摄完成，恢复参数预览模式")
                applyCaptureRequest()
            }
        }

        // Conversion reads from the ImageProxy, so it must happen before the image is closed
        // below.
        val data = ImageConverter.toCameraImage(image)
        callback(data)
        // 关闭 image 以释放缓冲区
        image.close()
    }

    override fun onError(exception: ImageCaptureException) {
        Log.e("CameraX", "拍照失败: ${exception.message}", exception)

        // 拍摄失败也要恢复手动曝光模式的参数
        if (restoreManualExposure) {
            BleBytes.logDebugWithTag("CameraX", "拍摄失败，恢复手动曝光模式参数")
            // This mirrors the success path, so a failed capture does not leave the capture-mode
            // request active.
            camera.stateManager.apply {
                state.isCapturingForFlash = false
                RenderRegistry.helper.log("CaptureRequestStateManager: 拍摄完成，恢复参数预览模式")
                applyCaptureRequest()
            }
        }

        // Null is the failure signal to the caller.
        callback(null)
    }
}
