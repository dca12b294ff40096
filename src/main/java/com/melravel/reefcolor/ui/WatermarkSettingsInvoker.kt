/*
 * Runs when a watermark item is chosen. It marks the source as LIMIT and passes the selection
 * through applySettingsUpdate together with every shared Compose state. It then stores the chosen
 * text and parameter and refreshes the pattern template in a coroutine.
 */
package com.melravel.reefcolor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import com.melravel.reefcolor.ui.watermark.WatermarkSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class WatermarkSettingsInvoker(
    val sourceState: MutableState<Any?>,
    val textState: MutableState<Any?>,
    val parameterState: MutableState<Any?>,
    val scope: CoroutineScope,
    val enabledState: MutableState<Any?>,
    val frameState: MutableState<Any?>,
    val layoutState: MutableState<Any?>,
    val patternState: MutableState<Any?>,
    val colorState: MutableState<Any?>,
    val styleList: SnapshotStateList<Any?>,
    val manager: WatermarkSettingsManager,
    val visibleState: MutableState<Any?>
): (Any?, Any?, Any?, Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?, parameterArg: Any?, textArg: Any?, keyArg: Any?): Any? {
        // The five arguments must be Int, Int, a WatermarkParameter and two Strings. A null or
        // wrongly typed argument throws at its cast before any state changes.
        val firstIndex = first as Int
        val secondIndex = second as Int
        val parameter = parameterArg as WatermarkParameter
        val text = textArg as String
        val keyText = keyArg as String
        this.sourceState.value = WatermarkSource.LIMIT
        val key = ItemCopyAction(firstIndex, secondIndex, 0, keyText)
        applySettingsUpdate(
            enabledState,
            frameState,
            layoutState,
            patternState,
            sourceState,
            scope,
            colorState,
            textState,
            parameterState,
            styleList,
            manager,
            visibleState,
            key
        )
        // Text and parameter are written after applySettingsUpdate, so anything it reads from
        // textState or parameterState still holds the previous selection.
        this.textState.value = text
        this.parameterState.value = parameter
        // The template update is launched, not awaited, so patternState may not yet reflect the
        // new parameter when invoke returns.
        scope.launch {
            manager.updatePatternTemplate(patternState, parameter)
        }
        return Unit
    }
}
