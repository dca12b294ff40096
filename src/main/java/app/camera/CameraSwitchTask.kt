/*
 * Groups camera-switch steps under one Runnable, chosen by type. Type 0 obtains the camera
 * provider and, once the ExtensionsManager future completes, runs CallbackTask 10 with that
 * provider on the main executor. Type 1 rebinds the preview with the base selector unless a
 * recording session is active or either provider stored on the camera is missing. Type 2 only
 * logs. Any other type counts a reconnect attempt and calls reconnectCamera.
 */
package app.camera

import android.util.Log
import androidx.camera.extensions.ExtensionsManager
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import app.dispatch.CallbackTask
import app.device.MediaImageUtils
import com.melravel.reefcolor.camera.api.camerax.CameraXImpl

/**
 * 统一封装的CameraSwitchTask类
 */
class CameraSwitchTask(private val camera: CameraXImpl, private val type: Int) : Runnable {
    override fun run() {
        when(type) {
            0 -> {  // Camera Switch Task - 初始化扩展
                try {
                    // get() blocks until the provider future resolves. An exception from it or
                    // from registering the listener is only logged, and no switch happens.
                    ProcessCameraProvider.getInstance(camera.activity).get().also { cameraProvider ->
                        ExtensionsManager.getInstanceAsync(camera.activity, cameraProvider).addListener(
                            CallbackTask(10, camera, cameraProvider), ContextCompat.getMainExecutor(camera.activity))
                    }
                } catch (e: Exception) {
                    Log.e("CameraX", "Failed to switch camera", e)
                }
            }
            1 -> {  // Preview Binding Task
                try {
                    // 录制会话进行中时跳过预览 rebind
                    if (camera.recordingActive) {
                        Log.w("CameraX", "[PREVIEW_RESTART] 延迟重启时检测到录制中，取消重新绑定")
                    } else {
                        // 检查 surface provider 是否存在
                        val currentSurfaceProvider = camera.surfaceProvider
                        val currentCameraProvider = camera.cameraProvider

                        if (currentSurfaceProvider != null && currentCameraProvider != null) {
                            // 使用基础 Selector 重新绑定预览
                            val baseCameraSelector = camera.buildCameraSelector()
                            camera.bindPreview(currentCameraProvider, currentSurfaceProvider, baseCameraSelector)
                            Log.d("CameraX", "[PREVIEW_RESTART] 预览重启成功")
                        } else {
                            Log.e("CameraX", "[PREVIEW_RESTART] Surface provider 或 camera provider 为空")
                        }
                    }
                } catch (e: Exception) {
                    Log.e("CameraX", "[PREVIEW_RESTART] 重新绑定预览失败: ${e.message}", e)
                }
            }
            2 -> {  // GPU录制器初始化任务
                try {
                    MediaImageUtils.logDebugWithTag("CameraX", "skip initializeMuxerVideoRecorder")
                } catch (e: Exception) {
                    MediaImageUtils.logErrorWithThrowable("CameraX", "Failed to initialize GPU video recorder on main thread: ${e.message}", e)
                }
            }
            else -> {  // 重连逻辑
                // The counter is incremented before reconnectCamera, so the log shows the current
                // attempt number, for example 1 on the first run. Nothing here resets it.
                camera.reconnectAttempts++
                Log.d("CameraX", "尝试重连相机 (第${camera.reconnectAttempts}次)")
                camera.reconnectCamera()
            }
        }
    }
}
