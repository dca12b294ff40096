/*
 * Loads the photo or video watermark icon list from the remote JSON, then the MMKV-cached JSON,
 * then the bundled asset, taking the first parsed list that passes hasIconUrl. All three sources
 * are read and parsed before the choice. The chosen list is adjusted per mode, stored on the
 * manager and preloaded before it is returned. Any failure other than cancellation is logged and
 * gives an empty list.
 */
package com.melravel.reefcolor.ui.watermark

import com.melravel.reefcolor.model.watermark.WatermarkIcon
import app.device.MmkvHolder
import app.logging.RenderRegistry
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun WatermarkSettingsManager.loadWatermarkIcons(isPhoto: Boolean): List<WatermarkIcon> {
    return try {
        val cacheKey = if (isPhoto) iconsCachePhotoKey else iconsCacheVideoKey
        val cachedIcons = MmkvHolder.mmkv.getString(cacheKey, null)
        val parsedRemote = fetchWatermarkIconsJson(isPhoto)?.takeIf { it.isNotBlank() }?.let { parseWatermarkIcons(it) }
        val parsedCache = cachedIcons?.takeIf { it.isNotBlank() }?.let { parseWatermarkIcons(it) }
        val defaultIcons = parseWatermarkIcons(readIconsAsset() ?: "")
        val iconsParsed = when {
            hasIconUrl(parsedRemote) -> parsedRemote ?: emptyList()
            hasIconUrl(parsedCache) -> parsedCache ?: emptyList()
            else -> defaultIcons
        }
        val iconsFinal = if (isPhoto) {
            // Photo watermarks get an empty "no icon" entry unless the first icon is already empty.
            val firstIconUrl = iconsParsed.firstOrNull()?.iconUrl
            if (!firstIconUrl.isNullOrBlank()) iconsParsed + listOf(WatermarkIcon("")) else iconsParsed
        } else {
            // Video mode drops every entry whose iconUrl is null or blank, so it never offers an
            // empty choice.
            iconsParsed.filter { !it.iconUrl.isNullOrBlank() }
        }
        if (isPhoto) {
            this.cachedIcons = iconsFinal
        } else {
            cachedVideoIcons = iconsFinal
        }
        preloadIcons(iconsFinal, isPhoto)
        iconsFinal
    } catch (error: Exception) {
        // Cancellation is rethrown so the coroutine stops instead of quietly returning an empty
        // list.
        if (error is CancellationException) throw error
        RenderRegistry.logger.logError(error, "Failed to load watermark icons.")
        emptyList()
    }
}
