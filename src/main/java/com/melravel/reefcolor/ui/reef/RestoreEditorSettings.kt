package com.melravel.reefcolor.ui.reef

import androidx.compose.runtime.MutableState
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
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
    /**
     * value is passed as isImage, choosing image or video settings; the restore runs in scope, so
     * the states change after invoke returns.
     */
    override fun invoke(value: Boolean) {
        scope.launch {
            restoreEditorSettingsState(
                settingsState = settingsState,
                parameterState = parameterState,
                watermarkSettingsManager = watermarkSettingsManager,
                isImage = value,
                labelState = labelState,
                imageModeState = imageModeState,
                glViewState = glViewState,
                videoModeState = videoModeState,
            )
        }
    }
}
