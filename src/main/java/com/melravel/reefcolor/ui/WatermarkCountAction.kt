package com.melravel.reefcolor.ui

import androidx.compose.runtime.MutableState
import app.watermark.WatermarkSettings

/**
 * Pass the current settings to the callback when the count is positive.
 *
 * 功能：计数大于零时回调当前设置。
 */
internal val watermarkCountAction = fun(
    totalCount: MutableState<Int>,
    sync: (WatermarkSettings?) -> Unit,
    firstSettings: MutableState<WatermarkSettings?>,
) {
    // A zero or negative count skips the callback. A null firstSettings is passed through
    // unchanged.
    if (totalCount.value > 0) {
        sync(firstSettings.value)
    }
}
