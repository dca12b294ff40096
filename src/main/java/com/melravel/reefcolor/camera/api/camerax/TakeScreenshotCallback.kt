/*
 * Receives a CameraX capture for a screenshot. On success it converts and closes the image,
 * discarding the conversion result. Both the success and error paths end by throwing
 * NullPointerException.
 */
package com.melravel.reefcolor.camera.api.camerax

import android.util.Log
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import image.ImageConverter

/**
 * 截图回调
 */
private class TakeScreenshotCallback : ImageCapture.OnImageCapturedCallback() {

    override fun onCaptureSuccess(image: ImageProxy) {
        try {
            // The finally block closes the image even if conversion throws.
            ImageConverter.toCameraImage(image)
        } finally {
            image.close()
        }
        // 结果回调为空
        throw NullPointerException()
    }

    override fun onError(exception: ImageCaptureException) {
        Log.e("CameraX", "截图失败: ${exception.message}", exception)
        // 结果回调为空
        throw NullPointerException()
    }
}
