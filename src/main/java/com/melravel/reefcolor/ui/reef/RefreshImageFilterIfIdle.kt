/*
 * Refreshes the filter view only for non-video previews whose view is an ImageFilterGLSurfaceView;
 * otherwise nothing happens.
 */
package com.melravel.reefcolor.ui.reef

import androidx.compose.runtime.MutableState

internal fun refreshImageFilterIfIdle(
    viewModel: FilterPreviewViewModel,
    filterView: MutableState<BaseFilterGLSurfaceView?>
) {
    if (viewModel.isVideo().not()) {
        (filterView.value as? ImageFilterGLSurfaceView)?.refresh()
    }
}
