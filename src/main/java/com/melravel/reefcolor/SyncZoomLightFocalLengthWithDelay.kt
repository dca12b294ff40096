/*
 * After 200 ms, maps the current camera focus progress to a fill-light focal length and stores it
 * in the view model; a null progress only logs.
 */
package com.melravel.reefcolor

import kotlinx.coroutines.delay
import app.logging.Logger2

/**
 * 变焦补光：点按对焦延迟200ms后同步焦距
 */
suspend fun MainActivity.syncZoomLightFocalLengthWithDelay() {
    delay(200) // 延迟200ms
    // A local copy keeps the null check valid for the mapping below.
    val currentFocusProgress = focusProgress
    if (currentFocusProgress != null) {
        // 将相机焦距进度映射为补光焦距进度
        val lightFocus = mapToLightFocalLength(currentFocusProgress)
        Logger2.helper.debug("ZOOM_FILL_LIGHT链路: 点按对焦后200ms同步焦距 cameraProgress=$currentFocusProgress -> lightProgress=$lightFocus")
        viewModel.setCurrentZoomFillLightFocalLength(lightFocus)
    } else {
        Logger2.helper.info("ZOOM_FILL_LIGHT链路: 同步焦距失败，未获取到有效 focus progress")
    }
}
