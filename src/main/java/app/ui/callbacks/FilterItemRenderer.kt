/*
 * Renders one row of a lazy filter list by looking up the filter at the given index, which must be
 * inside filters. The row is marked selected when its name equals the view model's current filter
 * name. The settings control shows only when the filter is selected and its name passes
 * isKnownFilterKey. The click action is remembered per view model and filter, so recomposition
 * reuses it instead of building a new DispatchAction each time.
 */
package app.ui.callbacks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.callbacks2.DispatchAction
import com.melravel.reefcolor.ui.reef.FilterPanelItem
import com.melravel.reefcolor.ui.reef.FilterPreviewViewModel
import com.melravel.reefcolor.ui.reef.isSupportedFilter as isKnownFilterKey

class FilterItemRenderer(
    val filters: List<FilterInfo>,
    val viewModel: FilterPreviewViewModel,
    val onSelect: (() -> Unit)?,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val filter = filters[index]
        val isSelected = viewModel.currentFilterName() == filter.name
        val hasOriginalStyle = isSelected && isKnownFilterKey(filter.name)
        val onClick = remember(viewModel, filter) { DispatchAction(2, viewModel, filter) }
        FilterPanelItem(
            iconRes = filter.icon,
            label = filter.name,
            selected = isSelected,
            showSettings = hasOriginalStyle,
            onClick = { onClick() },
            onSelect,
        )
    }
}
