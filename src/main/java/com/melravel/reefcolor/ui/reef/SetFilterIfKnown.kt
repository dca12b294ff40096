/*
 * Applies a filter by name only when the name is non-blank and registered in
 * FilterRegistry.filtersByName; otherwise nothing changes.
 */
package com.melravel.reefcolor.ui.reef

import app.ui.callbacks.FilterRegistry

internal suspend fun setFilterIfKnown(viewModel: FilterPreviewViewModel, targetFilter: String?) {
    if (!targetFilter.isNullOrBlank() && FilterRegistry.filtersByName.containsKey(targetFilter)) {
        viewModel.setFilter(targetFilter)
    }
}
