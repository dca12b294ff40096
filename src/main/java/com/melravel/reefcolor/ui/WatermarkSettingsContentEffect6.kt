/*
 * Calls the callback with the current parameter, image, config and preview size at most once per
 * visible period. invokedState latches to true just before the call and is reset only when this
 * runs while hidden, so becoming visible again allows one more call.
 */
package com.melravel.reefcolor.ui

import android.graphics.Bitmap

suspend fun watermarkSettingsContentEffect6(
    isVisibleState: androidx.compose.runtime.MutableState<Boolean>,
    invokedState: androidx.compose.runtime.MutableState<Boolean>,
    callback: (Any, Bitmap?, Int, Int) -> Unit,
    parameterState: androidx.compose.runtime.MutableState<Any>,
    imageState: androidx.compose.runtime.MutableState<Bitmap?>,
    configState: androidx.compose.runtime.MutableState<Int>,
    previewSizeState: androidx.compose.runtime.MutableState<Int>,
) {
    if (!isVisibleState.value) {
        invokedState.value = false
        return
    }
    // Fire the callback only once per visible period
    if (!invokedState.value) {
        invokedState.value = true
        callback(
            parameterState.value,
            imageState.value,
            configState.value,
            previewSizeState.value,
        )
    }
}
