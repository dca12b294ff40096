/*
 * One flow collector serving three flows, chosen by type: 0 receives the lens list, 1 a zoom
 * ratio, any other value the current lens. Each value is cast to what its branch expects, so the
 * collector must be attached to the matching flow or the cast throws. The lens-list branch fills
 * the zoom view, starts the activity's zoom task once, then refreshes recording state before maybe
 * showing the zoom controls.
 */
package com.melravel.reefcolor

import androidx.lifecycle.lifecycleScope
import app.camera3.CameraLensInfo
import app.device.MmkvHolder
import app.logging.RenderRegistry
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class LensListCollector(
    private val activity: MainActivity,
    val type: Int
) : FlowCollector<Any> {

    override suspend fun emit(value: Any) {
        when (type) {
            0 -> collectLenses(value as List<CameraLensInfo>)
            1 -> {
                val ratio = (value as Number).toFloat()
                activity.binding.multiLensZoomView.updateCurrentZoom(ratio, null)
                activity.activeCamera().setZoomRatio(ratio)
                MmkvHolder.mmkv.encode("zoom_ratio", ratio) // restored on the next start
            }
            else -> {
                val dismissable = value as CameraLensInfo
                // A lens value carries no ratio here, so the zoom feature's current ratio is read
                // to redraw the view with the new lens.
                val currentRatio = activity.cameraDomainFacade.zoomFeature.zoomRatioFlow.value
                activity.binding.multiLensZoomView.updateCurrentZoom(currentRatio, dismissable)
            }
        }
    }

    private suspend fun collectLenses(lenses: List<CameraLensInfo>) {
        RenderRegistry.logger.log("Lens list updated: count=${lenses.size}, isEmpty=${lenses.isEmpty()}")
        lenses.forEachIndexed { index, lens ->
            RenderRegistry.logger.log("Lens $index: ${lens.displayName}, ratio=${lens.zoomRatio}x, type=${lens.lensType}")
        }

        activity.binding.multiLensZoomView.setupLenses(lenses)

        // The flag stops later lens lists from launching a second task; an empty list leaves it
        // false so a later non-empty list can start it.
        if (!activity.zoomTaskStarted && lenses.isNotEmpty()) {
            activity.zoomTaskStarted = true
            activity.lifecycleScope.launch {
                activity.multiLensZoomTask(lenses)
            }
        }

        // Refresh the controls; the zoom view is only forced visible when not recording and several lenses exist
        delay(50)
        activity.refreshRecordingState()
        if (activity.cameraApi?.isRecording() == true) return
        if (lenses.size > 1) {
            delay(50)
            RenderRegistry.logger.log("Ensuring zoom view is visible for back camera with ${lenses.size} lenses")
            activity.binding.multiLensZoomView.setZoomVisible(true)
            activity.binding.multiLensZoomView.setZoomEnabled(true)
        }
    }
}
