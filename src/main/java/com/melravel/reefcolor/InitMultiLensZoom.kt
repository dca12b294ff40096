/*
 * Initialises the multi-lens zoom and selects front or back lens data to match the current camera.
 * It then collects the available lenses and reports each non-empty list as camera capabilities.
 */
package com.melravel.reefcolor

import androidx.core.view.isVisible
import app.logging.Logger2

/**
 * 初始化多摄像头变焦功能
 */
suspend fun MainActivity.initMultiLensZoom() {
    try {

        // 初始化多摄像头变焦功能
        cameraDomainFacade.zoomFeature.initialize()

        cameraDomainFacade.zoomFeature.initializeFrontCamera()

        // 初始化：如果当前为前置摄像头模式，则切换到前置镜头信息；否则切换到后置
        if (camera?.isFrontFacing() == true) { // 当前是前置摄像头
            cameraDomainFacade.zoomFeature.switchToFrontCamera()
        } else {
            cameraDomainFacade.zoomFeature.switchToBackCamera()
        }

        // 收集可用镜头数据
        cameraDomainFacade.zoomFeature.availableLensesFlow.collect { lenses ->
            if (lenses.isNotEmpty()) {

                // 上报镜头能力
                reportCameraCapabilities(lenses)
            }
        }
    } catch (e: Exception) {
        // Any exception from these steps, collection included, is logged and the multi-lens zoom
        // view is hidden.
        Logger2.helper.error("Error initializing multi-lens zoom: ${e.message}")
        // 隐藏多摄像头组件
        binding.multiLensZoomView.isVisible = false
    }
}
