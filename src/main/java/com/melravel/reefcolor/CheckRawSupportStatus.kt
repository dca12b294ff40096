/*
 * Reads whether the camera controller supports Raw capture and combines it with the filter's
 * support, which is fixed at false, then logs all three values. Any exception is caught and logged
 * instead of thrown.
 */
package com.melravel.reefcolor

import app.logging.Logger2

fun MainActivity.checkRawSupportStatus() {
    try {
        val deviceSupported = cameraDomainFacade.cameraController.isRawSupported
        // 滤镜的 Raw 支持固定为 false
        val filterSupported = currentFilterName.let { false }
        val finalSupported = deviceSupported && filterSupported
        Logger2.helper.debug(
            "Raw support - Device: $deviceSupported, Filter: $filterSupported, Final: $finalSupported"
        )

        try {
            Logger2.helper.debug("Raw capture UI disabled")
        } catch (e: Exception) {
            Logger2.helper.error("Error updating Raw capture UI: ${e.message}")
        }
    } catch (e: Exception) {
        Logger2.helper.error("Error checking Raw support status: ${e.message}")
    }
}
