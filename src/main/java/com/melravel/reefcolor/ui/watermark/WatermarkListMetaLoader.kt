/*
 * Loads watermark list data from the remote JSON and, only when the remote code is not zero and no
 * data came back, from the MMKV-cached JSON. The result is stored in cachedListData and its images
 * are preloaded. It is returned with a flag for code zero. Other errors are logged and give null
 * data with a false flag.
 */
package com.melravel.reefcolor.ui.watermark

import com.melravel.reefcolor.model.watermark.WatermarkListData
import com.melravel.reefcolor.model.watermark.WatermarkListResponse
import app.device.MmkvHolder
import app.logging.RenderRegistry
import app.watermark.WatermarkListMeta
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun WatermarkSettingsManager.loadWatermarkListMeta(): WatermarkListMeta {
    return try {
        val raw = fetchWatermarkListJson()
        val cached = MmkvHolder.mmkv.getString(watermarkListCacheKey, null)
        val parsedResult = parseWatermarkList(raw ?: "")
        var data = parsedResult.first
        val isCodeZero = parsedResult.second == 0
        // Fall back to the cached list JSON when the remote response gave no usable data.
        if (!isCodeZero && data == null) {
            val json = cached ?: ""
            data = if (json.isBlank()) {
                null
            } else {
                val fallbackParsed = runCatching {
                    val response = gson.fromJson(json, WatermarkListResponse::class.java)
                    // Cached JSON may be a full response wrapper or bare list data, so the
                    // wrapper's data is tried first and the bare form second. A parse error
                    // becomes null.
                    response?.data ?: gson.fromJson(json, WatermarkListData::class.java)
                }.getOrNull()
                fallbackParsed?.let { it.normalizeListColors() }
            }
        }
        cachedListData = data
        preloadImages(data)
        WatermarkListMeta(data, isCodeZero)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        RenderRegistry.logger.logError(error, "Failed to load watermark list data.")
        WatermarkListMeta(null, false)
    }
}
