package com.melravel.reefcolor.utils

import com.melravel.reefcolor.ui.watermark.WatermarkPreviewRenderer

/**
 * The device width and height are used as the preview size.
 */
internal suspend fun overlayBitmapAction(
    watermarkRenderer: GLWatermarkRenderer,
    sourceParams: com.melravel.reefcolor.model.watermark.WatermarkParameter,
    bitmap: android.graphics.Bitmap,
    deviceWidth: Int,
    deviceHeight: Int,
    source: com.melravel.reefcolor.ui.watermark.WatermarkSource,
    deviceName: String,
) = WatermarkPreviewRenderer.renderPreview(
            context = watermarkRenderer.context,
            params = sourceParams,
            sourceBitmap = bitmap,
            previewWidth = deviceWidth,
            previewHeight = deviceHeight,
            isGpsLon = source == com.melravel.reefcolor.ui.watermark.WatermarkSource.LOCAL,
            isGpsLat = source == com.melravel.reefcolor.ui.watermark.WatermarkSource.LOCAL,
            deviceName = deviceName
                )
