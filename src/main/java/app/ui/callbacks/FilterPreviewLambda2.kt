/*
 * Renders a full-width bottom sheet panel of a given height for the filter preview screen, as a
 * composable lambda called with a Composer and a change mask. The constructor takes the height,
 * watermark settings, view model, callbacks, a coroutine scope and several MutableState holders.
 * Each run that is not skipped remembers action objects built from these values. It passes those
 * objects, together with the view model's isVideo result, to BottomSheetPanel. The same state
 * holders go to more than one action object, so those actions share them.
 */
package app.ui.callbacks

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.melravel.reefcolor.ui.BottomSheetPanel
import com.melravel.reefcolor.ui.reef.ApplyFilterAction
import com.melravel.reefcolor.ui.reef.FilterPreviewViewModel
import com.melravel.reefcolor.ui.reef.PreviewVisibilityToggle
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import kotlinx.coroutines.CoroutineScope

@OptIn(InternalComposeApi::class)
class FilterPreviewLambda2(
    val height: Dp,
    val watermark: WatermarkSettingsManager,
    val viewModel: FilterPreviewViewModel,
    val onBack: () -> Unit,
    val scope: CoroutineScope,
    val onSelect: () -> Unit,
    val selectedFilter: MutableState<String>,
    val photoState: MutableState<Any?>,
    val pendingFilter: MutableState<Any?>,
    val loadingState: MutableState<Any?>,
    val progressState: MutableState<Any?>,
    val errorState: MutableState<Any?>,
    val visibleState: MutableState<Any?>,
    val tipState: MutableState<Any?>
) : (Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer
        val changed = p2 as Int
        // The body runs unless the low two bits of changed equal 2, which lets the composer skip,
        // and bit 0 is passed as the force flag. For changed = 2 the first argument is false and
        // force is 0, so the composer may choose the else branch. For changed = 1 the body runs.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    470861228, changed, -1,
                    "com.melravel.reefcolor.ui.reef.FilterPreviewScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (PhotoEditorActivity.kt:3668)"
                )
            }
            // panelCallback, loadingUpdate and filterUpdate use remember with no keys. They are
            // created once and keep the state objects they received on the first composition.
            val content: @Composable () -> Unit = {
                val modifier = Modifier.fillMaxWidth()
                val modifier2 = modifier.height(height)
                val value = viewModel.isVideo()
                val panelCallback = remember { PanelCallbackLambda(0) }
                val visibilityToggle = remember(scope, watermark) {
                    // Rebuilt only when scope or watermark changes. The state holders are not
                    // keys, so a new holder instance passed in later is not picked up until one of
                    // the keys changes.
                    PreviewVisibilityToggle(scope, watermark, selectedFilter, photoState, pendingFilter)
                }
                val selectAction = remember(onSelect) { ActionWrapperLambda(onSelect, 3) }
                val applyAction = remember(scope, viewModel, watermark) {
                    // Same rule as the toggle above, keyed only on scope, viewModel and watermark.
                    ApplyFilterAction(
                        scope, viewModel, loadingState, watermark, progressState, errorState,
                        visibleState, selectedFilter, photoState, pendingFilter, tipState
                    )
                }
                val loadingUpdate = remember { StateUpdateLambda(loadingState, 0) }
                val filterUpdate = remember { PairStateUpdateLambda(selectedFilter, pendingFilter) }
                BottomSheetPanel(
                    modifier2, watermark, value, onBack, false, false, 0L, height, false, panelCallback,
                    visibilityToggle, true, selectAction, applyAction, loadingUpdate, filterUpdate
                )
            }
            // The composable body runs on the composer handed to this lambda
            (content as (Composer, Int) -> Unit).invoke(composer, changed)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping moves the composer past this group's stored content so that later groups
            // stay aligned.
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
