/*
 * Binds the CameraX preview in two stages, chosen by type. Any type other than 0 obtains the
 * ProcessCameraProvider, stores it on the camera, and registers a new type-0 task as a listener on
 * the ExtensionsManager future, run on the main executor. Type 0 then reads the stored provider
 * back, picks a selector through the ExtensionsManager, binds the preview and sets
 * camera.initialized. If any of that throws, it binds again with the base selector.
 */
package app.camera

import android.util.Log
import androidx.camera.core.Preview
import androidx.camera.extensions.ExtensionsManager
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import app.device.MediaImageUtils
import com.melravel.reefcolor.camera.api.camerax.CameraXImpl

/**
 * 统一封装的BindPreviewTask类
 */
class BindPreviewTask(private val camera: CameraXImpl, private val surfaceProvider: Preview.SurfaceProvider, private val type: Int) : Runnable {
    override fun run() {
        when(type) {
            0 -> {  // ExtensionsManager初始化完成后的绑定逻辑
                val boundCameraProvider = camera.cameraProvider
                // The provider is read from the camera when the callback runs, not passed in, so
                // it may have been cleared since the other branch stored it.
                if(boundCameraProvider == null) {
                    MediaImageUtils.logWarningWithTag("CameraX", "cameraProvider is null when ExtensionsManager callback triggered, skip binding.")
                } else {
                    try {
                        // Any exception from getting the manager, choosing the selector or binding
                        // falls into the catch, which retries with the base selector.
                        val extensionsManager = ExtensionsManager.getInstanceAsync(camera.activity, boundCameraProvider).get()

                        val previewCameraSelector = camera.selectCameraSelector(extensionsManager)
                        camera.bindPreview(boundCameraProvider, surfaceProvider, previewCameraSelector)
                        // initialized is set only after bindPreview returns without throwing.
                        camera.initialized = true
                    } catch (e: Exception) {
                        Log.e("CameraX", "Failed to get ExtensionsManager, falling back to base selector", e)
                        // 回退到基础 CameraSelector
                        val providerForFallback = camera.cameraProvider
                        // If the provider became null, nothing is bound and initialized is left
                        // unchanged.
                        if (providerForFallback != null) {
                            camera.bindPreview(providerForFallback, surfaceProvider, camera.buildCameraSelector())
                            camera.initialized = true
                        }
                    }
                }
            }
            else -> {  // 相机绑定逻辑
                try {
                    // get() blocks the calling thread until the provider future resolves. The
                    // provider must be stored on the camera before the async step, because the
                    // type-0 task reads camera.cameraProvider instead of receiving it.
                    val boundCameraProvider = ProcessCameraProvider.getInstance(camera.activity).get()
                    camera.cameraProvider = boundCameraProvider

                    // 异步初始化ExtensionsManager，完成后再绑定预览
                    ExtensionsManager.getInstanceAsync(camera.activity, boundCameraProvider).addListener(
                        BindPreviewTask(camera, surfaceProvider, 0), ContextCompat.getMainExecutor(camera.activity))
                } catch (e: Exception) {
                    Log.e("CameraX", "Failed to get camera provider", e)
                }
            }
        }
    }
}
