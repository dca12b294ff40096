/*
 * Builds the save result from shared holders, so the bitmap, rotation and mirror flag are the
 * values last stored in them when invoke runs.
 */
package com.melravel.reefcolor.camera.domain.usecase

import android.graphics.Bitmap
import app.capture.SaveCaptureResult
import kotlin.jvm.internal.Ref

internal class SaveImageExecuteLambda8(
    private val callback: (SaveCaptureResult) -> Unit,
    private val bitmapRef: Ref.ObjectRef<Bitmap?>,
    private val orientationRef: Ref.IntRef,
    private val flagRef: Ref.BooleanRef
) {
    operator fun invoke() {
        // The bitmap can be null and is passed on unchanged, so the callback must cope with no
        // image.
        val bitmap = bitmapRef.element
        // This value becomes the result's rotationDegree.
        val orientation: Int = orientationRef.element
        val flag = flagRef.element
        callback.invoke(
            SaveCaptureResult(
                rotationDegree = orientation,
                bitmap = bitmap,
                isMirror = flag
            )
        )
    }
}
