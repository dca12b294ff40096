/*
 * Builds the Compose editor screen that shows a photo or video through a GL filter view and lets
 * the user pick a filter and its strength, edit a watermark, play a motion photo's embedded video,
 * and save the result. FilterPreviewScreen holds all the state in remembered MutableState holders,
 * derives flags such as hasLivePhoto and hasChangesToSave, and runs the side effects: debounced
 * filter application, the ExoPlayer lifecycle and watermark loading. It then passes everything to
 * FilterPreviewScreenContent, which lays out the UI and writes to those holders through callbacks.
 * Watermark editing works as snapshot, then commit or restore. captureEditorWatermarkSnapshot
 * stores the persisted settings when the panel opens. commitEditorWatermarkSettingsAndClose writes
 * the draft and clears the snapshot. On cancel, the screen's restore lambda writes the snapshot
 * back. Small top-level helpers turn paths into URIs and create the edit cache folder.
 */
@file:JvmName("FilterPreviewUiKt")

package com.melravel.reefcolor.ui.reef

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.MotionEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import com.melravel.reefcolor.ui.ThemeColors
import com.melravel.reefcolor.ui.WatermarkSettingsContent
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import anim.AnimatedImage
import app.camera2.CameraConfig
import com.melravel.reefcolor.ExperimentFlagsKt as FeatureFlags
import com.melravel.reefcolor.R
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsScope
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager as WatermarkSettingsStore
import com.melravel.reefcolor.ui.watermark.WatermarkSource
import app.callbacks.DispatchingLambda
import app.ui.callbacks.EditorWatermarkDraft
import app.ui.callbacks.FilterInfo
import app.ui.callbacks.FilterPreviewLambda
import app.ui.callbacks.PlayerViewFactory
import app.ui.callbacks.FilterRegistry
import app.ui.callbacks.FilterUpdateAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import livephoto.MotionPhotoExtractor as MotionPhotoReader2
import app.watermark.WatermarkSettings
import theme.AccentColor
import app.device.AppUtils
import java.io.File

/**
 * Pill-shaped toggle chip. The 999dp corner radius is larger than half of any real chip height, so
 * the background is always fully rounded. A selected chip gets a white fill with dark text, and an
 * unselected chip has no fill and dimmed text.
 */
@Composable
fun EditorCategoryChip(text: String, selected: Boolean, onClick: () -> Unit) {
    // The modifier order matters. Background and clickable sit outside the padding, so the rounded
    // fill and the touch target both include the 14dp by 8dp padding, not just the text.
    Box(
        modifier = Modifier
            .background(if (selected) Color.White else Color.Transparent, RoundedCornerShape(999.dp))
            .clickable { onClick() }
            .padding(horizontal = 14.dp, vertical = 8.dp)
    ) {
        // The colors are ARGB longs. 0x80FFFFFF is white at about half opacity for unselected
        // chips, and 0xFF17181C is an opaque dark color that reads on the selected white fill.
        Text(
            text = text,
            color = Color(if (selected) 0xFF17181C else 0x80FFFFFF),
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}

/**
 * Text tab with an 18dp by 2dp underline. The underline is always laid out and only turns
 * transparent when the tab is unselected, so switching tabs never changes the tab's height or
 * shifts the row.
 */
@Composable
fun EditorPrimaryTab(text: String, selected: Boolean, onClick: () -> Unit) {
    Column(
        modifier = Modifier.clickable { onClick() },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = text,
            color = if (selected) Color.White else Color(0x66FFFFFF),
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
        )
        Spacer(Modifier.height(6.dp))
        // Underline indicator of the selected tab
        Box(
            Modifier
                .width(18.dp)
                .height(2.dp)
                .background(
                    if (selected) Color(0xFF1096F7) else Color.Transparent,
                    RoundedCornerShape(999.dp)
                )
        )
    }
}

/**
 * Fixed 72 by 88dp filter tile: a 54dp icon over a one-line label. A selected tile gets rounder
 * corners, a faint fill and a thin border, and can show a settings icon layered over the filter
 * icon.
 */
@Composable
fun FilterPanelItem(
    iconRes: Int,
    label: String,
    selected: Boolean,
    showSettings: Boolean,
    onClick: () -> Unit,
    onSettingsClick: (() -> Unit)? = null,
    isOriginalItem: Boolean = false
) {
    // The same shape feeds both background and border, so the outline follows the fill's corners:
    // 16dp when selected and 8dp otherwise.
    val shape = RoundedCornerShape(if (selected) 16.dp else 8.dp)
    Column(
        modifier = Modifier
            .width(72.dp)
            .height(88.dp)
            .background(if (selected) Color(0x0FFFFFFF) else Color.Transparent, shape)
            .then(if (selected) Modifier.border(2.dp, Color(0x1FFFFFFF), shape) else Modifier)
            .clickable { onClick() }
            .padding(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The filter icon and the optional settings icon share this 54dp box and are both
        // centered, so the settings icon sits on top of the middle of the filter icon.
        Box(modifier = Modifier.size(54.dp), contentAlignment = Alignment.Center) {
            Image(
                painter = painterResource(iconRes),
                contentDescription = label,
                modifier = Modifier.size(54.dp)
            )
            // The screen passes the tile's selected flag as showSettings for list items, so only
            // the currently selected filter shows the settings icon.
            if (showSettings) {
                // The inner clickable receives the tap before the tile's own clickable, so tapping
                // the 24dp icon calls onSettingsClick instead of onClick. The null indication and
                // private interaction source suppress its ripple. With a null callback, the tap
                // does nothing.
                Image(
                    painter = painterResource(2131755127),
                    contentDescription = "Setting",
                    modifier = Modifier
                        .size(24.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { onSettingsClick?.invoke() }
                )
            }
        }
        Spacer(Modifier.height(4.dp))
        // With maxLines = 1, long filter names are cut instead of wrapping, which keeps every tile
        // at the fixed 88dp height.
        Text(text = label, color = Color.White, fontSize = 10.sp, maxLines = 1)
    }
}

/**
 * Owns the editor's state and effects, and delegates all drawing to FilterPreviewScreenContent.
 * debounceMs, 120ms by default, sets how long filter or intensity changes must stay unchanged
 * before the preview re-renders with them.
 */
@Composable
fun FilterPreviewScreen(
    viewModel: FilterPreviewViewModel,
    uri: Uri?,
    initialFilterName: String?,
    debounceMs: Long = 120L,
    onVideoProgress: ((VideoFilterGLSurfaceView, String) -> Unit)?,
    onVideoStop: () -> Unit,
    onVideoStart: (() -> Unit)?,
    onSaveSuccess: (String?) -> Unit
) {
    val context = LocalContext.current
    // The CameraConfig is rebuilt only when the context changes. Its filter is set once here.
    // After that, the effect keyed on the current filter name and onFilterSettingsClick keep it in
    // step.
    val watermarkManager = remember(context) {
        CameraConfig(context).apply { setFilter(viewModel.currentFilterName()) }
    }
    // Watermark settings store scoped to the editor. Loads and saves here go through suspend
    // calls, so they run inside effects or scope.launch.
    val watermarkSettings = remember(context) {
        WatermarkSettingsStore(context, WatermarkSettingsScope.EDITOR)
    }
    val scope = rememberCoroutineScope()
    // The snapshot holders are null outside an edit session. The capture helper fills them when
    // the panel opens, and the commit helper clears them.
    val watermarkSnapshotSettings = remember { mutableStateOf<WatermarkSettings?>(null) }
    val watermarkSnapshotParameters =
        remember { mutableStateOf<Pair<WatermarkParameter?, WatermarkSource?>?>(null) }
    // True from the moment the snapshot capture starts until the session is committed or
    // cancelled.
    val isWatermarkEditing = remember { mutableStateOf(false) }
    // Remembers whether the snapshot was taken for a photo, so cancelling restores the photo or
    // video settings it came from, whatever the media kind is at cancel time.
    val watermarkSnapshotIsPhoto = remember { mutableStateOf(true) }
    val editorWatermarkDraft = remember { mutableStateOf<EditorWatermarkDraft?>(null) }
    // Set by the AndroidView factories in the content composable and null until the first preview
    // view is created. Every render or filter call reaches it through ?., so those calls do
    // nothing before the view exists.
    val filterView = remember { mutableStateOf<BaseFilterGLSurfaceView?>(null) }
    // In this composable the job is only cancelled: on a filter change, on a filter settings tap
    // and on dispose. The holder itself is handed to loadMediaForPreview.
    val filterApplyJob = remember { mutableStateOf<Job?>(null) }
    // Category 0 lists LUT filters, and category 1 lists the other filters except Original. Any
    // other value would show an empty list. The screen starts on 1.
    val selectedFilterCategory = remember { mutableStateOf(1) }
    val isWatermarkPanelOpen = remember { mutableStateOf(false) }
    // Counter whose only job is to be a key of the render effect. Bumping it forces one more
    // render request even when no filter value changed.
    val filterRenderVersion = remember { mutableStateOf(0) }
    val liveVideoUri = remember { mutableStateOf<Uri?>(null) }
    val livePlayer = remember { mutableStateOf<ExoPlayer?>(null) }
    val isLiveVideoPlaying = remember { mutableStateOf(false) }
    val liveVideoRequested = remember { mutableStateOf(false) }
    val liveVideoView = remember { mutableStateOf<PlayerView?>(null) }
    val photoWatermarkEnabled = remember { mutableStateOf(false) }
    val videoWatermarkEnabled = remember { mutableStateOf(false) }
    // The pending copies start from the view model's current values, so the first frame renders
    // the right filter without waiting for the debounce.
    val pendingFilterName = remember { mutableStateOf(viewModel.currentFilterName()) }
    val pendingIntensity = remember { mutableStateOf(viewModel.filterIntensity.value) }
    val motionPhotoReader = remember(context) { MotionPhotoReader2(context) }
    val livePhotoEnabled = FeatureFlags.isEnabled()
    val motionPhotoEnabled = FeatureFlags.isEnabled()
    // Motion photo handling is on when either feature flag is on.
    val supportsLivePhoto = livePhotoEnabled || motionPhotoEnabled
    val lifecycleOwner = LocalLifecycleOwner.current

    // Debounced copy of the filter and intensity the preview renders with
    LaunchedEffect(viewModel.currentFilterName(), viewModel.filterIntensity.value, debounceMs) {
        // The effect restarts on every change of name or intensity, which cancels the running
        // delay. For example, slider moves at 0, 50 and 100ms with the default 120ms debounce copy
        // only the last value, at about 220ms.
        delay(debounceMs)
        pendingFilterName.value = viewModel.currentFilterName()
        pendingIntensity.value = viewModel.filterIntensity.value
    }

    // Restores the watermark settings captured when the settings panel was opened
    val restoreWatermarkSnapshot: (Boolean) -> Unit = { isPhoto ->
        scope.launch {
            // The snapshot is read when the coroutine runs, not when the lambda is called. A null
            // part is skipped and leaves the store unchanged, but the draft is still cleared and
            // the enabled flag still becomes false.
            val settings = watermarkSnapshotSettings.value
            val parameters = watermarkSnapshotParameters.value
            if (settings != null) {
                watermarkSettings.saveSettings(isPhoto, settings)
            }
            if (parameters != null) {
                watermarkSettings.saveSelectedParameter(isPhoto, parameters.first, parameters.second)
            }
            editorWatermarkDraft.value = null
            // The enabled flag written back matches the snapshot's own media kind, so a cancelled
            // photo session never touches the video flag.
            if (isPhoto) {
                photoWatermarkEnabled.value = settings?.enabled ?: false
            } else {
                videoWatermarkEnabled.value = settings?.enabled ?: false
            }
            // A fresh frame drops any draft watermark the preview may be showing.
            filterView.value?.requestRender()
        }
    }

    // Built once for the life of this composition. The order follows the registry map's value
    // order.
    val allFilters = remember { FilterRegistry.filtersByName.values.toList() }

    // Worked cases: null becomes "Original", "Original" stays as it is, a registered name is kept,
    // and an unknown name such as "Foo" maps to null and then falls back to "Original".
    val initialFilter = remember(initialFilterName) {
        if (initialFilterName != null) {
            (if (initialFilterName == "Original" || FilterRegistry.filtersByName.containsKey(initialFilterName)) {
                initialFilterName
            } else {
                null
            }) ?: "Original"
        } else {
            "Original"
        }
    }

    // These flags are recomputed on every recomposition from the view model, so they always match
    // the current filter and media.
    val isOriginalFilter = viewModel.currentFilterName() == "Original"
    val isPendingOriginal = pendingFilterName.value == "Original"
    // A live photo needs support switched on, a photo rather than a video, and a non-blank
    // embedded video path. Only the embedded path counts here, not liveVideoUri.
    val hasLivePhoto = supportsLivePhoto && !viewModel.isVideo() &&
        !viewModel.embeddedVideoPath.value.isNullOrBlank()
    // Live video playback is offered only while no filter is applied. Picking any other filter
    // makes this false, and the player effects then pause playback.
    val canPlayLiveVideo = livePhotoEnabled && isOriginalFilter

    // Null stands for Original. It is keyed on the same pending value that isPendingOriginal
    // reads, so the two always agree.
    val pendingLutName = remember(pendingFilterName.value) {
        if (isPendingOriginal) null else pendingFilterName.value
    }

    val visibleFilters = remember(selectedFilterCategory.value, allFilters) {
        when (selectedFilterCategory.value) {
            // Category 0 keeps every LUT filter, whatever its name. Category 1 drops Original
            // because the content always shows a fixed Original tile ahead of the list.
            0 -> allFilters.filter { it.sdk == FilterConfig.SdkType.LUT }
            1 -> allFilters.filter { it.sdk != FilterConfig.SdkType.LUT && it.name != "Original" }
            else -> emptyList()
        }
    }

    // Does nothing for live photos or when the panel is already open, so a second tap cannot
    // overwrite the snapshot taken for the current session.
    val onWatermarkTabClick: () -> Unit = {
        if (!hasLivePhoto && !isWatermarkPanelOpen.value) {
            scope.launch {
                // The snapshot is taken for the current media kind (photo when not video) before
                // the panel opens, so a later cancel has something to restore.
                captureEditorWatermarkSnapshot(
                    isWatermarkEditing,
                    watermarkSnapshotIsPhoto,
                    watermarkSnapshotSettings,
                    watermarkSettings,
                    watermarkSnapshotParameters,
                    !viewModel.isVideo()
                )
                // The panel opens only after the suspend capture finishes, so it never shows
                // without a snapshot in place.
                isWatermarkPanelOpen.value = true
            }
        }
    }

    val closeWatermarkPanel: () -> Unit = { isWatermarkPanelOpen.value = false }

    // Cancel path. The draft and editing flag are cleared at once and the panel closes right away,
    // while the stored settings are written back in a coroutine that may finish after the panel is
    // gone.
    val onCloseWatermarkSettings: () -> Unit = {
        editorWatermarkDraft.value = null
        isWatermarkEditing.value = false
        restoreWatermarkSnapshot(watermarkSnapshotIsPhoto.value)
        closeWatermarkPanel()
    }

    DisposableEffect(Unit) {
        // Stops any pending filter work when the screen leaves composition.
        onDispose { filterApplyJob.value?.cancel() }
    }

    LaunchedEffect(initialFilterName) {
        // Runs again only when the requested initial filter name changes, not on every user
        // selection.
        setFilterIfKnown(viewModel, initialFilterName)
    }

    // Looks up the video part of a motion photo
    LaunchedEffect(uri) {
        // Clearing the URI first means no stale video from the previous media is offered. It also
        // disposes the current player through the effect keyed on this URI.
        liveVideoUri.value = null
        // The media kind, the preview and export copies and any embedded video come first.
        loadMediaForPreview(uri, viewModel, context, supportsLivePhoto, filterApplyJob, isLiveVideoPlaying,
            isWatermarkPanelOpen, liveVideoUri, livePlayer, motionPhotoReader, false)
        // Only photos are probed. The view model's embedded path is preferred, and the reader's
        // extracted video file is the fallback. If both are missing, the URI stays null.
        if (uri != null && supportsLivePhoto && !viewModel.isVideo()) {
            val path = viewModel.embeddedVideoPath.value ?: motionPhotoReader.extractVideoMetadata(uri)?.videoFile?.absolutePath
            // toMediaUri turns a plain file path into a file URI and keeps content and file URIs
            // as they are.
            liveVideoUri.value = path?.let { toMediaUri(it) }
        }
    }

    LaunchedEffect(Unit) {
        // Loads both persisted enabled flags once, so the save check and the comparison icon start
        // from the stored values.
        photoWatermarkEnabled.value = watermarkSettings.loadSettings(true).enabled
        videoWatermarkEnabled.value = watermarkSettings.loadSettings(false).enabled
    }

    // Motion photos are saved without a watermark
    LaunchedEffect(hasLivePhoto) {
        // When a live photo is found, the panel and draft are dropped and the photo watermark is
        // disabled in the store itself, not just in the UI flag. Nothing here turns it back on
        // when the flag later goes false.
        if (hasLivePhoto) {
            isWatermarkPanelOpen.value = false
            editorWatermarkDraft.value = null
            resetEditorWatermarkEnabledState(watermarkSettings, true)
            photoWatermarkEnabled.value = false
            (filterView.value as? ImageFilterGLSurfaceView)?.refresh()
        }
    }

    // Runs on each filter change. isOriginalFilter was computed in the same composition from the
    // same name, so it matches the key.
    LaunchedEffect(viewModel.currentFilterName()) {
        filterApplyJob.value?.cancel()
        watermarkManager.setFilter(viewModel.currentFilterName())
        if (!isOriginalFilter) {
            // Playing the embedded video only makes sense unfiltered, so any other filter pauses
            // it.
            livePlayer.value?.pause()
            isLiveVideoPlaying.value = false
        }
    }

    LaunchedEffect(viewModel.isVideo()) {
        // Pushes the flag that matches the media kind. It runs only when the kind changes, while
        // commit and save pass the flags to the view model directly.
        viewModel.setWatermarkEnabled(
            if (viewModel.isVideo()) videoWatermarkEnabled.value else photoWatermarkEnabled.value
        )
    }

    LaunchedEffect(
        viewModel.isVideo(),
        viewModel.imagePath(),
        pendingFilterName.value,
        pendingIntensity.value,
        filterRenderVersion.value
    ) {
        // Asks for a new frame whenever the media kind, image path, debounced filter or intensity,
        // or the version counter changes.
        filterView.value?.requestRender()
    }

    // The name always resolves to a real filter. Pending Original gives "Original", and otherwise
    // pendingLutName is non-null. For example, pending "Vivid" at 0.5 applies "Vivid" and
    // configures it with 0.5.
    val applyPendingFilter: (Boolean) -> Unit = { requestRender ->
        filterView.value?.let { view ->
            val name = if (isPendingOriginal) "Original" else pendingLutName ?: "Original"
            view.applyFilter(name, false)
            view.setEffectConfig(name, pendingIntensity.value)
            // Callers that only want to stage the filter pass false. The settings tap bumps the
            // version counter instead, so a single render request follows.
            if (requestRender) {
                view.requestRender()
            }
        }
    }

    // Holding the compare button shows the source image: the view follows the view model's flag.
    LaunchedEffect(viewModel.hasLivePhoto.value) {
        // Runs on both the press and the release of the compare icon, because the icon writes true
        // on press and false on release.
        FilterUpdateAction(filterView, false, viewModel, pendingFilterName.value, pendingFilterName, pendingIntensity)(false)
        filterView.value?.requestRender()
    }

    LaunchedEffect(liveVideoUri.value, canPlayLiveVideo) {
        val videoUri = liveVideoUri.value
        if (canPlayLiveVideo && videoUri != null) {
            // An existing player is reused, and one is built only when none exists. Here the item
            // is only set and prepared; playback is started elsewhere.
            val player = livePlayer.value
                ?: ExoPlayer.Builder(context).build().also { livePlayer.value = it }
            player.setMediaItem(MediaItem.fromUri(videoUri))
            player.prepare()
            liveVideoRequested.value = true
        } else {
            // Covers both a missing URI and a filter being applied. The player is paused but kept,
            // so it can resume without being rebuilt.
            livePlayer.value?.pause()
            isLiveVideoPlaying.value = false
        }
    }

    DisposableEffect(lifecycleOwner, livePlayer.value) {
        // Pauses playback when the host goes to the background, so audio or video does not keep
        // running behind another screen.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) {
                livePlayer.value?.pause()
                isLiveVideoPlaying.value = false
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Keyed on the owner and the player instance, so a new player re-registers the observer
        // and the old one is removed, never both at once.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    DisposableEffect(liveVideoUri.value) {
        // Runs whenever the URI changes or the screen leaves. The player is released and nulled,
        // so the effect keyed on the same URI builds a fresh one for the new video.
        onDispose {
            livePlayer.value?.release()
            livePlayer.value = null
            liveVideoView.value = null
            isLiveVideoPlaying.value = false
            liveVideoRequested.value = false
        }
    }

    LaunchedEffect(
        filterView.value,
        pendingFilterName.value,
        pendingIntensity.value,
        pendingLutName,
        viewModel.isProcessingPreview.value
    ) {
        // Applies the staged filter and intensity to the view and renders. This covers the view
        // being created after the values were set, and any change in preview processing.
        applyPendingFilter(true)
    }

    // Stages the current filter without rendering, then bumps the version counter so the render
    // effect issues the frame.
    val onFilterSettingsClick: () -> Unit = {
        filterApplyJob.value?.cancel()
        watermarkManager.setFilter(viewModel.currentFilterName())
        applyPendingFilter(false)
        filterRenderVersion.value = filterRenderVersion.value + 1
    }

    // Nothing to save when the filter is "Original" and no watermark or motion photo applies
    val hasChangesToSave = !((if (hasLivePhoto) {
        // Worked cases: a live photo left on Original has nothing to save, a live photo with
        // "Vivid" does, a photo with its watermark on is savable even on Original, and a video on
        // Original with its watermark off is not.
        true
    } else if (viewModel.isVideo()) {
        !videoWatermarkEnabled.value
    } else {
        !photoWatermarkEnabled.value
    }) && viewModel.currentFilterName() == "Original")
    // True for the whole save, even without changes. onSave itself still checks hasChangesToSave
    // before doing anything.
    val canSave = viewModel.isSaving() || hasChangesToSave
    val watermarkPanelHeight = 205.dp
    val filterPanelHeight = 88.dp
    // Height of the navigation bar. It lifts the watermark panel and bounds the tap-to-cancel area
    // above it.
    val bottomInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    val onSave: () -> Unit = {
        if (hasChangesToSave) {
            // Video playback is stopped before saving and restarted through onVideoStart after the
            // save call returns.
            onVideoStop()
            scope.launch {
                // An open panel's draft is committed first, in the same coroutine, so the save
                // below reads the enabled flags the commit just wrote.
                if (isWatermarkPanelOpen.value) {
                    commitEditorWatermarkSettingsAndClose(
                        viewModel,
                        editorWatermarkDraft,
                        watermarkSettings,
                        isWatermarkEditing,
                        watermarkSnapshotSettings,
                        watermarkSnapshotParameters,
                        photoWatermarkEnabled,
                        filterView,
                        videoWatermarkEnabled,
                        isWatermarkPanelOpen
                    )
                }
                viewModel.save(
                    context,
                    filterView.value,
                    photoWatermarkEnabled.value,
                    videoWatermarkEnabled.value
                )
                onVideoStart?.invoke()
            }
        }
    }

    // The compare icon is offered only for photos, and only when a watermark or a filter would
    // make the result differ from the source.
    val showComparison = !viewModel.isVideo() &&
        (photoWatermarkEnabled.value || viewModel.currentFilterName() != "Original")

    Scaffold(modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars)) { padding ->
        FilterPreviewScreenContent(
            viewModel,
            onSaveSuccess,
            onCloseWatermarkSettings,
            context,
            canSave,
            onSave,
            supportsLivePhoto,
            canPlayLiveVideo,
            scope,
            showComparison,
            liveVideoUri,
            initialFilter,
            filterView,
            onVideoProgress,
            livePlayer,
            liveVideoView,
            isLiveVideoPlaying,
            filterPanelHeight,
            selectedFilterCategory,
            visibleFilters,
            onFilterSettingsClick,
            hasLivePhoto,
            onWatermarkTabClick,
            isWatermarkPanelOpen,
            watermarkPanelHeight,
            bottomInset,
            watermarkSettings,
            closeWatermarkPanel,
            photoWatermarkEnabled,
            videoWatermarkEnabled,
            editorWatermarkDraft,
            isWatermarkEditing,
            watermarkSnapshotSettings,
            watermarkSnapshotParameters,
            padding
        )
    }
}

/**
 * A name counts as supported exactly when the registry returns a non-null SDK type for it.
 */
fun isSupportedFilter(name: String): Boolean {
    return FilterRegistry.getSdkType(name) != null
}

/**
 * Draws the editor as stacked layers: the top bar, the preview frame with its overlays, then
 * either the filter panel or the save progress overlay, then the watermark panel when it is open.
 * It also shows a toast and reports the result once a save finishes. All state lives in the
 * holders the screen passes in, and this function only reads or writes them.
 */
@OptIn(ExperimentalComposeUiApi::class)
@JvmName("FilterPreviewScreenContent") // called from Java, where a value-class parameter mangles the name
@Composable
fun FilterPreviewScreenContent(
    viewModel: FilterPreviewViewModel,
    onSaveSuccess: (String?) -> Unit,
    onCloseWatermarkSettings: () -> Unit,
    context: Context,
    canSave: Boolean,
    onSave: () -> Unit,
    supportsLivePhoto: Boolean,
    canPlayLiveVideo: Boolean,
    scope: CoroutineScope,
    showComparison: Boolean,
    liveVideoUri: MutableState<Uri?>,
    initialFilter: String,
    filterView: MutableState<BaseFilterGLSurfaceView?>,
    onVideoProgress: ((VideoFilterGLSurfaceView, String) -> Unit)?,
    livePlayer: MutableState<ExoPlayer?>,
    liveVideoView: MutableState<PlayerView?>,
    isLiveVideoPlaying: MutableState<Boolean>,
    panelHeight: Dp,
    selectedFilterCategory: MutableState<Int>,
    filters: List<FilterInfo>,
    onFilterSettingsClick: () -> Unit,
    hasLivePhoto: Boolean,
    onWatermarkTabClick: () -> Unit,
    isWatermarkPanelOpen: MutableState<Boolean>,
    watermarkPanelHeight: Dp,
    bottomInset: Dp,
    watermarkSettings: WatermarkSettingsStore,
    closeWatermarkPanel: () -> Unit,
    photoWatermarkEnabled: MutableState<Boolean>,
    videoWatermarkEnabled: MutableState<Boolean>,
    editorWatermarkDraft: MutableState<EditorWatermarkDraft?>,
    isWatermarkEditing: MutableState<Boolean>,
    watermarkSnapshotSettings: MutableState<WatermarkSettings?>,
    watermarkSnapshotParameters: MutableState<Pair<WatermarkParameter?, WatermarkSource?>?>,
    padding: PaddingValues
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(top = 50.dp)
    ) {
        // The cancel and save buttons are hidden while a save runs. The save overlay covers the
        // screen instead.
        if (!viewModel.isSaving()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .zIndex(2f)
                    .align(Alignment.TopCenter)
                    .padding(horizontal = 18.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Calls onSaveSuccess with null. That is the same callback that later receives the
                // saved result after a finished save.
                Text(
                    text = context.getString(2131951708),
                    modifier = Modifier
                        .clickable { onSaveSuccess(null) }
                        .padding(horizontal = 6.dp, vertical = 8.dp),
                    color = Color.White.copy(alpha = 0.85f),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
                // When canSave is false the clickable is disabled, and the faded background and
                // 0.5 text alpha show it.
                Box(
                    modifier = Modifier
                        .background(
                            if (canSave) AccentColor else Color(0x33FFFFFF),
                            RoundedCornerShape(999.dp)
                        )
                        .clickable(enabled = canSave) { onSave() }
                        .padding(horizontal = 18.dp, vertical = 8.dp)
                ) {
                    Text(
                        text = context.getString(2131951718),
                        color = Color.White.copy(alpha = if (canSave) 0.85f else 0.5f),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 70.dp)
                .height(474.dp),
            contentAlignment = Alignment.Center
        ) {
            val imagePath = viewModel.imagePath()
            val isVideo = viewModel.isVideo()
            // Landscape photos get a shorter preview frame
            val previewSize = remember(imagePath, isVideo) {
                // Reads only the image header: with inJustDecodeBounds set, no pixels are
                // allocated. On a decode error, width and height are both -1, which compares as
                // not landscape and falls back to the tall frame.
                if (!viewModel.isVideo() && viewModel.imagePath() != null) {
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(viewModel.imagePath(), options)
                    if (options.outWidth > options.outHeight) {
                        // For example, a 4000 by 3000 photo gets a 353 by 265dp frame, which keeps
                        // the 4:3 ratio, while a 3000 by 4000 photo keeps the full 474dp height.
                        Pair(353.dp, 265.dp)
                    } else {
                        Pair(353.dp, 474.dp)
                    }
                } else {
                    Pair(353.dp, 474.dp)
                }
            }
            Box(
                modifier = Modifier
                    .width(previewSize.first)
                    .height(previewSize.second),
                contentAlignment = Alignment.Center
            ) {
                val showLivePhotoBadge = supportsLivePhoto && !viewModel.isVideo() &&
                    (liveVideoUri.value != null || !viewModel.embeddedVideoPath.value.isNullOrBlank())
                // The badge can show from the embedded path alone, but the player view also needs
                // a resolved URI and the unfiltered state.
                val showLiveVideo = canPlayLiveVideo && showLivePhotoBadge && liveVideoUri.value != null

                if (!viewModel.isVideo()) {
                    val path = viewModel.imagePath()
                    if (path != null) {
                        Logger.debug("Creating ImageFilterGLSurfaceView for path: $path")
                        // A new image path discards the old view and builds a new one, whose
                        // factory replaces filterView. The update block asks for a render on each
                        // recomposition.
                        key(path) {
                            AndroidView(
                                factory = { ctx ->
                                    ImageFilterGLSurfaceView(ctx, initialFilter).also {
                                        it.setImagePath(path)
                                        // Publishing the view here sets off the effect keyed on
                                        // filterView, which applies the staged filter to the new
                                        // view.
                                        filterView.value = it
                                    }
                                },
                                modifier = Modifier.fillMaxSize(),
                                update = { view -> view.requestRender() }
                            )
                        }
                    } else {
                        Logger.warn("imagePath is null")
                    }
                } else {
                    val videoPath = viewModel.videoPath.value
                    if (videoPath != null) {
                        Logger.debug("Creating VideoFilterGLSurfaceView for path: $videoPath")
                        AndroidView(
                            // The view factory sets filterView and hands the view and path to
                            // onVideoProgress, which starts the player.
                            factory = { ctx ->
                                @Suppress("UNCHECKED_CAST")
                                FilterPreviewLambda(initialFilter, videoPath, context, onVideoProgress as (Any?, Any?) -> Any?, filterView as MutableState<Any?>)(ctx) as VideoFilterGLSurfaceView
                            },
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                }

                if (showLiveVideo) {
                    // Keying on the URI gives every embedded video its own PlayerView and its own
                    // long-press job holder.
                    key(liveVideoUri.value) {
                        // A long press on the video replays it from the start (LivePhotoTouchListener).
                        val longPressJob = remember { mutableStateOf<Any?>(null) }
                        // The view stays attached but fully transparent until the playing flag is
                        // set. At z 0.5 it sits above the filter view and below the badge and
                        // icons at z 1. The update block reattaches the player, because the player
                        // can be rebuilt after the view is created.
                        AndroidView(
                            factory = { ctx ->
                                @Suppress("UNCHECKED_CAST")
                                (PlayerViewFactory(livePlayer, liveVideoUri as MutableState<Any?>, longPressJob, isLiveVideoPlaying as MutableState<Any?>, viewModel, scope)(ctx) as PlayerView).apply {
                                    liveVideoView.value = this
                                }
                            },
                            modifier = Modifier
                                .fillMaxSize()
                                .alpha(if (isLivePhotoVisible(isLiveVideoPlaying)) 1f else 0f)
                                .zIndex(0.5f),
                            update = { view -> view.player = livePlayer.value }
                        )
                    }
                }

                if (showLivePhotoBadge) {
                    Image(
                        painter = painterResource(2131755183),
                        contentDescription = "Live Photo",
                        modifier = Modifier
                            .zIndex(1f)
                            .align(Alignment.TopStart)
                            .padding(start = 12.dp, top = 12.dp)
                            .width(60.dp)
                            .height(26.dp),
                        contentScale = ContentScale.Fit
                    )
                }

                // Small label at the top of the frame, shown while the view model reports that the
                // preview is being processed.
                if (viewModel.isProcessingPreview.value) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .padding(top = 12.dp)
                            .background(Color(0xCC2A2A2E), RoundedCornerShape(6.dp))
                            .padding(horizontal = 10.dp, vertical = 4.dp)
                    ) {
                        Text(
                            text = context.getString(2131951767),
                            color = Color.White,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }

                if (showComparison) {
                    Image(
                        painter = painterResource(2131755084),
                        contentDescription = "Comparison",
                        modifier = Modifier
                            .zIndex(1f)
                            .align(Alignment.BottomEnd)
                            .padding(end = 20.dp, bottom = 20.dp)
                            .size(24.dp)
                            .pointerInteropFilter { event ->
                                // Shows the unfiltered image while pressed
                                when (event.action) {
                                    // Returning true claims the down event, so the matching up or
                                    // cancel also reaches this icon and the flag cannot stay stuck
                                    // at true.
                                    MotionEvent.ACTION_DOWN -> viewModel.hasLivePhoto.value = true
                                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> viewModel.hasLivePhoto.value = false
                                }
                                true
                            }
                    )
                }
            }
        }

        if (viewModel.isSaving()) {
            // For example, a progress of 0.437 shows 43%, and a value above 1, such as 1.2, is
            // clamped to 100%.
            val progressPercent = (viewModel.saveProgress() * 100).toInt().coerceIn(0, 100)
            val savingPreviewPath = viewModel.savingPreviewPath.value
            val savingPreviewTimestamp = viewModel.savingPreviewTimestamp()
            // Re-decoded only when the path or timestamp changes. A changed timestamp forces a
            // reload even when the path is the same. A failed decode yields null.
            val savingPreviewBitmap = remember(savingPreviewPath, savingPreviewTimestamp) {
                val path = viewModel.savingPreviewPath.value
                if (path != null) BitmapFactory.decodeFile(path) else null
            }
            // Blocks touches on the content below while saving
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.6f))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {}
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 54.dp),
                    contentAlignment = Alignment.TopCenter
                ) {
                    Box(
                        modifier = Modifier
                            .width(353.dp)
                            .height(474.dp)
                    ) {
                        AnimatedImage(
                            2131755109,
                            "Loading",
                            Modifier
                                .align(Alignment.Center)
                                .size(54.dp)
                        )
                        Text(
                            text = "$progressPercent%",
                            modifier = Modifier
                                .align(Alignment.Center)
                                .offset(y = 62.dp),
                            color = Color.White.copy(alpha = 0.85f),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
                // The text sits 552dp from the top, just under the 474dp loading box that starts
                // at 54dp (54 + 474 = 528), which leaves a 24dp gap.
                Column(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(start = 20.dp, top = 552.dp, end = 20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = context.getString(2131952144),
                        color = Color.White.copy(alpha = 0.85f),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = context.getString(2131951763),
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center
                    )
                }
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(Color(0xFF17181C), RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                    .padding(top = 12.dp)
                    .padding(WindowInsets.navigationBars.asPaddingValues()),
                verticalArrangement = Arrangement.Bottom
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                ) {
                    // The selected filter's strength: the slider's 0..1 becomes 0.2..0.8 (kind 2),
                    // taken by the view model for that filter only (kind 4); the save renders with it.
                    if (FilterRegistry.isAdjustable(viewModel.currentFilterName())) {
                        // Built once for each view model, so recompositions while dragging do not
                        // make new dispatchers.
                        val onStrengthChanged = remember(viewModel) { DispatchingLambda(DispatchingLambda(viewModel, 4), 2) }
                        val label = context.getString(R.string.function_filter_intensity)
                        Slider(
                            value = ((viewModel.filterIntensity.value - 0.2f) / 0.6f).coerceIn(0f, 1f),
                            onValueChange = { onStrengthChanged(viewModel.currentFilterName(), it) },
                            modifier = Modifier.fillMaxWidth().semantics { contentDescription = label },
                            colors = SliderDefaults.colors(thumbColor = Color.White, activeTrackColor = AccentColor)
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        EditorCategoryChip(
                            context.getString(2131951964),
                            selectedFilterCategory.value == 0
                        ) { selectedFilterCategory.value = 0 }
                        EditorCategoryChip(
                            context.getString(2131951707),
                            selectedFilterCategory.value == 1
                        ) { selectedFilterCategory.value = 1 }
                    }
                    Spacer(Modifier.height(16.dp))
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(Color(0x14FFFFFF))
                    )
                    Spacer(Modifier.height(14.dp))
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(panelHeight)
                    ) {
                        // The Original tile sits outside the scrolling list, so it stays in place
                        // while filters scroll. It never shows a settings icon.
                        FilterPanelItem(
                            2131755122,
                            context.getString(2131952090),
                            viewModel.currentFilterName() == "Original",
                            false,
                            { viewModel.setFilter("Original") },
                            null,
                            true
                        )
                        Image(
                            painter = painterResource(2131230983),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(start = 84.dp, top = 12.dp)
                                .width(2.dp)
                                .height(64.dp)
                        )
                        // The list starts 98dp in: the 72dp Original tile, 12dp of space, the 2dp
                        // divider image drawn at 84dp, then 12dp more.
                        LazyRow(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(panelHeight)
                                .padding(start = 98.dp),
                            contentPadding = PaddingValues(end = 2.dp),
                            horizontalArrangement = Arrangement.spacedBy(14.dp)
                        ) {
                            // Each tile reads the current filter on its own, and the selected flag
                            // doubles as showSettings, so only the chosen filter offers settings.
                            items(filters) { filter ->
                                val selected = viewModel.currentFilterName() == filter.name
                                FilterPanelItem(
                                    filter.icon,
                                    filter.name,
                                    selected,
                                    selected,
                                    { viewModel.setFilter(filter.name) },
                                    onFilterSettingsClick
                                )
                            }
                        }
                    }
                }
                if (!viewModel.isSaving()) {
                    Spacer(Modifier.height(16.dp))
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 32.dp, end = 20.dp),
                        horizontalArrangement = Arrangement.spacedBy(28.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The filter tab counts as selected whenever the watermark panel is
                        // closed. It has no action of its own.
                        EditorPrimaryTab(context.getString(2131951911), !isWatermarkPanelOpen.value) {}
                        // Matches the guard in onWatermarkTabClick: live photos get no watermark
                        // tab at all.
                        if (!hasLivePhoto) {
                            EditorPrimaryTab(
                                context.getString(2131952358),
                                isWatermarkPanelOpen.value,
                                onWatermarkTabClick
                            )
                        }
                    }
                    Spacer(Modifier.height(2.dp))
                }
            }
        }

        if (isWatermarkPanelOpen.value) {
            // While the panel is open, back cancels the session instead of leaving the screen.
            BackHandler(true) { onCloseWatermarkSettings() }
            // Starts false and turns true only after the panel's first composition, so the scrim
            // ignores taps until then.
            val isWatermarkPanelShown = remember { mutableStateOf(false) }
            LaunchedEffect(Unit) {
                isWatermarkPanelShown.value = true
            }
            Box(modifier = Modifier.fillMaxSize()) {
                // Tapping outside the panel cancels the watermark changes
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = 70.dp, bottom = watermarkPanelHeight + bottomInset)
                        .zIndex(1f)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) {
                            if (isWatermarkPanelShown.value) {
                                onCloseWatermarkSettings()
                            }
                        }
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .zIndex(1.5f)
                        .align(Alignment.BottomCenter)
                        .padding(bottom = bottomInset)
                ) {
                    MaterialTheme {
                        // Confirm commits the draft in a coroutine, while cancel and back both use
                        // the restore path, so the only way the draft is written to the store is
                        // through confirm or save.
                        WatermarkSettingsContent(
                            Modifier.background(Color(ThemeColors.darkSurface.toULong())), watermarkSettings, viewModel.isVideo(),
                            closeWatermarkPanel, hideModeChoice = true, panelHeight = watermarkPanelHeight.value, embedded = true,
                            onCancel = onCloseWatermarkSettings,
                            onConfirm = {
                                scope.launch {
                                    commitEditorWatermarkSettingsAndClose(
                                        viewModel,
                                        editorWatermarkDraft,
                                        watermarkSettings,
                                        isWatermarkEditing,
                                        watermarkSnapshotSettings,
                                        watermarkSnapshotParameters,
                                        photoWatermarkEnabled,
                                        filterView,
                                        videoWatermarkEnabled,
                                        isWatermarkPanelOpen
                                    )
                                }
                            },
                        )
                    }
                }
            }
        }
    }

    if (viewModel.statusMessage.value.length > 0) {
        val message = viewModel.statusMessage.value
        val saveFinished = viewModel.isSaveFinished()
        // Keyed on the message and the finished flag. A message that appears before the save
        // finishes shows nothing. When the save finishes, the effect shows the toast once with one
        // of two icons, chosen by success, and returns the saved result.
        LaunchedEffect(message, saveFinished) {
            if (saveFinished) {
                if (viewModel.isSaveSuccessful()) {
                    AppUtils.showToast(message, 2131231044, true)
                } else {
                    AppUtils.showToast(message, 2131231045, true)
                }
                onSaveSuccess(viewModel.savedResult())
            }
        }
    }
}

fun setWatermarkPanelOpen(state: MutableState<Boolean>, open: Boolean) {
    state.value = open
}

/**
 * The player view is opaque exactly while this flag is true.
 */
fun isLivePhotoVisible(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun setPhotoWatermarkEnabled(state: MutableState<Boolean>, enabled: Boolean) {
    state.value = enabled
}

fun setVideoWatermarkEnabled(state: MutableState<Boolean>, enabled: Boolean) {
    state.value = enabled
}

/**
 * Starts an edit session for the given media kind. It marks editing first, then copies the stored
 * settings and selected parameter into the snapshot holders that the cancel path restores from.
 */
suspend fun captureEditorWatermarkSnapshot(
    isWatermarkEditing: MutableState<Boolean>,
    snapshotIsPhoto: MutableState<Boolean>,
    snapshotSettings: MutableState<WatermarkSettings?>,
    settingsStore: WatermarkSettingsStore,
    snapshotParameters: MutableState<Pair<WatermarkParameter?, WatermarkSource?>?>,
    isPhoto: Boolean
) {
    isWatermarkEditing.value = true
    snapshotIsPhoto.value = isPhoto
    snapshotSettings.value = settingsStore.loadSettings(isPhoto)
    val parameters = settingsStore.loadSelectedParameter(isPhoto)
    // The loaded pair is copied into a new Pair, so the snapshot holds its own value.
    snapshotParameters.value = Pair(parameters.first, parameters.second)
}

/**
 * Writes the draft to the store, updates the enabled flag for the draft's media kind, redraws the
 * preview and ends the session. It is called on confirm and before a save while the panel is open.
 */
suspend fun commitEditorWatermarkSettingsAndClose(
    viewModel: FilterPreviewViewModel,
    editorDraft: MutableState<EditorWatermarkDraft?>,
    settingsStore: WatermarkSettingsStore,
    isWatermarkEditing: MutableState<Boolean>,
    snapshotSettings: MutableState<WatermarkSettings?>,
    snapshotParameters: MutableState<Pair<WatermarkParameter?, WatermarkSource?>?>,
    photoWatermarkEnabled: MutableState<Boolean>,
    filterView: State<BaseFilterGLSurfaceView?>,
    videoWatermarkEnabled: MutableState<Boolean>,
    watermarkPanelOpen: MutableState<Boolean>
) {
    val isPhoto = !viewModel.isVideo()
    // Without a draft the currently stored settings are committed
    val draft = editorDraft.value ?: run {
        val settings = settingsStore.loadSettings(isPhoto)
        val parameters = settingsStore.loadSelectedParameter(isPhoto)
        EditorWatermarkDraft(isPhoto, settings, parameters.first, parameters.second)
    }
    settingsStore.saveSettings(draft.isPhoto, draft.settings)
    settingsStore.saveSelectedParameter(draft.isPhoto, draft.parameter, draft.source)

    val settings = draft.settings
    // The branch follows the draft's own media kind, not the current one, so the flag that gets
    // updated always matches the settings that were saved.
    if (draft.isPhoto) {
        setPhotoWatermarkEnabled(photoWatermarkEnabled, settings.enabled)
        (filterView.value as? ImageFilterGLSurfaceView)?.refresh()
    } else {
        setVideoWatermarkEnabled(videoWatermarkEnabled, settings.enabled)
        // Video views get ViewRunnable(view, 2) queued and then a render request, while image
        // views are refreshed instead.
        val view = filterView.value as? VideoFilterGLSurfaceView
        if (view != null) {
            view.queueEvent(app.ui.callbacks.ViewRunnable(view, 2))
            view.requestRender()
        }
    }
    // Clearing the snapshot ends the session, so a later cancel has nothing to write back. The
    // panel is closed last, after all state is consistent.
    isWatermarkEditing.value = false
    snapshotSettings.value = null
    snapshotParameters.value = null
    editorDraft.value = null
    setWatermarkPanelOpen(watermarkPanelOpen, false)
}

fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Writes only when the watermark is enabled, which avoids a redundant save. copy keeps every other
 * setting as it was.
 */
suspend fun resetEditorWatermarkEnabledState(settingsStore: WatermarkSettingsStore, isPhoto: Boolean) {
    val settings = settingsStore.loadSettings(isPhoto)
    if (settings.enabled) {
        settingsStore.saveSettings(isPhoto, settings.copy(enabled = false))
    }
}

fun toMediaUri(path: String): Uri? {
    // Blank input, including whitespace only, yields null, which leaves liveVideoUri empty.
    if (path.isBlank()) {
        return null
    }
    if (!path.startsWith("content://", ignoreCase = true) && !path.startsWith("file://", ignoreCase = true)) {
        return Uri.fromFile(File(path))
    }
    return Uri.parse(path)
}

/**
 * Returns the "edit" subfolder of the app's cache directory and creates it, with any missing
 * parents, when it does not exist yet.
 */
fun getEditCacheDir(context: Context): File {
    val dir = File(context.cacheDir, "edit")
    if (!dir.exists()) {
        dir.mkdirs()
    }
    return dir
}
