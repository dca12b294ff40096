/*
 * Passes false to setPhotoWatermarkEnabled in every case, and to setVideoWatermarkEnabled for the
 * share state only when previewing video.
 */
package com.melravel.reefcolor.ui.reef

import androidx.compose.runtime.MutableState

internal fun resetFilterPreviewFlags(
    viewModel: FilterPreviewViewModel,
    previewWatermarkEnabled: MutableState<Boolean>,
    shareWatermarkEnabled: MutableState<Boolean>
) {
    setPhotoWatermarkEnabled(previewWatermarkEnabled, false)
    if (viewModel.isVideo()) {
        setVideoWatermarkEnabled(shareWatermarkEnabled, false)
    }
}
