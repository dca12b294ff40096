package com.melravel.reefcolor

import com.melravel.reefcolor.camera.domain.usecase.CameraLensDetector
import app.camera3.CameraLensInfo
import app.logging.Logger2

suspend fun MainActivity.reportCameraCapabilities(lenses: List<CameraLensInfo>) {
    try {
        // 检测相机设备能力
        val capabilities = CameraLensDetector(this).detectCameraCapabilities(lenses)

        // The flags are passed in this order: ultra-wide, telephoto, macro, professional.
        lensCapabilityListener.onCapabilitiesDetected(
            capabilities.hasUltraWideLens,
            capabilities.hasTelephotoLens,
            capabilities.hasMacroLens,
            capabilities.hasProfessionalLens
        )
    } catch (e: Exception) {
        // On error the listener is not called, and the error is only logged.
        Logger2.helper.error("Error reporting camera capabilities: ${e.message}")
    }
}
