@file:JvmName("WatermarkSettingsContent2")

package com.melravel.reefcolor.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.logging.RenderRegistry
import app.watermark.WatermarkSettings
import com.melravel.reefcolor.R
import com.melravel.reefcolor.model.watermark.WatermarkCategory
import com.melravel.reefcolor.model.watermark.WatermarkFrameStyle
import com.melravel.reefcolor.model.watermark.WatermarkIcon
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.model.watermark.WatermarkTabStyle
import com.melravel.reefcolor.ui.watermark.FrameStyle
import com.melravel.reefcolor.ui.watermark.LayoutType
import com.melravel.reefcolor.ui.watermark.PatternType
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import com.melravel.reefcolor.ui.watermark.WatermarkSource
import com.melravel.reefcolor.ui.watermark.loadBitmap
import com.melravel.reefcolor.ui.watermark.renderPreview
import kotlinx.coroutines.launch
import theme.AccentColor

/** Counts a finished save, so the screen's effects keyed on the counter run again. */
internal fun bumpLoading(loadingCountState: MutableState<Int>) {
    loadingCountState.value = loadingCountState.value + 1
}

/** True when at least one local icon has a URL. */
internal fun hasCustomIcons(icons: SnapshotStateList<WatermarkIcon>): Boolean =
    icons.any { it.iconUrl.isNotBlank() }

/**
 * The default local watermark, turned on, with the first local icon as its pattern; the other
 * fields are the stored defaults.
 */
internal fun buildSettingsFromIcons(icons: SnapshotStateList<WatermarkIcon>): WatermarkSettings {
    val iconUrl = icons.firstOrNull { it.iconUrl.isNotBlank() }?.iconUrl
    return WatermarkSettings(
        true, FrameStyle.BOTTOM_BORDER, 0, 0, null, LayoutType.VERTICAL, -1,
        if (iconUrl != null) PatternType.CUSTOM_IMAGE else PatternType.NONE, iconUrl, "", emptySet()
    )
}

/** One line for the WM_STYLE_TRACE logs. */
internal fun describeSettings(settings: WatermarkSettings): String =
    "enabled=${settings.enabled} frame=${settings.frameStyle} layout=${settings.layoutType} " +
        "preset=${settings.framePresetCategoryIndex}/${settings.framePresetIndex} " +
        "thumb=${settings.framePresetThumbnailUrl} pattern=${settings.patternType} " +
        "params=${settings.parameters}"

/** One line for the WM_STYLE_TRACE logs; null when nothing is selected. */
internal fun describeParameter(parameter: WatermarkParameter?): String =
    if (parameter == null) {
        "null"
    } else {
        "borderStyle=${parameter.borderStyle} width=${parameter.designImageWidth} " +
            "texts=${parameter.customTexts.size} icon=${parameter.icon?.imageUrl}"
    }

/**
 * Turns the photo watermark off when the server answers with no limited styles: the settings are
 * saved disabled and the local tab opens. Video mode is left alone.
 */
internal suspend fun disablePhotoWatermark(
    isPhotoModeState: MutableState<Boolean>,
    isLoadingState: MutableState<Boolean>,
    localConfigurationProcessor: WatermarkSettingsManager,
    localConfigState: MutableState<WatermarkSettings>,
    selectedSourceState: MutableState<WatermarkSource>,
    selectedTabState: MutableState<Int>,
    tabSelectionState: MutableState<Int>,
) {
    if (!isPhotoModeState.value) return
    val updated = localConfigState.value.copy(enabled = false)
    localConfigState.value = updated
    selectedSourceState.value = WatermarkSource.LOCAL
    selectedTabState.value = 1
    tabSelectionState.value = 0
    isLoadingState.value = false
    localConfigurationProcessor.saveSettings(true, updated)
}

/**
 * Turns the photo watermark off when its limited style can no longer be found: the settings are
 * saved disabled, the selection is cleared and the preview emptied.
 */
@JvmName("disablePhotoWatermarkSelection")
internal suspend fun disablePhotoWatermark(
    previewBitmap: MutableState<Bitmap?>,
    source: MutableState<WatermarkSource>,
    settingsManager: WatermarkSettingsManager,
    selectedSettings: MutableState<WatermarkSettings>,
    selectedSampleImageUrl: MutableState<String?>,
    selectedParameter: MutableState<WatermarkParameter?>,
    isLoading: MutableState<Boolean>,
) {
    val updated = selectedSettings.value.copy(enabled = false)
    selectedSettings.value = updated
    previewBitmap.value = null
    selectedSampleImageUrl.value = null
    selectedParameter.value = null
    isLoading.value = false
    settingsManager.saveSettings(true, updated)
    settingsManager.saveSelectedParameter(true, null, source.value)
}

/** Draws the limited style [parameter] into the preview; [isLoading] is true meanwhile. */
internal suspend fun selectLimitWatermark(
    manager: WatermarkSettingsManager,
    previewBitmap: MutableState<Bitmap?>,
    parameter: WatermarkFrameStyle,
    isLoading: MutableState<Boolean>,
) {
    isLoading.value = true
    @Suppress("UNCHECKED_CAST")
    manager.updatePatternTemplate(previewBitmap as MutableState<Any?>, parameter.parameter ?: WatermarkParameter())
    isLoading.value = false
}

/** Draws the frame of [parameter] over the isolated sample photo into [patternState] (the preview). */
internal suspend fun WatermarkSettingsManager.updatePatternTemplate(
    patternState: MutableState<Any?>,
    parameter: WatermarkParameter,
) {
    patternState.value = renderPreview(
        parameter = parameter, useCurrentTime = false, baseBitmap = null, context = context,
        baseResId = R.drawable.watermark_isolate, drawAnnotation = false,
    )
}

/**
 * The watermark settings screen of WatermarkSettingsActivity and of the editor's watermark panel:
 * a top bar with back (or, [embedded], cancel and confirm in the panel, and no preview), the
 * photo/video choice (video first when [startInVideo]; hidden with [hideModeChoice]), the preview, and the
 * BottomSheetPanel with the server's limited styles (unless [hideLimitTab]) and the local
 * watermark. The stored settings of [manager] are loaded for each mode, a default is picked on the
 * first open, and every choice is saved at once.
 *
 * [accentColor] is a packed Color value (Color.value as Long); [panelHeight] in dp bounds the
 * screen when positive. [onPreviewUpdated] hears each new preview, [onSettingsChange] the settings
 * after each save of a selection. [enableTrace] logs the selection state (WM_STYLE_TRACE);
 * [header] and [footer] are drawn above and below the choices.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun WatermarkSettingsContent(
    modifier: Modifier? = Modifier,
    manager: WatermarkSettingsManager,
    startInVideo: Boolean,
    onBack: () -> Unit,
    enableTrace: Boolean = false,
    hideLimitTab: Boolean = false,
    accentColor: Long = AccentColor.value.toLong(),
    panelHeight: Float = 0f,
    hideModeChoice: Boolean = false,
    onPreviewUpdated: ((Boolean, Bitmap?) -> Unit)? = null,
    onSettingsChange: ((WatermarkSettings?) -> Unit)? = null,
    embedded: Boolean = false,
    onCancel: (() -> Unit)? = null,
    onConfirm: (() -> Unit)? = null,
    header: (@Composable (Modifier) -> Unit)? = null,
    footer: (@Composable (Modifier) -> Unit)? = null,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isPhoto = remember { mutableStateOf(!startInVideo) }
    val isLoading = remember { mutableStateOf(false) }
    val isReady = remember { mutableStateOf(false) }
    val isPreviewStale = remember { mutableStateOf(false) }
    val localConfigured = remember { mutableStateOf(false) }
    val settings = remember {
        mutableStateOf(
            WatermarkSettings(false, FrameStyle.BOTTOM_BORDER, 0, 0, null, LayoutType.VERTICAL, -1, PatternType.NONE, null, "", emptySet())
        )
    }
    // Top tab: 0 the limited styles, 1 the local photo watermark, 2 the video watermark.
    val topTab = remember { mutableStateOf(if (startInVideo) 2 else 1) }
    val styleTab = remember { mutableStateOf(0) }
    val section = remember { mutableStateOf(0) }
    val photoIndex = remember { mutableStateOf(0) }
    val videoIndex = remember { mutableStateOf(0) }
    val imageWidth = remember { mutableStateOf(0f) }
    val imageHeight = remember { mutableStateOf(0f) }
    val source = remember { mutableStateOf<WatermarkSource?>(null) }
    val photoPath = remember { mutableStateOf("") }
    val videoPath = remember { mutableStateOf("") }
    val photoParam = remember { mutableStateOf<WatermarkParameter?>(null) }
    val videoParam = remember { mutableStateOf<WatermarkParameter?>(null) }
    val photoBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val videoBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val cachedPath = remember { mutableStateOf("") }
    val previewParam = remember { mutableStateOf(WatermarkParameter()) }
    val cachedImage = remember { mutableStateOf<Bitmap?>(null) }
    val icons = remember { mutableStateListOf<WatermarkIcon>() }
    val iconsLoaded = remember { mutableStateOf(false) }
    val categories = remember { mutableStateListOf<WatermarkCategory>() }
    val mainTab = remember { mutableStateOf<WatermarkTabStyle?>(null) }
    val listLoaded = remember { mutableStateOf(false) }
    val sampleUrl = remember { mutableStateOf<String?>(null) }
    val parameter = remember { mutableStateOf<WatermarkParameter?>(null) }
    val previewBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val previewShown = remember { mutableStateOf(false) }
    val previewReported = remember { mutableStateOf(false) }
    val styleId = remember { mutableStateOf("") }
    val loadingCount = remember { mutableStateOf(0) }
    val opacity = remember { mutableStateOf(1f) }
    val limitPicked = remember { mutableStateOf(false) }
    val trace = remember { mutableStateOf(enableTrace) }
    val limitTabShown = { !hideLimitTab && mainTab.value != null && categories.any { it.watermarkList.isNotEmpty() } }
    val showLimitTab = limitTabShown()
    val sourceSet = source as MutableState<WatermarkSource>
    val tracePreview: (Any, Bitmap?, Int, Int) -> Unit = { shown, bitmap, tab, saves ->
        RenderRegistry.logger.tag("WM_STYLE_TRACE")
        RenderRegistry.logger.debug(
            "preview param={%s} size=%sx%s tab=%s saves=%s",
            describeParameter(shown as WatermarkParameter), bitmap?.width, bitmap?.height, tab, saves,
        )
    }

    LaunchedEffect(isPhoto.value) {
        watermarkSettingsContentEffect5(
            isLoading, isReady, isPreviewStale, localConfigured, manager, isPhoto, settings, topTab, styleTab, videoIndex,
            photoBitmap.value, imageWidth, imageHeight, context, source, photoPath, videoPath, photoParam, videoParam,
            photoBitmap, videoBitmap, cachedPath, previewParam, cachedImage,
        )
        parameter.value = previewParam.value
    }
    LaunchedEffect(isPhoto.value) {
        watermarkSettingsContentEffect8(iconsLoaded, icons as SnapshotStateList<Any>, manager, isPhoto)
    }
    // The icons and the styles' thumbnails, loaded through Coil once their lists are in.
    val images = remember { mutableStateMapOf<String, Bitmap>() }
    LaunchedEffect(icons.toList(), categories.toList()) {
        val urls = icons.map { it.iconUrl } + categories.flatMap { category -> category.watermarkList.mapNotNull { it.thumbnailUrl } }
        urls.filter { it.isNotBlank() && it !in images }.forEach { url -> loadBitmap(context, url)?.let { images[url] = it } }
    }
    LaunchedEffect(Unit) {
        watermarkSettingsContentEffect9(categories, manager, mainTab, listLoaded, isPhoto, isLoading, settings, sourceSet, topTab, styleTab)
    }
    // Once the stored state, the server's styles and the icons are in: the first-open and default
    // choices, the stored limited style matched to the list, and the top tab.
    LaunchedEffect(isPhoto.value, isReady.value, listLoaded.value, iconsLoaded.value, settings.value.enabled) {
        if (!isReady.value) return@LaunchedEffect
        // The flags below are read as this runs, so the styles' tab is too: the list may have come
        // in after the composition that launched this, and the first open would then miss it.
        val showLimitTab = limitTabShown()
        applyFirstOpenSelectionIfNeeded(
            isPhoto, isReady, listLoaded, manager, categories, showLimitTab, settings, source, topTab, sampleUrl,
            parameter, scope, iconsLoaded, videoIndex, photoIndex, opacity, icons, loadingCount,
        )
        applyDefaultPhotoSelectionIfNeeded(
            isPhoto, isReady, settings, source, topTab, sampleUrl, listLoaded, iconsLoaded, categories, showLimitTab,
            parameter, scope, photoIndex, opacity, manager, loadingCount, icons,
        )
        if (isPhoto.value && listLoaded.value && source.value == WatermarkSource.LIMIT) {
            watermarkSelectionAction(
                isReady, listLoaded, categories, settings, sourceSet, sampleUrl, parameter, scope,
                previewBitmap, manager, isLoading, topTab, styleTab, styleId, icons,
            )
        }
        decideTopTab(isReady, isPhoto, topTab, styleTab, limitPicked, source, showLimitTab, settings)
    }
    // The preview follows the settings and the selection.
    LaunchedEffect(isReady.value, settings.value, parameter.value, source.value, isPhoto.value) {
        if (!isReady.value) return@LaunchedEffect
        isPreviewStale.value = true
        watermarkSettingsContentEffect7(isPreviewStale, tracePreview, previewParam as MutableState<Any>, previewBitmap, topTab, loadingCount)
        watermarkBitmapAction(
            settings, isPhoto, parameter, imageWidth, previewBitmap, true, context, cachedPath as MutableState<String?>,
            cachedImage.value, imageHeight, sourceSet, onPreviewUpdated ?: { _, _ -> },
        )
        isPreviewStale.value = false
        previewShown.value = previewBitmap.value != null
        watermarkSettingsContentEffect6(previewShown, previewReported, tracePreview, previewParam as MutableState<Any>, previewBitmap, topTab, loadingCount)
    }
    LaunchedEffect(trace.value, isPhoto.value, source.value, topTab.value, styleTab.value, section.value, settings.value) {
        watermarkTraceAction(trace, isPhoto, sourceSet, topTab, styleTab, section, showLimitTab, hasCustomIcons(icons), settings)
    }
    LaunchedEffect(loadingCount.value) {
        watermarkCountAction(loadingCount, { onSettingsChange?.invoke(it) }, settings as MutableState<WatermarkSettings?>)
    }

    val settingsCallbacks = remember(manager) {
        (0..6).map { mode ->
            SettingsCallback(settings, topTab, styleTab, previewBitmap, source, scope, styleId, sampleUrl, parameter, icons, manager, isLoading, mode)
        }
    }
    val onSettingsUpdate: (Any?) -> Any? = { update ->
        applySettingsUpdate(
            settings, topTab, styleTab, previewBitmap, source, scope, styleId, sampleUrl, parameter, icons, manager, isLoading,
            update as (WatermarkSettings) -> Any?, toLocal = true, saveParameter = true,
        )
    }
    val invoker = remember(manager) {
        WatermarkSettingsInvoker(
            source as MutableState<Any?>, sampleUrl as MutableState<Any?>, parameter as MutableState<Any?>, scope,
            settings as MutableState<Any?>, topTab as MutableState<Any?>, styleTab as MutableState<Any?>,
            previewBitmap as MutableState<Any?>, styleId as MutableState<Any?>, icons as SnapshotStateList<Any?>, manager,
            isLoading as MutableState<Any?>,
        )
    }
    val onPresetPicked: (Any?, Any?, Any?, Any?, Any?) -> Any? = { categoryIndex, index, picked, sample, thumbnail ->
        limitPicked.value = true
        invoker(categoryIndex, index, picked, sample, thumbnail)
        categories.getOrNull(categoryIndex as Int)?.watermarkList?.getOrNull(index as Int)?.let { style ->
            scope.launch { saveFrameStyleSelection(manager, isPhoto, style, loadingCount) }
        }
    }
    // IconUrlSupplier 0 turns to photo, 1 to video, keeping the mode left's image and parameter.
    val toMode = remember {
        listOf(0, 1).map { kind ->
            IconUrlSupplier(isPhoto, cachedPath, parameter, cachedImage, photoPath, photoParam, photoBitmap, videoPath, videoParam, videoBitmap, kind)
        }
    }
    val switchMode: (Boolean) -> Unit = { photo ->
        if (photo != isPhoto.value) {
            limitPicked.value = false
            topTab.value = if (photo) 1 else 2
            toMode[if (photo) 0 else 1]()
        }
    }

    val bounded = if (panelHeight > 0f) (modifier ?: Modifier).height(panelHeight.dp) else (modifier ?: Modifier).fillMaxSize()
    Column(bounded) {
        if (!embedded) {
            TopAppBar(
                title = { Text(stringResource(R.string.editor_tab_watermark), fontSize = 18.sp) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = stringResource(R.string.cancel)) }
                },
                backgroundColor = Color(ThemeColors.darkSurface.toULong()),
                contentColor = Color.White,
            )
        }
        header?.invoke(Modifier.padding(horizontal = 16.dp))
        if (!hideModeChoice) {
            Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                SubTabChip({ switchMode(true) }, stringResource(R.string.watermark_mode_photo), isPhoto.value)
                SubTabChip({ switchMode(false) }, stringResource(R.string.watermark_mode_video), !isPhoto.value)
            }
        }
        // Embedded in the editor, the editor's own view shows the photo.
        if (!embedded) Box(Modifier.fillMaxWidth().height(180.dp).padding(horizontal = 16.dp), contentAlignment = Alignment.Center) {
            val bitmap = previewBitmap.value
            if (bitmap != null) {
                Image(
                    bitmap.asImageBitmap(), stringResource(R.string.watermark_preview), Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit, filterQuality = FilterQuality.High,
                )
            } else {
                urlImage(sampleUrl.value, Modifier.fillMaxSize())
            }
        }
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            CompositionLocalProvider(LocalLoadedImages provides images) { BottomSheetPanel(
                Modifier.fillMaxWidth(), accentColor, isPhoto.value, showLimitTab, isLoading.value, iconsLoaded.value, mainTab.value,
                topTab.value, { topTab.value = it }, styleTab.value, { styleTab.value = it }, section.value, { section.value = it },
                categories, icons,
                if (source.value == WatermarkSource.LIMIT && settings.value.framePresetCategoryIndex == styleTab.value) settings.value.framePresetIndex else -1,
                if (isPhoto.value) photoIndex.value else videoIndex.value,
                settings.value, onSettingsUpdate, onPresetPicked,
                settingsCallbacks[0], settingsCallbacks[1], settingsCallbacks[2], settingsCallbacks[3], settingsCallbacks[4],
                settingsCallbacks[5], settingsCallbacks[6],
                1f, embedded, onCancel ?: onBack, onConfirm ?: onBack,
            ) }
            footer?.invoke(Modifier.padding(horizontal = 16.dp))
        }
    }
}
