package com.melravel.reefcolor.camera.domain.usecase

import android.graphics.Bitmap
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import controller.CameraController
import kotlinx.coroutines.launch
import listener.ScreenshotListener
import app.capture.SaveCaptureResult
import session.CameraSessionHolder

class BitmapCaptureCallback(
    private val renderHolder: CameraSessionHolder,
    private val rotation: Int,
    private val lifecycleOwner: LifecycleOwner,
    private val isFrontCamera: Boolean,
    private val listener: ScreenshotListener
) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        // Both casts throw if the holder carries other implementations.
        val useCase = renderHolder.saveImageUseCase as SaveImageWithMetadataUseCase
        val controller = (renderHolder.cameraController as CameraController).cameraApi
        // Falls back to 90 when there is no camera API or it reports no rotation.
        val cameraRotation = controller?.cameraRotation() ?: 90
        val callback: (SaveCaptureResult) -> Unit = { result -> listener.onResult(result) }
        val filterKey = useCase.filterRepository.currentFilter
        // Screenshots always run on kapiDispatcher, whatever the filter's SDK type, unlike
        // ImageCaptureCallback.
        lifecycleOwner.lifecycleScope.launch(useCase.kapiDispatcher) {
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
