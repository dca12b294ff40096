/*
 * Renders a watermark preview onto the given bitmap at the device's target width and height by
 * delegating to renderPreview with the renderer's context and the device name as lens text.
 */
package com.melravel.reefcolor.utils

import com.melravel.reefcolor.ui.watermark.renderPreview

internal suspend fun overlayBitmapAction(
    watermarkRenderer: WatermarkRenderer,
    sourceParams: com.melravel.reefcolor.model.watermark.WatermarkParameter,
    bitmap: android.graphics.Bitmap,
    deviceWidth: Int,
    deviceHeight: Int,
    source: com.melravel.reefcolor.ui.watermark.WatermarkSource,
    deviceName: String?,
) = renderPreview(
            context = watermarkRenderer.context,
            parameter = sourceParams,
            baseBitmap = bitmap,
            targetWidth = deviceWidth,
            targetHeight = deviceHeight,
            useCurrentTime = source == com.melravel.reefcolor.ui.watermark.WatermarkSource.LOCAL,
            drawAnnotation = source == com.melravel.reefcolor.ui.watermark.WatermarkSource.LOCAL,
            lensText = deviceName
                )
