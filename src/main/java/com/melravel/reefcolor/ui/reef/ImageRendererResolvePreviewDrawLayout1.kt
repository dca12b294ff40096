package com.melravel.reefcolor.ui.reef

/**
 * Loads the watermark settings, then the selected watermark, and returns both.
 */
internal suspend fun ImageRenderer.resolvePreviewDrawLayout1(): Pair<Any?, Any?> {

    // Sequential: the selection is loaded only after the settings return.
    val s = watermarkController.loadSettings(true)
    val selected = watermarkController.loadSelectedParameter(true)
    return Pair(s, selected)
}
