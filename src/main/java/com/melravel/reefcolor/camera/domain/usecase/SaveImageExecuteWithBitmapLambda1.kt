/*
 * Gives the callback the given non-null bitmap, with rotation and mirroring taken from a
 * TransformResult.
 */
package com.melravel.reefcolor.camera.domain.usecase

import android.graphics.Bitmap
import app.camera3.TransformResult
import app.capture.SaveCaptureResult

/**
 * 使用回调返回结果
 */
internal class SaveImageExecuteWithBitmapLambda1(
    private val callback: (SaveCaptureResult) -> Unit,
    private val bitmap: Bitmap,
    private val settings: TransformResult
) {
    operator fun invoke() {
        // saveRotation becomes rotationDegree and shouldMirror becomes isMirror, both read when
        // invoke runs.
        callback.invoke(
            SaveCaptureResult(
                rotationDegree = settings.saveRotation,
                bitmap = bitmap,
                isMirror = settings.shouldMirror
            )
        )
    }
}
