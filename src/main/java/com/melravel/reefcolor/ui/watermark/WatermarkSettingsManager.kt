/*
 * Stores watermark choices for two modes and loads watermark catalogs from the network. The mode
 * is picked by isPrimaryCamera: photo when true, video otherwise. Selected parameters and settings
 * are saved as Gson JSON in the WatermarkStore DataStore, while enabled flags, local-configured
 * markers and raw response bodies go to MMKV. The list path runs fetch, then parse, then color
 * normalization, then the in-memory cache, then image preloading. The icon path runs fetch, then
 * parse, falls back to a bundled asset if needed, then caches and preloads per mode. The volatile
 * caches and once-only preload flags are shared state for the life of one instance.
 */
package com.melravel.reefcolor.ui.watermark

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.size.Size
import com.google.gson.Gson
import com.melravel.reefcolor.model.watermark.WatermarkIcon
import com.melravel.reefcolor.model.watermark.WatermarkIconResponse
import com.melravel.reefcolor.model.watermark.WatermarkListData
import com.melravel.reefcolor.model.watermark.WatermarkListResponse
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.model.watermark.WatermarkText
import dagger.hilt.android.EntryPointAccessors
import di.ApiEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException
import logging.Logger
import app.auth.ApiService
import app.device.MmkvHolder
import app.watermark.WatermarkListMeta
import app.watermark.WatermarkSettings
import app.watermark.WatermarkStore

/**
 * Every DataStore and MMKV settings key gets scope.prefix in front, so managers with different
 * scopes keep separate settings. The three raw-response cache keys have no prefix, so all scopes
 * share them.
 */
class WatermarkSettingsManager(
    val context: Context,
    scope: WatermarkSettingsScope,
) {

    /**
     * Convenience constructor that uses WatermarkSettingsScope.DEFAULT as the key prefix.
     */
    constructor(context: Context) : this(context, WatermarkSettingsScope.DEFAULT)

    internal val gson = Gson()

    /**
     * Resolved on first use, so the Coil singleton is only requested when something is actually
     * preloaded.
     */
    private val imageLoader: ImageLoader by lazy {
        SingletonImageLoader.get(context.applicationContext)
    }

    /**
     * The caches are written inside Dispatchers.IO blocks and read on the caller's thread;
     * Volatile only makes the writes visible. Two concurrent callers that both miss the cache will
     * each fetch.
     */
    @Volatile
    internal var cachedListData: WatermarkListData? = null

    @Volatile
    internal var cachedIcons: List<WatermarkIcon>? = null

    @Volatile
    internal var cachedVideoIcons: List<WatermarkIcon>? = null

    /**
     * Each preload flag is set before any request is enqueued, so that preload runs at most once
     * per instance, even if every request later fails.
     */
    @Volatile
    private var preloadedSampleImages = false

    @Volatile
    private var preloadedPhotoIcons = false

    @Volatile
    private var preloadedVideoIcons = false

    /**
     * Photo and video use separate keys, so each mode keeps its own settings JSON, parameter JSON
     * and source name.
     */
    internal val photoSettingsKey = stringPreferencesKey(scope.prefix + "watermark_settings_photo")
    internal val videoSettingsKey = stringPreferencesKey(scope.prefix + "watermark_settings_video")
    internal val photoParameterKey = stringPreferencesKey(scope.prefix + "watermark_parameter_photo")
    internal val videoParameterKey = stringPreferencesKey(scope.prefix + "watermark_parameter_video")
    internal val photoSourceKey = stringPreferencesKey(scope.prefix + "watermark_source_photo")
    internal val videoSourceKey = stringPreferencesKey(scope.prefix + "watermark_source_video")
    /**
     * These are plain strings, not DataStore keys, because they are MMKV keys.
     */
    internal val localConfiguredPhotoKey = scope.prefix + "watermark_local_configured_photo"
    internal val localConfiguredVideoKey = scope.prefix + "watermark_local_configured_video"
    private val enabledPhotoKey = scope.prefix + "watermark_enabled_photo"
    private val enabledVideoKey = scope.prefix + "watermark_enabled_video"

    val firstOpenPhotoKey = scope.prefix + "watermark_first_open_photo"
    val firstSwitchVideoKey = scope.prefix + "watermark_first_switch_video"

    internal val watermarkListCacheKey = "watermark_list_cache"
    internal val iconsCachePhotoKey = "watermark_icons_cache_photo"
    internal val iconsCacheVideoKey = "watermark_icons_cache_video"

    /**
     * A missing value comes back as null in its slot. An unknown or empty source name also becomes
     * a null source, while the parameter is still returned. Any throwable, including malformed
     * JSON, gives null to null.
     */
    suspend fun loadSelectedParameter(
        isPrimaryCamera: Boolean
    ): Pair<WatermarkParameter?, WatermarkSource?> {
        return try {
            val prefs = WatermarkStore.getWatermarkData(context).data.first()
            val jsonValue = prefs[if (isPrimaryCamera) photoParameterKey else videoParameterKey]
            val sourceValue = prefs[if (isPrimaryCamera) photoSourceKey else videoSourceKey]

            val parameter = jsonValue?.let { raw ->
                gson.fromJson(raw, WatermarkParameter::class.java)
            }
            val source = sourceValue?.let { raw ->
                runCatching { WatermarkSource.valueOf(raw) }.getOrNull()
            }

            parameter to source
        } catch (e: Throwable) {
            Logger.error(e, "Failed to load watermark parameter.")
            null to null
        }
    }

    /**
     * Gson writes a null parameter as the string "null", which loadSelectedParameter reads back as
     * a null parameter. A null source is stored as an empty string, which also reads back as null.
     */
    suspend fun saveSelectedParameter(
        isPrimaryCamera: Boolean,
        parameter: WatermarkParameter?,
        source: WatermarkSource?,
    ) {
        try {
            WatermarkStore.getWatermarkData(context).edit { prefs ->
                prefs[if (isPrimaryCamera) photoParameterKey else videoParameterKey] =
                    gson.toJson(parameter)
                prefs[if (isPrimaryCamera) photoSourceKey else videoSourceKey] = source?.name.orEmpty()
            }
            // Only a LOCAL source sets the MMKV local-configured marker; nothing in this method
            // clears it.
            if (source == WatermarkSource.LOCAL) {
                MmkvHolder.mmkv.encode(
                    if (isPrimaryCamera) localConfiguredPhotoKey else localConfiguredVideoKey,
                    true
                )
            }
        } catch (e: Throwable) {
            Logger.warn(e, "Failed to save watermark parameter.")
        }
    }

    /**
     * If the JSON is missing or blank, a default is built: disabled, BOTTOM_BORDER, VERTICAL
     * layout, no pattern.
     */
    suspend fun loadSettings(isPrimaryCamera: Boolean): WatermarkSettings {
        return try {
            val prefs = WatermarkStore.getWatermarkData(context).data.first()
            val json = prefs[if (isPrimaryCamera) photoSettingsKey else videoSettingsKey]
            val settings = json
                ?.takeIf { it.isNotBlank() }
                ?.let { gson.fromJson(it, WatermarkSettings::class.java) }
                ?: WatermarkSettings(
                    false, FrameStyle.BOTTOM_BORDER, 0, 0, null, LayoutType.VERTICAL, -1,
                    PatternType.NONE, null, "", emptySet()
                )
            // The MMKV flag overrides whatever enabled value the JSON held, so saveSettings must
            // keep both stores in step.
            val enabled = MmkvHolder.mmkv.getBoolean(
                if (isPrimaryCamera) enabledPhotoKey else enabledVideoKey,
                false
            )
            settings.copy(enabled = enabled)
        } catch (e: Exception) {
            Logger.error(e, "Failed to load watermark settings, use default.")
            WatermarkSettings(
                false, FrameStyle.BOTTOM_BORDER, 0, 0, null, LayoutType.VERTICAL, -1,
                PatternType.NONE, null, "", emptySet()
            )
        }
    }

    /**
     * The JSON is written first and the enabled flag second. If the DataStore edit throws, the
     * MMKV flag is not updated.
     */
    suspend fun saveSettings(isPrimaryCamera: Boolean, settings: WatermarkSettings) {
        try {
            val json = gson.toJson(settings)
            WatermarkStore.getWatermarkData(context).edit { prefs ->
                prefs[if (isPrimaryCamera) photoSettingsKey else videoSettingsKey] = json
            }
            MmkvHolder.mmkv.encode(
                if (isPrimaryCamera) enabledPhotoKey else enabledVideoKey,
                settings.enabled
            )
        } catch (e: Exception) {
            Logger.warn(e, "Failed to save watermark settings.")
        }
    }

    /**
     * Resolves the API through the Hilt entry point. Any failure becomes null, which the fetch
     * methods treat as a failed fetch.
     */
    private fun getApi(): ApiService? {
        return runCatching {
            EntryPointAccessors.fromApplication(
                context.applicationContext,
                ApiEntryPoint::class.java
            ).api()
        }.getOrNull()
    }

    /**
     * A cache hit returns a meta with false; a freshly fetched list returns true. A failed fetch
     * or parse caches nothing, so the next call tries the network again. The raw JSON kept in MMKV
     * is never read back by this method.
     */
    suspend fun getWatermarkListMeta(): WatermarkListMeta? {
        cachedListData?.let { return WatermarkListMeta(it, false) }

        return withContext(Dispatchers.IO) {
            val json = fetchWatermarkListJson() ?: return@withContext null
            val data = parseWatermarkList(json).first ?: return@withContext null
            cachedListData = data
            preloadImages(data)
            WatermarkListMeta(data, true)
        }
    }

    /**
     * A non-blank body is copied to MMKV before it is returned. Cancellation is rethrown so
     * coroutine cancellation still propagates; any other failure is logged and gives null.
     */
    internal suspend fun fetchWatermarkListJson(): String? {
        val api = getApi() ?: return null

        return runCatching {
            val json = api.getWatermarkConfig().string()
            if (!json.isNullOrBlank()) {
                MmkvHolder.mmkv.encode(watermarkListCacheKey, json)
            }
            json
        }.onFailure {
            if (it is CancellationException) throw it
            Logger.error(it, "Failed to fetch watermark list config.")
        }.getOrNull()
    }

    // Accepts either a wrapped response with code and data, or bare list data.
    internal fun parseWatermarkList(json: String): Pair<WatermarkListData?, Int?> {
        // Blank input gives null to null. Malformed JSON is caught by runCatching and gives the
        // same result.
        if (json.isBlank()) return null to null
        return runCatching {
            val wrapped = gson.fromJson(json, WatermarkListResponse::class.java)
            // A body like {"code":0,"data":{...}} yields (normalized data, 0). A bare list body
            // has no code field, so Gson leaves code null and the body is parsed again as
            // WatermarkListData, with null as the code.
            if (wrapped?.code != null) {
                wrapped.data?.normalizeListColors() to wrapped.code
            } else {
                gson.fromJson(json, WatermarkListData::class.java)?.normalizeListColors() to null
            }
        }.getOrDefault(null to null)
    }

    internal fun preloadImages(data: WatermarkListData?) {
        // Runs once per instance. A later list with different URLs is not preloaded.
        if (preloadedSampleImages || data == null) return
        preloadedSampleImages = true

        // LinkedHashSet drops repeated URLs but keeps them in traversal order, so each image is
        // requested once.
        val urls = LinkedHashSet<String>()
        data.subTabs.forEach { tab ->
            tab.watermarkList.forEach { frame ->
                frame.sampleImageUrl?.takeIf { it.isNotBlank() }?.let { urls.add(it) }
                frame.thumbnailUrl?.takeIf { it.isNotBlank() }?.let { urls.add(it) }
                frame.parameter?.bgImageUrl?.takeIf { it.isNotBlank() }?.let { urls.add(it) }
                frame.parameter?.foregroundImage?.imageUrl?.takeIf { it.isNotBlank() }
                    ?.let { urls.add(it) }
                frame.parameter?.icon?.imageUrl?.takeIf { it.isNotBlank() }?.let { urls.add(it) }
            }
        }

        // The requests are fire-and-forget at full size (Size.ORIGINAL), warming Coil's caches for
        // later display. Errors are only logged.
        urls.forEach { url ->
            imageLoader.enqueue(
                ImageRequest.Builder(context.applicationContext)
                    .data(url)
                    .size(Size.ORIGINAL)
                    .listener(onError = { _, result ->
                        Logger.warn(result.throwable, "Failed to preload watermark image: $url")
                    })
                    .build()
            )
        }
    }

    /**
     * Photo and video icons have separate caches. An empty result is neither cached nor returned
     * as a list: the caller gets null, and the next call fetches again.
     */
    suspend fun getWatermarkIcons(isPrimaryCamera: Boolean): List<WatermarkIcon>? {
        val cache = if (isPrimaryCamera) cachedIcons else cachedVideoIcons
        cache?.let { return it }

        return withContext(Dispatchers.IO) {
            var icons = fetchWatermarkIconsJson(isPrimaryCamera)?.let { parseWatermarkIcons(it) }
            // Fall back to the bundled icons when the remote list has no usable icon URL.
            if (!hasIconUrl(icons)) {
                icons = readIconsAsset()?.let { parseWatermarkIcons(it) }
            }
            val result = icons.orEmpty()
            // Only a non-empty list is cached and preloaded.
            if (result.isNotEmpty()) {
                if (isPrimaryCamera) cachedIcons = result else cachedVideoIcons = result
                preloadIcons(result, isPrimaryCamera)
            }
            result.takeIf { it.isNotEmpty() }
        }
    }

    /**
     * The server filters materials by a "type" value of "photo" or "video". Success, cancellation
     * and failure are handled as in fetchWatermarkListJson.
     */
    internal suspend fun fetchWatermarkIconsJson(isPrimaryCamera: Boolean): String? {
        val api = getApi() ?: return null
        val type = if (isPrimaryCamera) "photo" else "video"

        return runCatching {
            val json = api.listCommonMaterials(mapOf("type" to type)).string()
            if (!json.isNullOrBlank()) {
                MmkvHolder.mmkv.encode(
                    if (isPrimaryCamera) iconsCachePhotoKey else iconsCacheVideoKey,
                    json
                )
            }
            json
        }.onFailure {
            if (it is CancellationException) throw it
            Logger.error(it, "Failed to fetch watermark icons.")
        }.getOrNull()
    }

    /**
     * Null, empty, or all-blank iconUrl lists return false, which sends getWatermarkIcons to the
     * bundled asset.
     */
    internal fun hasIconUrl(icons: List<WatermarkIcon>?): Boolean {
        return icons != null && icons.any { it.iconUrl.isNotBlank() }
    }

    /**
     * Blank input, malformed JSON, or a response without data all give an empty list.
     */
    internal fun parseWatermarkIcons(json: String): List<WatermarkIcon> {
        if (json.isBlank()) return emptyList()
        return runCatching {
            gson.fromJson(json, WatermarkIconResponse::class.java)?.data ?: emptyList()
        }.getOrDefault(emptyList())
    }

    /**
     * The preload flag is per mode, so photo and video icons are each preloaded at most once per
     * instance.
     */
    internal fun preloadIcons(icons: List<WatermarkIcon>, isPrimaryCamera: Boolean) {
        if (icons.isEmpty()) return
        if (isPrimaryCamera) {
            if (preloadedPhotoIcons) return
            preloadedPhotoIcons = true
        } else {
            if (preloadedVideoIcons) return
            preloadedVideoIcons = true
        }

        // Blank URLs are dropped, and toSet removes duplicates before enqueueing.
        val urls = icons.mapNotNull { it.iconUrl.takeIf { url -> url.isNotBlank() } }.toSet()
        urls.forEach { url ->
            imageLoader.enqueue(
                ImageRequest.Builder(context.applicationContext)
                    .data(url)
                    .size(Size.ORIGINAL)
                    .listener(onError = { _, result ->
                        Logger.warn(result.throwable, "Failed to preload watermark icon: $url")
                    })
                    .build()
            )
        }
    }

    /**
     * Any failure, such as a missing asset, is logged and returns null, which leads to an empty
     * icon result.
     */
    internal fun readIconsAsset(): String? {
        return try {
            context.assets.open("watermark/watermark_icons.json").bufferedReader().use {
                it.readText()
            }
        } catch (e: Exception) {
            Logger.warn(e, "Failed to read asset: watermark/watermark_icons.json")
            null
        }
    }

    // Converts "#RRGGBBAA" into the "#AARRGGBB" form; other values are only trimmed.
    private fun String?.normalizeColor(): String? {
        // Null or blank input comes back unchanged, without trimming.
        if (this == null || isBlank()) return this
        val value = trim()
        // Only a trimmed 9-character value starting with '#' is reordered. For example,
        // "#11223380" becomes "#80112233", while "#112233" is returned as is.
        if (!value.startsWith("#") || value.length != 9) return value
        val rgb = value.substring(1, 7)
        val alpha = value.substring(7, 9)
        return "#$alpha$rgb"
    }

    /**
     * Normalizes only textColor and leaves the other text fields as they are.
     */
    private fun WatermarkText.normalizeTextColor(): WatermarkText {
        return copy(textColor = textColor.normalizeColor())
    }

    /**
     * Rebuilds the list through copy rather than mutating it. Main-tab colors, sub-tab colors,
     * each frame's bgColor and every text color in each frame parameter pass through
     * normalizeColor; null parts stay null.
     */
    internal fun WatermarkListData.normalizeListColors(): WatermarkListData {
        val normalizedMain = mainTab?.copy(
            textColor = mainTab.textColor.normalizeColor(),
            textBgColor = mainTab.textBgColor.normalizeColor(),
            selectedTextColor = mainTab.selectedTextColor.normalizeColor(),
            selectedTextBgColor = mainTab.selectedTextBgColor.normalizeColor(),
        )
        val normalizedSubTabs = subTabs.map { tab ->
            tab.copy(
                textColor = tab.textColor.normalizeColor(),
                textBgColor = tab.textBgColor.normalizeColor(),
                selectedTextColor = tab.selectedTextColor.normalizeColor(),
                selectedTextBgColor = tab.selectedTextBgColor.normalizeColor(),
                watermarkList = tab.watermarkList.map { frame ->
                    val parameter = frame.parameter
                    // Frames without a parameter keep parameter as null and are otherwise
                    // unchanged.
                    frame.copy(
                        parameter = parameter?.copy(
                            bgColor = parameter.bgColor.normalizeColor(),
                            modeText = parameter.modeText?.normalizeTextColor(),
                            melravelText = parameter.melravelText?.normalizeTextColor(),
                            lenText = parameter.lenText?.normalizeTextColor(),
                            timeText = parameter.timeText?.normalizeTextColor(),
                            locationText = parameter.locationText?.normalizeTextColor(),
                            altitudeText = parameter.altitudeText?.normalizeTextColor(),
                            customTexts = parameter.customTexts.map { text ->
                                text.normalizeTextColor()
                            },
                        )
                    )
                }
            )
        }
        return copy(
            mainTab = normalizedMain,
            subTabs = normalizedSubTabs,
        )
    }
}
