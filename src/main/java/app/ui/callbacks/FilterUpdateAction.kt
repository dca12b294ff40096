/*
 * Packs two unrelated callbacks into one callable, chosen by the mode that each secondary
 * constructor fixes. Mode 0 takes a force-reload flag and refreshes a GL preview surface: it sets
 * comparison mode, applies the selected filter, pushes the effect name and strength, then logs.
 * Mode 1 takes a LazyListScope and emits one PatternItemContent row per watermark pattern. All
 * fields are stored as Any, so each branch casts them back to the types its constructor took; an
 * argument of the wrong type throws ClassCastException.
 */
package app.ui.callbacks

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.logging.RenderRegistry
import com.melravel.reefcolor.ui.reef.BaseFilterGLSurfaceView
import com.melravel.reefcolor.ui.reef.FilterPreviewViewModel
import com.melravel.reefcolor.ui.watermark.PatternType
import com.melravel.reefcolor.ui.PatternItemContent
import com.melravel.reefcolor.model.watermark.WatermarkIcon

/**
 * Fields are shared across modes; in mode 1, viewModel holds onChange, strengthState holds
 * onSelect and selectedFilterName holds the PatternType.
 */
class FilterUpdateAction private constructor(
    val state: Any,
    val comparisonEnabled: Boolean,
    val viewModel: Any,
    val effectName: String,
    val selectedFilterName: Any,
    val strengthState: Any,
    val mode: Int,
) : (Any?) -> Unit {
    constructor(
        surfaceView: MutableState<BaseFilterGLSurfaceView?>,
        applyComparisonMode: Boolean,
        viewModel: FilterPreviewViewModel,
        effectName: String,
        selectedFilterName: MutableState<String>,
        strength: MutableState<Float>,
    ) : this(
        state = surfaceView,
        comparisonEnabled = applyComparisonMode,
        viewModel = viewModel,
        effectName = effectName,
        selectedFilterName = selectedFilterName,
        strengthState = strength,
        mode = 0,
    )

    constructor(
        patterns: SnapshotStateList<*>,
        enabled: Boolean,
        patternType: PatternType,
        label: String,
        onSelect: Function1<*, *>,
        onChange: Function1<*, *>,
    ) : this(
        state = patterns,
        comparisonEnabled = enabled,
        viewModel = onChange,
        effectName = label,
        selectedFilterName = patternType,
        strengthState = onSelect,
        mode = 1,
    )

    override fun invoke(arg: Any?) {
        when (mode) {
            0 -> {
                val forceReload = arg as Boolean
                // With no surface attached there is nothing to refresh, so the call returns
                // silently.
                val currentView = (state as MutableState<BaseFilterGLSurfaceView?>).value ?: return
                val viewModelRef = viewModel as FilterPreviewViewModel
                val currentName = selectedFilterName as MutableState<String>
                val strength = strengthState as MutableState<Float>
                // For video, either comparisonEnabled or a live photo turns comparison on; for
                // photos only the live photo counts. With comparisonEnabled true and no live
                // photo, video gets comparison on and a photo gets it off.
                if (viewModelRef.isVideo()) {
                    currentView.setComparisonMode(comparisonEnabled || viewModelRef.hasLivePhoto.value)
                    currentView.applyFilter(currentName.value, forceReload)
                } else {
                    currentView.setComparisonMode(viewModelRef.hasLivePhoto.value)
                    currentView.applyFilter(currentName.value, forceReload)
                }
                // Effect settings are pushed after the filter is applied, with the strength read
                // at call time.
                currentView.setEffectConfig(effectName, strength.value)
                RenderRegistry.logger.debug(
                    "surfaceView refresh filter=${currentName.value}, strength=${strength.value}, forceReload=$forceReload",
                )
            }

            else -> {
                val scope = arg as LazyListScope
                val patterns = state as SnapshotStateList<*>
                val onSelect = strengthState as Function1<*, *>
                val onChange = viewModel as Function1<*, *>
                val enabled = comparisonEnabled
                val patternType = selectedFilterName as PatternType
                val label = effectName
                // Each row builds a fresh PatternItemContent with the same arguments and renders
                // it by index; the item value itself is unused.
                scope.itemsIndexed(patterns) { index, item ->
                    @Suppress("UNCHECKED_CAST")
                    with(
                        PatternItemContent(
                            patterns as SnapshotStateList<WatermarkIcon>, enabled, patternType, label,
                            onSelect as (PatternType) -> Unit, onChange as (String) -> Unit,
                        )
                    ) { Content(index) }
                }
            }
        }
    }
}
