/*
 * Builds a watermark parameter, renders it into a preview bitmap, stores the bitmap in
 * previewBitmap and reports it through onPreviewUpdated. Disabled settings yield an empty
 * WatermarkParameter, and external mode uses externalParameter as it is. Otherwise a custom image
 * icon is placed in the bottom-right corner, sized from the video width. Rendering happens only
 * when enableImage is set and a parameter exists; otherwise the preview is cleared to null.
 */
package com.melravel.reefcolor.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import app.watermark.WatermarkSettings
import com.melravel.reefcolor.R
import com.melravel.reefcolor.model.watermark.WatermarkImage
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.model.watermark.WatermarkPosition
import com.melravel.reefcolor.ui.watermark.PatternType
import com.melravel.reefcolor.ui.watermark.renderPreview
import com.melravel.reefcolor.ui.watermark.WatermarkSource

/**
 * Render watermark bitmap for preview.
 *
 * 功能：渲染预览用水印 Bitmap。
 */
internal suspend fun watermarkBitmapAction(
    selectedSettings: MutableState<WatermarkSettings>,
    showExternalParameter: MutableState<Boolean>,
    externalParameter: MutableState<WatermarkParameter?>,
    videoWidthPx: MutableState<Float>,
    previewBitmap: MutableState<Bitmap?>,
    enableImage: Boolean,
    context: Context,
    localImagePath: MutableState<String?>,
    localImageBitmap: Bitmap?,
    videoHeightPx: MutableState<Float>,
    selectedSource: MutableState<WatermarkSource>,
    onPreviewUpdated: (Boolean, Bitmap?) -> Unit,

) {
    val settings = selectedSettings.value
    val useExternalParameter = showExternalParameter.value
    // Cases are checked in order, so disabled settings win over external mode even when
    // showExternalParameter is true.
    val parameter = when {
        // A default parameter rather than null, so the render branch below still runs when
        // enableImage is set.
        !settings.enabled -> WatermarkParameter()
        // May be null, which clears the preview below.
        useExternalParameter -> externalParameter.value
        else -> {
            val videoWidth = videoWidthPx.value
            // Only CUSTOM_IMAGE carries an icon. NONE or a null URL leaves the parameter null and clears
            // the preview.
            val patternIcon = when (settings.patternType) {
                PatternType.NONE -> null
                PatternType.CUSTOM_IMAGE -> settings.patternIconUrl
            }
            patternIcon?.let {
                // A width not yet measured (zero or negative) falls back to 1080, so the icon is
                // never sized from zero.
                val resolvedWidth = if (videoWidth > 0f) videoWidth else 1080f
                // The icon side and the right and bottom margins scale with the width: at 1080 the
                // icon is about 91.8 px square and each margin about 24.5 px.
                val iconSize = resolvedWidth * 0.08498584f
                val marginRight = resolvedWidth * 0.02266289f
                WatermarkParameter(
                    designImageWidth = resolvedWidth,
                    icon = WatermarkImage(
                        imageUrl = patternIcon,
                        position = WatermarkPosition(
                            right = marginRight,
                            bottom = marginRight,
                            height = iconSize,
                            width = iconSize,
                        ),
                    ),
                )
            }
        }
    }

    // Both the flag and a non-null parameter are required; if either is missing, the preview is
    // set to null.
    previewBitmap.value = if (enableImage && parameter != null) {
        renderPreview(
            context = context,
            parameter = parameter,
            baseImageUrl = when {
                // A base image path and bitmap are passed only in external mode; otherwise both
                // are null, and only baseResId differs by mode.
                !useExternalParameter -> null
                else -> localImagePath.value
            },
            baseBitmap = when {
                !useExternalParameter -> null
                else -> localImageBitmap
            },
            targetHeight = videoHeightPx.value.toInt().takeIf { it > 0 },
            targetWidth = videoWidthPx.value.toInt().takeIf { it > 0 },
            baseResId =  if (useExternalParameter) R.drawable.watermark_isolate else R.drawable.watermark_video_sample,
            useCurrentTime = selectedSource.value == WatermarkSource.LOCAL,
            drawAnnotation = selectedSource.value == WatermarkSource.LOCAL,
        )
    } else {
        null
    }
    // Reads showExternalParameter.value again rather than the useExternalParameter captured above,
    // and passes it with the bitmap just stored.
    onPreviewUpdated(showExternalParameter.value, previewBitmap.value)

}
