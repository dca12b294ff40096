/*
 * Builds a CameraEffect that routes both preview and video-capture frames through one
 * VideoFilterSurfaceProcessor. The effect is configured from suppliers for zoom, lens facing,
 * orientation, rotation, mirroring, filter name, sizes and picture-in-picture rectangle. The
 * processor gets the application context rather than the activity. The main-thread executor is the
 * one CameraEffect uses to call into it. Effect errors are only logged.
 */
package com.melravel.reefcolor.camera.api.camerax

import androidx.camera.core.CameraEffect
import androidx.core.content.ContextCompat
import app.camera.CameraValueSupplier
import app.device.MediaImageUtils
import com.melravel.reefcolor.MainActivity

/**
 * CameraEffect for applying video filters.
 */
class VideoFilterCameraEffect(
    activity: MainActivity,
    zoomRatioSupplier: CameraValueSupplier,
    lensFacingSupplier: CameraValueSupplier,
    displayOrientationSupplier: CameraValueSupplier,
    videoRotationSupplier: CameraValueSupplier,
    frontMirrorSupplier: CameraValueSupplier,
    filterNameSupplier: CameraValueSupplier,
    sensorImageSizeSupplier: CameraValueSupplier,
    previewDisplaySizeSupplier: CameraValueSupplier,
    pipRectNormSupplier: CameraValueSupplier,
) : CameraEffect(
    CameraEffect.PREVIEW or CameraEffect.VIDEO_CAPTURE,
    ContextCompat.getMainExecutor(activity),
    VideoFilterSurfaceProcessor(
        activity.applicationContext,
        zoomRatioSupplier,
        lensFacingSupplier,
        displayOrientationSupplier,
        videoRotationSupplier,
        frontMirrorSupplier,
        filterNameSupplier,
        sensorImageSizeSupplier,
        previewDisplaySizeSupplier,
        pipRectNormSupplier,
    ),
    { MediaImageUtils.logErrorWithThrowable("VideoFilterCameraEffect", "CameraEffect error: ${it.message}", it) },
) {
    // The cast holds because the superclass constructor is given a VideoFilterSurfaceProcessor. It
    // exposes that type's members, such as requestWatermarkReload, to callers.
    val processor: VideoFilterSurfaceProcessor = surfaceProcessor as VideoFilterSurfaceProcessor
}
