/*
 * Restores the editor's watermark settings: each call launches restoreEditorSettingsCoroutine on
 * the given scope, passing the Boolean argument as imageMode and the state holders cast to their
 * expected types. Nothing cancels an earlier restore when a new call arrives.
 */
package com.melravel.reefcolor.ui.reef

import androidx.compose.runtime.MutableState
import app.watermark.WatermarkSettings
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import com.melravel.reefcolor.ui.watermark.WatermarkSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Restore callback dispatcher for editor settings.
 */
class RestoreEditorSettings(
    val scope: CoroutineScope,
    val settingsState: MutableState<Any?>,
    val parameterState: MutableState<Any?>,
    val watermarkSettingsManager: WatermarkSettingsManager,
    val labelState: MutableState<Any?>,
    val imageModeState: MutableState<Any?>,
    val glViewState: MutableState<Any?>,
    val videoModeState: MutableState<Any?>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        scope.launch {
            // labelState goes in as restoreToken without a cast; imageModeState becomes
            // isOverlayEnabled, glViewState becomes the active video GL view, and videoModeState
            // becomes isRecordingEnabled.
            @Suppress("UNCHECKED_CAST")
            restoreEditorSettingsCoroutine(
                editSettings = settingsState as MutableState<WatermarkSettings?>,
                persistedSelectedParameter = parameterState as MutableState<Pair<WatermarkParameter?, WatermarkSource?>?>,
                editorStore = watermarkSettingsManager,
                imageMode = value,
                restoreToken = labelState,
                isOverlayEnabled = imageModeState as MutableState<Boolean>,
                activeVideoFilterGlView = glViewState as MutableState<BaseFilterGLSurfaceView?>,
                isRecordingEnabled = videoModeState as MutableState<Boolean>,
            )
        }
    }
}
