/*
 * Saves the edited watermark settings and the selected parameter for the current mode. It then
 * applies the enabled flag to that mode's state and refreshes the active preview only if it is the
 * matching GL view type.
 */
package com.melravel.reefcolor.ui.reef

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import com.melravel.reefcolor.ui.watermark.WatermarkSource
import app.ui.callbacks.ViewRunnable
import app.watermark.WatermarkSettings

/** Stores the edited settings and the selected watermark parameter, then refreshes the active preview. */
internal suspend fun restoreEditorSettingsCoroutine(
    editSettings: MutableState<WatermarkSettings?>,
    persistedSelectedParameter: MutableState<Pair<WatermarkParameter?, WatermarkSource?>?>,
    editorStore: WatermarkSettingsManager,
    imageMode: Boolean,
    restoreToken: MutableState<Any?>,
    isOverlayEnabled: MutableState<Boolean>,
    activeVideoFilterGlView: State<BaseFilterGLSurfaceView?>,
    isRecordingEnabled: MutableState<Boolean>
) {
    // With no edited settings, nothing is saved and restoreToken keeps its value.
    val settings = editSettings.value ?: return
    val selection = persistedSelectedParameter.value
    editorStore.saveSettings(imageMode, settings)
    // A null selection saves null for both the parameter and the source.
    editorStore.saveSelectedParameter(imageMode, selection?.first, selection?.second)
    if (imageMode) {
        setPhotoWatermarkEnabled(isOverlayEnabled, settings.enabled)
        (activeVideoFilterGlView.value as? ImageFilterGLSurfaceView)?.refresh()
    } else {
        setVideoWatermarkEnabled(isRecordingEnabled, settings.enabled)
        (activeVideoFilterGlView.value as? VideoFilterGLSurfaceView)?.let { activeGlView ->
            activeGlView.queueEvent(ViewRunnable(activeGlView, 2))
            activeGlView.requestRender()
        }
    }
    // Cleared last, after saving and refreshing.
    restoreToken.value = null
}
