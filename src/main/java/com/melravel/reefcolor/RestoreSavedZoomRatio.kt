/*
 * After 100 ms, reapplies the view model's saved zoom ratio, defaulting to 1.0, clamped to the
 * span of all detected lenses. With no lenses nothing is applied.
 */
package com.melravel.reefcolor

import kotlinx.coroutines.delay
import app.logging.Logger2

/**
 * zoom 变焦
 */
suspend fun MainActivity.restoreSavedZoomRatio() {

    delay(100)

    // 获取保存的变焦比例
    val savedZoom = viewModel.zoomRatio.value ?: 1.0f
    Logger2.helper.debug("Restored zoom savedZoom ${savedZoom}")


    // 已检测到镜头时恢复变焦比例
    val availableLenses = cameraDomainFacade.zoomFeature.availableLensesFlow.value
    if (availableLenses.isNotEmpty()) {
        val minZoom = availableLenses.minOfOrNull { it.minZoomRatio } ?: 1.0f
        val maxZoom = availableLenses.maxOfOrNull { it.maxZoomRatio } ?: 1.0f
        // Example: a saved 12.0 with lenses spanning 0.5 to 10.0 applies 10.0.
        val clampedZoom = savedZoom.coerceIn(minZoom, maxZoom)

        // 应用保存的变焦比例
        cameraDomainFacade.zoomFeature.setZoomRatio(clampedZoom, smooth = false)
        Logger2.helper.debug("Restored zoom ratio to ${clampedZoom} from saved value ${savedZoom}")
    }
}
