/*
 * Saves a bitmap screenshot when invoked: the save use case, the sensor orientation and the
 * current filter are read on the calling thread, then the save runs in a coroutine on the use
 * case's IO dispatcher. The listener is called once the save reports back, on success or failure.
 */
package com.melravel.reefcolor.camera.domain.usecase

import android.graphics.Bitmap
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.camera2.CameraController2
import kotlinx.coroutines.launch
import app.capture.SaveCaptureResult
import app.render.CameraRenderHolder

class BitmapCaptureCallback(
    private val renderHolder: CameraRenderHolder,
    private val rotation: Int,
    private val lifecycleOwner: LifecycleOwner,
    private val isFrontCamera: Boolean,
    private val listener: () -> Any?
) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        // Both casts are unchecked, so any other type in frameTimes or buffer throws
        // ClassCastException here.
        val useCase = renderHolder.frameTimes as SaveImageWithMetadataUseCase
        val controller = (renderHolder.buffer as CameraController2).cameraApi
        // Falls back to 90 when there is no camera API.
        val cameraRotation = controller?.getSensorOrientation() ?: 90
        // The save result is dropped, so the listener learns only that saving finished, not
        // whether it worked.
        val callback: (SaveCaptureResult) -> Unit = { listener() }
        val filterKey = useCase.settings.currentFilter
        // The coroutine belongs to the owner's lifecycleScope, so destroying the owner cancels a
        // save still in progress.
        lifecycleOwner.lifecycleScope.launch(useCase.ioDispatcher) {
            saveScreenshotBitmap(
                scope = this,
                isFrontCamera = isFrontCamera,
                useCase = useCase,
                cameraRotation = cameraRotation,
                currentRotation = rotation,
                bitmap = bitmap,
                filterKey = filterKey,
                callback = callback
            )
        }
    }
}
