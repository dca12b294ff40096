/*
 * Resolves a filter name to the filter actually applied and asks the camera controller to switch
 * to it inside the caller's lifecycle coroutine scope.
 */
package com.melravel.reefcolor.camera.domain.usecase

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.camera2.CameraConfig
import app.camera2.CameraController2
import app.ui.callbacks.FilterRegistry
import com.melravel.reefcolor.camera.api.camerax.GLCameraRender
import com.melravel.reefcolor.ui.reef.FilterConfig.SdkType
import kotlinx.coroutines.launch

/**
 * 切换滤镜
 */
class SwitchFilterUseCase(
    val cameraController: CameraController2,
    val settings: CameraConfig
) {
    
    /**
     * 切换滤镜
     */
    fun execute(filterName: String, render: GLCameraRender, lifecycleOwner: LifecycleOwner) {
        // Unknown names are ignored silently.
        val filter = FilterRegistry.filtersByName[filterName] ?: return
        
        // 非 KAPI/LUT 滤镜按资源名长度替换为预设风格之一
        val realFilter = if(FilterRegistry.enabledByDefault || (filter.sdk == SdkType.KAPI) || (filter.sdk == SdkType.LUT)){
            filter.name
        }else{
            // For other filter types, a preset is chosen by resource name length mod 4; a length
            // of 10 picks index 2.
            val pickup = arrayOf("FNC","Polaroid","EOS","Dive")
            pickup[filter.resource.length % pickup.size]
        }
        // The call returns before the switch happens, and the switch is cancelled if the lifecycle
        // ends first.
        lifecycleOwner.lifecycleScope.launch {
            cameraController.switchFilter(realFilter, render)
        }
    }
}
