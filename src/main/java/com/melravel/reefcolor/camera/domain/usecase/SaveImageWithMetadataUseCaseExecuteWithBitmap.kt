/*
 * Writes a screenshot bitmap to a file. The save rotation is derived from the device rotation and
 * the sensor rotation, and front-camera frames are mirrored through prepareBitmap. PNG or JPEG is
 * chosen by the filter's file type, and the file is written through ImageSaver with an ImageInfo
 * sized to the input bitmap. The result is posted to the callback on Main. Any exception is logged
 * and reported on Main as an empty result. On success the input bitmap is recycled, so callers
 * must not use it afterwards.
 */
package com.melravel.reefcolor.camera.domain.usecase

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Rect
import app.ui.callbacks.FilterRegistry
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import app.camera3.ImageInfo
import app.capture.SaveCaptureResult
import app.device.ImageUtil as ImageSaver

// Saves a screenshot bitmap as PNG or JPEG, rotated and mirrored for the current camera
internal suspend fun saveScreenshotBitmap(
    scope: CoroutineScope,
    isFrontCamera: Boolean,
    useCase: SaveImageWithMetadataUseCase,
    cameraRotation: Int,
    currentRotation: Int,
    bitmap: Bitmap,
    filterKey: String,
    callback: (SaveCaptureResult) -> Unit
) {

    try {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(
            Date()
        )

        // Calculate proper rotation for saving; front camera images are mirrored
        val rawSaveRotation = useCase.calculateSaveRotation(
            currentRotation, cameraRotation, isFrontCamera
        )
        // The value reported to the callback is preparedBitmap.shouldMirror, not this local.
        val shouldMirror = isFrontCamera

        // Front camera with a 90° camera rotation held sideways: invert a sideways save rotation
        val saveRotation = if (isFrontCamera && cameraRotation == 90 &&
            (currentRotation == 0 || currentRotation == 180) &&
            (rawSaveRotation == 90 || rawSaveRotation == 270)
        ) {
            (360 - rawSaveRotation) % 360
        } else {
            rawSaveRotation
        }

        Logger.tree.debug("VideoScreenshotRotation input: bitmap=${bitmap.width}x${bitmap.height}, currentRotation=$currentRotation, cameraRotation=$cameraRotation, isFrontCamera=$isFrontCamera, shouldMirror=$shouldMirror, rawSaveRotation=$rawSaveRotation, saveRotation=$saveRotation")

        val width = bitmap.width
        val height = bitmap.height
        val timestamp = System.currentTimeMillis()
        // Width and height come from the input bitmap, not from finalBitmap, which prepareBitmap
        // may have rotated.
        val imageInfo = ImageInfo(
            width,
            height,
            ImageFormat.JPEG,
            timestamp,
            Rect(0, 0, width, height),
            null, null, null, null, null, null, null, null, null, null, null, null
        )

        // Apply rotation and mirror if needed
        val preparedBitmap = useCase.prepareBitmap(
            bitmap, saveRotation, shouldMirror
        )
        val finalBitmap = preparedBitmap.bitmap

        Logger.tree.debug("VideoScreenshotRotation output: finalBitmap=${finalBitmap.width}x${finalBitmap.height}, resultSaveRotation=${preparedBitmap.saveRotation}, resultShouldMirror=${preparedBitmap.shouldMirror}")

        val lutConfig = FilterRegistry.getFilters()[filterKey]
        // Only a filter whose file type is exactly "png" gives PNG. An unknown filter key yields a
        // null config and falls back to jpg.
        val fileExtension = if (lutConfig?.fileType == "png") "png" else "jpg"
        val fileName = "IMG_${timeStamp}_screenshot.${fileExtension}"
        val isPng = fileExtension == "png"
        val activity = useCase.activity
        val compressFormat = if (isPng) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG

        val savedBitmap = ImageSaver.saveRGBAToFile(
            activity, finalBitmap, finalBitmap.width, finalBitmap.height, fileName, compressFormat, imageInfo, filterKey
        )

        // The callback is posted to Main while this function goes on to recycle the bitmaps on the
        // current dispatcher.
        scope.launch(Dispatchers.Main) {
            callback(SaveCaptureResult(savedBitmap, preparedBitmap.saveRotation, preparedBitmap.shouldMirror))
        }

        // Clean up
        if (finalBitmap != bitmap) {
            finalBitmap.recycle()
        }
        bitmap.recycle()
    } catch (e: Exception) {
        // Any failure in rotating, encoding or writing lands here, and the recycle steps above are
        // then skipped.
        Logger.tree.error(e, "Error saving screenshot bitmap")
        scope.launch(Dispatchers.Main) {
            callback(SaveCaptureResult(null))
        }
    }
}
