package com.melravel.reefcolor.camera.domain.usecase

import com.melravel.reefcolor.camera.CameraApi
import com.melravel.reefcolor.camera.api.camerax.CameraXImpl
import com.melravel.reefcolor.camera.api.camerax.GLCameraRender
import logging.Logger
import app.logging.RenderRegistry as LogUtils

internal suspend fun switchFilterExecute(
    useCase: SwitchFilterUseCase,
    filterName: String,
    render: GLCameraRender?
) {
    val controller = useCase.cameraController
    Logger.tree.debug("switchFilter path = $filterName")

    if (render != null) {
        try {
            // While the CameraEffect preview is active it owns the effect,
            // so the local GLCameraRender is left untouched.
            if (controller.cameraApi?.isEffectPreviewActive() == true) {
                Logger.tree.debug("skip local GLCameraRender.updateEffect because CameraEffect preview is active")
            } else {
                render.updateEffect(filterName)
            }
        } catch (e: Exception) {
            // A failed effect update is only logged, and the switch still completes.
            LogUtils.error("Error updating effect: ${e.message}")
        }
    }
    // These steps run even when render is null or updateEffect threw, so the stored filter always
    // becomes filterName.
    controller.cameraApi?.setPreviewRenderer(render)
    useCase.settings.setFilter(filterName)
    Logger.tree.debug("Filter switched to: $filterName")
}

// The CameraEffect preview is bound exactly while CameraXImpl holds its video capture effect.
private fun CameraApi.isEffectPreviewActive(): Boolean =
    (this as? CameraXImpl)?.videoCaptureCameraEffect != null
