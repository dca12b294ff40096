/*
 * Reports a finished save to the callback, with the bitmap, output file and file name, and
 * rotation and mirror values read from shared holders at call time.
 */
package com.melravel.reefcolor.camera.domain.usecase

import android.graphics.Bitmap
import app.capture.SaveCaptureResult
import java.io.File
import kotlin.jvm.internal.Ref

internal class SaveImageExecuteLambda9(
    private val callback: (SaveCaptureResult) -> Unit,
    private val bitmap: Bitmap,
    private val orientationRef: Ref.IntRef,
    private val flagRef: Ref.BooleanRef,
    private val file: File,
    private val path: String
) {
    operator fun invoke() {
        // The path string is passed as fileName apart from file, so it only matches file if the
        // creator built them to match.
        callback.invoke(
            SaveCaptureResult(
                bitmap = bitmap,
                rotationDegree = orientationRef.element,
                isMirror = flagRef.element,
                outputFile = file,
                fileName = path
            )
        )
    }
}
