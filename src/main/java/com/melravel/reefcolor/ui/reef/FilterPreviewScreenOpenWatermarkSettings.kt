/*
 * Prepares and opens the watermark editor for the current media, with photo and video keeping
 * separate settings chosen by editorIsPhoto. It closes any open settings view, takes a snapshot of
 * the watermark state, loads the saved settings and the selected parameter and source, then opens
 * the editor with a draft built from them. If the watermark for that media type is off, it is
 * switched on and saved first, and the matching preview is redrawn.
 */
package com.melravel.reefcolor.ui.reef

import androidx.compose.runtime.MutableState
import app.logging.RenderRegistry
import app.ui.callbacks.EditorWatermarkDraft
import app.ui.callbacks.ViewRunnable
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import com.melravel.reefcolor.ui.watermark.WatermarkSource

internal class FilterPreviewScreenOpenWatermarkSettings(
    private val viewModel: FilterPreviewViewModel,
    private val openState: MutableState<Boolean>,
    private val settingsState: MutableState<app.watermark.WatermarkSettings?>,
    private val pendingState: MutableState<Pair<WatermarkParameter?, WatermarkSource?>?>,
    private val settingsManager: WatermarkSettingsManager,
    private val draftState: MutableState<EditorWatermarkDraft?>,
    private val snapshotState: MutableState<Boolean>,
    private val photoEnabledState: MutableState<Boolean>,
    private val videoEnabledState: MutableState<Boolean>,
    private val previewState: MutableState<BaseFilterGLSurfaceView?>,
    private val watermarkOpenState: MutableState<Boolean>
) {
    suspend fun run() {
        val editorIsPhoto = !viewModel.isVideo()
        // These three states are cleared before captureEditorWatermarkSnapshot, which receives
        // them already reset.
        openState.value = false
        settingsState.value = null
        pendingState.value = null
        captureEditorWatermarkSnapshot(
            openState,
            snapshotState,
            settingsState,
            settingsManager,
            pendingState,
            editorIsPhoto
        )
        // baseSettings is a var because it may be replaced by a copy with enabled set to true.
        var baseSettings =
            settingsManager.loadSettings(editorIsPhoto)
        val editorSelectedParameter =
            settingsManager.loadSelectedParameter(editorIsPhoto)
        val selectedParameter = editorSelectedParameter.first
        val editorSelectedSource = editorSelectedParameter.second
        RenderRegistry.helper.tag("WM_STYLE_TRACE")
        RenderRegistry.helper.log(
            "editor-open-watermark isPhoto=%s settings=%s source=%s parameter=%s",
            editorIsPhoto,
            baseSettings,
            editorSelectedSource,
            selectedParameter
        )
        // For example, in the photo editor with photoEnabledState false, the settings are copied
        // with enabled = true, saved for photo, the photo flag is set to true and the image
        // preview is refreshed.
        val shouldForceEnable = if (editorIsPhoto) photoEnabledState.value else videoEnabledState.value
        if (!shouldForceEnable) {
            baseSettings = baseSettings.copy(enabled = true)
            settingsManager.saveSettings(editorIsPhoto, baseSettings)
            if (editorIsPhoto) {
                setPhotoWatermarkEnabled(photoEnabledState, true)
                // The safe casts leave a preview of the other kind, or a missing preview,
                // untouched.
                val preview = previewState.value
                (preview as? ImageFilterGLSurfaceView)?.refresh()
            } else {
                setVideoWatermarkEnabled(videoEnabledState, true)
                val preview = previewState.value
                (preview as? VideoFilterGLSurfaceView)?.let { videoPreview ->
                    videoPreview.queueEvent(ViewRunnable(videoPreview, 2))
                    // requestRender asks for a frame after the queued event, so the video preview
                    // redraws with the watermark switched on.
                    videoPreview.requestRender()
                }
            }
        }

        // The draft carries the settings that may just have been force-enabled, so the editor
        // starts from what was saved. The casts require a non-null parameter and source.
        draftState.value = EditorWatermarkDraft(
            isPhoto = editorIsPhoto,
            settings = baseSettings,
            parameter = selectedParameter as WatermarkParameter,
            source = editorSelectedSource as WatermarkSource
        )
        // The editor is marked open only after the draft is set, so it opens with the draft in
        // place.
        setBooleanState(watermarkOpenState, true)
    }
}
