/*
 * Reacts to a change of the selected filter or of the screen's active flag. It clears the
 * live-photo flag, passes the current filter name to the camera config, sets the filter type and
 * keeps the intensity popup in step with the filter. When the screen is not active, it also
 * cancels the pending save job, hides the live photo, and stops and rewinds the player.
 */
package com.melravel.reefcolor.ui.reef

import androidx.compose.runtime.MutableState
import app.camera2.CameraConfig
import app.ui.callbacks.FilterRegistry
import com.melravel.reefcolor.ui.filter.FilterIntensityPopup
import kotlinx.coroutines.Job
import androidx.media3.exoplayer.ExoPlayer

internal class FilterPreviewScreenLambda9(
    private val viewModel: FilterPreviewViewModel,
    private val cameraConfig: CameraConfig,
    private val isActive: Boolean,
    private val filterTypeState: MutableState<Int>,
    private val intensityPopupState: MutableState<FilterIntensityPopup?>,
    private val saveJobState: MutableState<Job?>,
    private val visibleState: MutableState<Boolean>,
    private val playerState: MutableState<ExoPlayer?>
) {
    fun run() {
        viewModel.hasLivePhoto.value = false
        val currentFilterName = viewModel.currentFilterName()
        
        // Update camera config with current filter
        cameraConfig.setFilter(currentFilterName)
        
        // 0 for LUT filters, 1 for all others
        val isLut = FilterRegistry.filtersByName[viewModel.currentFilterName()]?.sdk == FilterConfig.SdkType.LUT
        // A filter name missing from FilterRegistry.filtersByName gives null, which is not LUT, so
        // the type becomes 1.
        filterTypeState.value = if (isLut) 0 else 1
        val isSupported = isSupportedFilter(viewModel.currentFilterName())
        
        // Close the intensity popup when the filter has no known key
        if (!isSupported) {
            // The popup is dismissed before its state is nulled, so the shown popup is closed
            // rather than only forgotten.
            intensityPopupState.value?.dismiss()
            intensityPopupState.value = null
        } else {
            // Notify popup to update its filter name
            intensityPopupState.value?.applyFilterName(currentFilterName)
        }
        
        if (!isActive) {
            saveJobState.value?.cancel()
            saveJobState.value = null
            setBooleanState(visibleState, false)
            // Stop video playback
            playerState.value?.playWhenReady = false
            playerState.value?.pause()
            playerState.value?.seekTo(0)
        }
    }
}
