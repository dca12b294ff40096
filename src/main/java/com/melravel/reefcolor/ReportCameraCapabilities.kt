/*
 * Derives camera capabilities from the lens list and sends them to analytics, logging any failure
 * rather than throwing it.
 */
package com.melravel.reefcolor

import com.melravel.reefcolor.camera.domain.usecase.CameraLensDetector
import app.camera3.CameraLensInfo
import app.logging.Logger2

suspend fun MainActivity.reportCameraCapabilities(lenses: List<CameraLensInfo>) {
    // The ratio and type collections are copied into new ArrayLists before being passed to
    // trackCameraCapabilities.
    try {
        // 检测相机设备能力
        val capabilities = CameraLensDetector(this).detectCameraCapabilities(lenses)

        // Passed in this order: 4K, 60 fps, lens ratios, lens types.
        analyticsController.trackCameraCapabilities(
            capabilities.support4k,
            capabilities.support60fps,
            ArrayList<Any?>(capabilities.availableLensRatios),
            ArrayList<Any?>(capabilities.availableLensTypes)
        )
    } catch (e: Exception) {
        Logger2.helper.error("Error reporting camera capabilities: ${e.message}")
    }
}
