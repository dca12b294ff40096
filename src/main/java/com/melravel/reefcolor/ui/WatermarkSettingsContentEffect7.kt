/*
 * Passes the current parameter, image, config and preview size to the callback whenever
 * isLoadingState is true at the moment this runs. There is no latch, so every such run calls it
 * again.
 */
package com.melravel.reefcolor.ui

import android.graphics.Bitmap

suspend fun watermarkSettingsContentEffect7(
    isLoadingState: androidx.compose.runtime.MutableState<Boolean>,
    callback: (Any, Bitmap?, Int, Int) -> Unit,
    parameterState: androidx.compose.runtime.MutableState<Any>,
    imageState: androidx.compose.runtime.MutableState<Bitmap?>,
    configState: androidx.compose.runtime.MutableState<Int>,
    previewSizeState: androidx.compose.runtime.MutableState<Int>,
) {
    if (isLoadingState.value) {
        callback(
            parameterState.value,
            imageState.value,
            configState.value,
            previewSizeState.value,
        )
    }
}
