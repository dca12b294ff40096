/*
 * Hands a captured image to the save use case. The current filter's SDK type chooses which of the
 * use case's dispatchers runs the save. The rotation, mirroring, location, preview flag and output
 * file fixed at construction are passed through unchanged. A null image never reaches the use
 * case: it is logged, and the callback gets an empty result.
 */
package com.melravel.reefcolor.camera.domain.usecase

import android.location.Location
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.melravel.reefcolor.ui.reef.FilterConfig.SdkType
import app.ui.callbacks.FilterRegistry
import image.CameraImage as CapturedImage
import java.io.File
import kotlinx.coroutines.launch
import logging.Logger
import app.capture.SaveCaptureResult
import app.device.PhotoCapture as PhotoCaptureController

class ImageCaptureCallback(
    private val photoCapture: PhotoCaptureController,
    private val rotation: Int,
    private val lifecycleOwner: LifecycleOwner,
    private val isFrontCamera: Boolean,
    private val location: Location?,
    private val shouldMirror: Boolean,
    private val outputFile: File?,
    private val flag: Boolean,
    private val isPreview: Boolean,
    private val callback: (SaveCaptureResult) -> Any?
) : (CapturedImage?) -> Unit {

    override fun invoke(value: CapturedImage?) {
        if (value != null) {
            // This is an unchecked cast: anything else in the capture's fourth slot throws
            // ClassCastException here.
            val useCase = photoCapture.fourth as SaveImageWithMetadataUseCase
            // The callback returns Any?, so it is wrapped to fit the Unit-returning type declared
            // here, and its return value is discarded.
            val resultCallback: (SaveCaptureResult) -> Unit = { callback(it) }
            val filterKey = useCase.settings.currentFilter
            // Only KAPI filters run on ioDispatcher; every other SDK type goes to
            // secondaryDispatcher.
            val dispatcher = if (FilterRegistry.getSdkType(filterKey) == SdkType.KAPI) {
                useCase.ioDispatcher
            } else {
                useCase.secondaryDispatcher
            }
            // The save is tied to the lifecycle owner and is cancelled if the owner is destroyed
            // before it finishes.
            lifecycleOwner.lifecycleScope.launch(dispatcher) {
                useCase.executeFromCapture(
                    scope = this,
                    isFrontCamera = isFrontCamera,
                    image = value,
                    rotation = rotation,
                    filterKey = filterKey,
                    location = location,
                    callback = resultCallback,
                    shouldMirror = shouldMirror,
                    isPreview = isPreview,
                    outputFile = outputFile,
                    flag = flag
                )
            }
        } else {
            Logger.tree.error("Captured image is null")
            // The callback runs right away on the invoking thread here, while on the success path
            // it runs from the launched coroutine.
            callback(SaveCaptureResult(null))
        }
    }
}
