/*
 * Each call hands the callback a new SaveCaptureResult with no bitmap and rotation 0, other fields
 * defaulted.
 */
package com.melravel.reefcolor.camera.domain.usecase

import app.capture.SaveCaptureResult

/**
 * 使用回调返回结果
 */
internal class SaveImageExecuteLambda11(
    private val callback: (SaveCaptureResult) -> Unit
) {
    operator fun invoke() {
        callback.invoke(SaveCaptureResult(bitmap = null, rotationDegree = 0))
    }
}
