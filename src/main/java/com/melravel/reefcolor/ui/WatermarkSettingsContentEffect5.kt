/*
 * Prepares the watermark settings screen for the current mode. It reads the stored enabled flag
 * and the settings, fixes the preview image size, loads the stored parameter and its source, and
 * picks the parameter the preview should use. Photo mode reads photoPathState, photoParam and
 * photoBitmap, while the other mode reads the other* states, so isPhotoMode must be set before
 * this runs. isLoading and isReady change only at the start and at the end, so readers see isReady
 * false while the values below are being filled in.
 */
package com.melravel.reefcolor.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.MutableState
import com.melravel.reefcolor.R
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import com.melravel.reefcolor.ui.watermark.WatermarkSource
import app.device.MmkvHolder
import app.logging.RenderRegistry
import app.watermark.WatermarkLayoutBuilder
import app.watermark.WatermarkSettings

suspend fun watermarkSettingsContentEffect5(
    isLoading: MutableState<Boolean>,
    isReady: MutableState<Boolean>,
    isPreviewStale: MutableState<Boolean>,
    storedEnabled: MutableState<Boolean>,
    processor: WatermarkSettingsManager,
    isPhotoMode: MutableState<Boolean>,
    localConfigState: MutableState<WatermarkSettings>,
    selectedTab: MutableState<Int>,
    selectedSubTab: MutableState<Int>,
    pageIndex: MutableState<Int>,
    placeholderBitmap: Bitmap?,
    imageWidth: MutableState<Float>,
    imageHeight: MutableState<Float>,
    context: Context,
    storedSource: MutableState<WatermarkSource?>,
    photoPathState: MutableState<String>,
    otherPathState: MutableState<String>,
    photoParam: MutableState<WatermarkParameter?>,
    otherParam: MutableState<WatermarkParameter?>,
    photoBitmap: MutableState<Bitmap?>,
    otherBitmap: MutableState<Bitmap?>,
    cachedPath: MutableState<String>,
    resolvedParam: MutableState<WatermarkParameter>,
    cachedImage: MutableState<Bitmap?>,
): Unit {
    // Loading is marked and the stale-preview flag cleared before any screen state is rewritten.
    isLoading.value = true
    isReady.value = false
    isPreviewStale.value = false
    // The key is chosen by mode, and a missing key reads as false.
    storedEnabled.value = MmkvHolder.mmkvStore.getBoolean(
        if (isPhotoMode.value) processor.localConfiguredPhotoKey else processor.localConfiguredVideoKey,
        false,
    )
    localConfigState.value = processor.loadSettings(isPhotoMode.value)
    // Outside photo mode the selection is forced to tab 2, sub tab 0 and the first page.
    if (!isPhotoMode.value) {
        selectedTab.value = 2
        selectedSubTab.value = 0
        pageIndex.value = 0
    }
    // Photo mode measures the placeholder bitmap. Otherwise, or when the placeholder is null, the
    // existing size is kept unless a dimension is zero or negative, and then the bounds of
    // default_photo are used. Both dimensions are clamped to at least 1, so a 0x0 bitmap gives 1f
    // by 1f.
    val previewBitmap = if (isPhotoMode.value) placeholderBitmap else null
    if (previewBitmap != null) {
        imageWidth.value = previewBitmap.width.toFloat().coerceAtLeast(1f)
        imageHeight.value = previewBitmap.height.toFloat().coerceAtLeast(1f)
    } else if (imageWidth.value <= 0f || imageHeight.value <= 0f) {
        // Only the bounds of the default image are needed, not its pixels
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeResource(context.resources, R.drawable.default_photo, options)
        imageWidth.value = options.outWidth.toFloat().coerceAtLeast(1f)
        imageHeight.value = options.outHeight.toFloat().coerceAtLeast(1f)
    }
    // The stored parameter may be null; its source is published even though the parameter itself
    // is only a fallback below.
    val (selectedParam, source) = processor.loadSelectedParameter(isPhotoMode.value)
    storedSource.value = source
    val stateImagePath = if (isPhotoMode.value) photoPathState.value else otherPathState.value
    val stateParameter = (if (isPhotoMode.value) photoParam else otherParam).value
    val stateBitmap = (if (isPhotoMode.value) photoBitmap else otherBitmap).value
    cachedPath.value = stateImagePath
    // Precedence is the in-memory parameter for this mode, then the stored one, then one built
    // from the loaded settings. For example, with no in-memory and no stored parameter, the
    // preview uses the parameter built from localConfigState.
    resolvedParam.value = stateParameter
        ?: selectedParam
        ?: WatermarkLayoutBuilder.buildParameter(localConfigState.value)
    cachedImage.value = stateBitmap
    // The tag is set first so that the debug line below goes out under it.
    RenderRegistry.logger.tag("WM_STYLE_TRACE")
    RenderRegistry.logger.debug(
        "init-load isPhoto=%s localConfigured=%s settings={%s} storedSource=%s storedParam={%s} cachedParam={%s} cachedImage=%s resolvedPreviewParam={%s}",
        isPhotoMode.value,
        storedEnabled.value,
        describeSettings(localConfigState.value),
        source,
        describeParameter(selectedParam),
        describeParameter(stateParameter),
        stateImagePath,
        describeParameter(resolvedParam.value),
    )
    // Only now is the screen marked ready, after every state above has been written.
    isLoading.value = false
    isReady.value = true
}
