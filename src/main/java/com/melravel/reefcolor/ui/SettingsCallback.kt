/*
 * Acts as a function object from a watermark editor. Each instance uses its mode to decide how to
 * read the incoming value, then builds a WatermarkSettings update from it. It passes that update,
 * along with all the held Compose states, the scope, the state list and the
 * WatermarkSettingsManager, to applySettingsUpdate. Only mode 4 reads a state directly: it takes
 * the current settings from settingsState.
 */
package com.melravel.reefcolor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlin.Function1 as ValueCallback
import com.melravel.reefcolor.ui.watermark.FrameStyle
import com.melravel.reefcolor.ui.watermark.LayoutType
import com.melravel.reefcolor.ui.watermark.PatternType
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager as WatermarkController
import kotlinx.coroutines.CoroutineScope
import app.watermark.WatermarkSettings

class SettingsCallback(
    val settingsState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>,
    val scope: CoroutineScope,
    val seventhState: MutableState<*>,
    val eighthState: MutableState<*>,
    val ninthState: MutableState<*>,
    val stateList: SnapshotStateList<*>,
    val watermarkController: WatermarkController,
    val twelfthState: MutableState<*>,
    val mode: Int
) : ValueCallback<Any?, Any?> {
    // The mode picks which setting the incoming value updates
    override fun invoke(action: Any?): Any {
        // Mode 0 expects a Boolean, 1 a FrameStyle, 2 a LayoutType, 3 an Int color, 4 a
        // PatternType, and 5 a nullable String path. Any other mode expects a non-null String. A
        // value of the wrong type throws on the cast.
        when (mode) {
            0 -> {
                val enabled = action as Boolean
                val update = { settings: WatermarkSettings -> settings.copy(enabled = enabled) }
                // Mode 0 calls applySettingsUpdate without the three trailing true arguments that
                // every other mode passes.
                applySettingsUpdate(settingsState, secondState, thirdState, fourthState, fifthState, scope, seventhState, eighthState, ninthState, stateList, watermarkController, twelfthState, update)
            }
            1 -> {
                val style = action as FrameStyle
                val update = SwitchActionLambda(style, 7)
                applySettingsUpdate(settingsState, secondState, thirdState, fourthState, fifthState, scope, seventhState, eighthState, ninthState, stateList, watermarkController, twelfthState, update, true, true, true)
            }
            2 -> {
                val layout = action as LayoutType
                val update = SwitchActionLambda(layout, 8)
                applySettingsUpdate(settingsState, secondState, thirdState, fourthState, fifthState, scope, seventhState, eighthState, ninthState, stateList, watermarkController, twelfthState, update, true, true, true)
            }
            3 -> {
                val value = action as Int
                val update = { settings: WatermarkSettings -> settings.copy(color = value) }
                applySettingsUpdate(settingsState, secondState, thirdState, fourthState, fifthState, scope, seventhState, eighthState, ninthState, stateList, watermarkController, twelfthState, update, true, true, true)
            }
            4 -> {
                val pattern = action as PatternType
                // For PatternType.NONE the pattern text is null. For any other pattern, the
                // current patternIconUrl is kept, so settingsState must hold WatermarkSettings.
                val patternText = if (pattern == PatternType.NONE) null else (settingsState.value as WatermarkSettings).patternIconUrl
                val update = PatternStyleUpdater(pattern, patternText, 1)
                applySettingsUpdate(settingsState, secondState, thirdState, fourthState, fifthState, scope, seventhState, eighthState, ninthState, stateList, watermarkController, twelfthState, update, true, true, true)
            }
            5 -> {
                // A non-blank path selects CUSTOM_IMAGE with that path. A null or blank path
                // selects NONE and passes the path on unchanged.
                val imagePath = action as String?
                val pattern = if (!imagePath.isNullOrBlank()) PatternType.CUSTOM_IMAGE else PatternType.NONE
                val update = PatternStyleUpdater(pattern, imagePath, 0)
                applySettingsUpdate(settingsState, secondState, thirdState, fourthState, fifthState, scope, seventhState, eighthState, ninthState, stateList, watermarkController, twelfthState, update, true, true, true)
            }
            else -> {
                // Every mode outside 0 to 5 lands here, so a stray mode value still expects a
                // String.
                val text = action as String
                val update = SwitchActionLambda(text, 6)
                applySettingsUpdate(settingsState, secondState, thirdState, fourthState, fifthState, scope, seventhState, eighthState, ninthState, stateList, watermarkController, twelfthState, update, true, true, true)
            }
        }
        // Unit is returned for every mode; the effect of the call is the state update.
        return Unit
    }
}
