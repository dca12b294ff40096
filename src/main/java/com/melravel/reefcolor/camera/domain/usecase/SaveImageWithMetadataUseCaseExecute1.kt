/*
 * Saves one captured photo. It skips RAW frames and copies the frame bytes, then on
 * special-capture devices tries the use case's direct HDR save. Otherwise it reads camera EXIF
 * tags through a temporary file, decodes a downsampled mutable bitmap, crops it to the target
 * ratio and shrinks it again when heap is short. It then filters the pixels as RGBA bytes and
 * rotates or mirrors them, before the filter for Polaroid and after it for other filters. It draws
 * the border watermark unless updateSystemStatus is set and writes the result to the given file or
 * the gallery. Outcomes go to recordDao on the main dispatcher, where SaveCaptureResult(null)
 * marks failure.
 */
package com.melravel.reefcolor.camera.domain.usecase

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.location.Location
import android.media.ExifInterface
import image.CameraImage as CapturedImage
import com.melravel.reefcolor.ui.watermark.ParameterType
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager as WatermarkRepository
import com.melravel.reefcolor.ui.watermark.renderPreview
import com.melravel.reefcolor.ui.watermark.WatermarkSource
import app.ui.callbacks.FilterRegistry
import app.capture.SaveCaptureResult
import app.device.MediaImageUtils
import app.device.PerformanceMonitor
import app.capability.DeviceCapability
import app.device.DeviceModelDetector
import app.device.ImageUtil as ImageUtils
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger as LogHub
import app.camera2.CameraSettings
import app.render.CameraRenderHolder as StageLogger

/**
 * Holds the inputs of one save request as read-only fields: isHdrEnabled is read as the starting
 * front-camera flag, addWatermark as the optional destination file, and filterName2 as the switch
 * that allows a gallery save when no file is given.
 */
internal class SaveImageWithMetadataUseCaseExecute1(
    private val isHdrEnabled: Boolean,
    private val image: CapturedImage,
    private val useCase: SaveImageWithMetadataUseCase,
    private val cameraRotation: Int,
    private val filterName: String,
    private val location: Location?,
    private val recordDao: (SaveCaptureResult) -> Unit,
    private val updateSystemStatus: Boolean,
    private val waterProofAddWatermark: Boolean,
    private val addWatermark: File?,
    private val filterName2: Boolean,
) {

    /**
     * Does all the work inline in the calling coroutine and uses coroutineScope only to post
     * callbacks to Dispatchers.Main; any Exception from the steps ends in the outer catch as a
     * null result, while Errors such as OutOfMemoryError outside the filter step are not caught
     * here.
     */
    suspend fun invokeSuspend(coroutineScope: CoroutineScope) {
        try {
            // Stages opened with beginStage are printed by logStageTimings only on the normal end
            // of the method, not on any of the early returns.
            val logger = StageLogger(7).apply { beginStage("photo excute start ${Thread.currentThread()}") }
            val sdf = java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.getDefault())
            // Taken once and used both by the direct HDR save and in the default
            // IMG_<timestamp>_<filter> file name.
            val timeStamp = sdf.format(java.util.Date())
            // Starts from isHdrEnabled, feeds calculateSaveRotation, and may later be replaced by
            // the shouldMirror value from prepareBitmap; the final value is what SaveCaptureResult
            // reports.
            var isFrontCamera = isHdrEnabled
            val rotation = image.rotationDegrees
            val format = image.format
            val currentRotation = cameraRotation
            // A var because prepareBitmap returns a new saveRotation after it transforms the
            // pixels, and that returned value is what the callbacks report.
            var saveRotation = useCase.calculateSaveRotation(currentRotation, rotation, isFrontCamera)

            LogHub.default.debug("cameraRotation=$rotation currentRotation=$currentRotation saveRotation=$saveRotation isFrontCamera=$isHdrEnabled")
            LogHub.default.debug("Processing image ${image.width} x ${image.height}, format=$format")
            val isRaw = format == ImageFormat.RAW_SENSOR

            // RAW frames return here without any recordDao call, so no SaveCaptureResult is posted
            // for them.
            if (isRaw) {
                LogHub.default.debug("RAW format detected, skip")
                return
            }

            // Uses the image's own buffer when it is non-null, otherwise the buffer of the first
            // plane.
            val buffer: ByteBuffer = image.buffer ?: image.planes.let {
                it[0].buffer
            }

            // get advances the buffer position, so the bytes are copied once into this array and
            // every later step reads the array instead of the buffer.
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)

            val isExternalDevice = DeviceCapability.needsSpecialCapture()
            // Prefix handed to the direct HDR save: IMG when the format value is 4101, DEBUG_HDR
            // for any other format.
            val exifPrefix = if (format == 4101) "IMG" else "DEBUG_HDR"

            // Special-capture (HDR) devices try a direct save first; only when it returns false does the full
            // pipeline below run.
            if (isExternalDevice) {
                // recordDao is passed into trySaveHdrLosslessImage; when it returns true this
                // method itself reports nothing and stops, and on false the full pipeline runs
                // with the same bytes.
                val exifSuccess = useCase.trySaveHdrLosslessImage(bytes, timeStamp, saveRotation, filterName, exifPrefix, logger, recordDao)
                if (exifSuccess) {
                    return
                }
            }
            logger.beginStage("read exif")

            // Each tag stays null when the tag is absent or reading fails, and buildImageInfo
            // receives those nulls as they are.
            var flash: String? = null
            var exposureTime: String? = null
            var fNumber: String? = null
            var iso: String? = null
            var whiteBalance: String? = null
            var focalLength: String? = null
            var model: String? = null
            // Declared outside the try so the finally block can still delete the temporary file
            // when ExifInterface throws after the file was created.
            var exifTempFile: File? = null
            try {
                LogHub.default.debug("=== Image EXIF Information ===")
                // ExifInterface needs a file, so the JPEG bytes go to a temporary copy first
                val tempFile = File.createTempFile("temp_exif", ".jpg", useCase.context.cacheDir)
                exifTempFile = tempFile
                FileOutputStream(tempFile).use { it.write(bytes) }
                val exif = ExifInterface(tempFile.absolutePath)
                flash = exif.getAttribute("Flash")
                exposureTime = exif.getAttribute("ExposureTime")
                fNumber = exif.getAttribute("FNumber")
                iso = exif.getAttribute("ISOSpeedRatings")
                whiteBalance = exif.getAttribute("WhiteBalance")
                focalLength = exif.getAttribute("FocalLength")
                model = exif.getAttribute("Model")?.trim()
                // The model written to metadata is the value read back from DeviceModelDetector, not
                // the raw trimmed tag.
                DeviceModelDetector.exifModel = model
                model = DeviceModelDetector.exifModel
                val attributes = LinkedHashMap<String, String>()
                for (tag in listOf("Flash", "FocalLength", "ExposureTime", "FNumber", "ISOSpeedRatings", "WhiteBalance", "Software")) {
                    val value = exif.getAttribute(tag)
                    if (value != null) {
                        attributes[tag] = value
                    }
                }
                LogHub.default.debug("Flash: $flash")
                LogHub.default.debug("Focal Length: $focalLength")
                LogHub.default.debug("Exposure Time: $exposureTime")
                LogHub.default.debug("F-Number: $fNumber")
                LogHub.default.debug("ISO Speed: $iso")
                LogHub.default.debug("White Balance: $whiteBalance")
                LogHub.default.debug("Model: $model")
                // Deleted here on success and again in finally; File.delete on an already removed
                // file only returns false.
                tempFile.delete()
                LogHub.default.debug("=== End of EXIF Information ===")
                LogHub.default.debug("Saved ${attributes.size} EXIF attributes for later use")
            } catch (e: Exception) {
                // EXIF failure is not fatal: the save goes on with whichever tags were read before
                // the exception, the rest staying null.
                LogHub.default.warn("Failed to read EXIF information: ${e.message}")
            } finally {
                exifTempFile?.delete()
            }

            // This metadata is used again for the watermark's EXIF summary and for writing the
            // saved file.
            val metadata = useCase.buildImageInfo(image, flash, exposureTime, fNumber, iso, whiteBalance, focalLength, model, location)
            logger.beginStage("decode to array")
            val options = BitmapFactory.Options()
            // Bounds-only pass: BitmapFactory fills outWidth and outHeight without allocating
            // pixels, so the sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            val outWidth = options.outWidth
            val outHeight = options.outHeight
            LogHub.default.debug("\u539f\u59cb\u56fe\u50cf\u5c3a\u5bf8: ${outWidth}x$outHeight")
            val maxSize = if (filterName == "Polaroid") 1440 else 4096
            val sampleSize = useCase.calculateInSampleSize(outWidth, outHeight, maxSize)
            options.inJustDecodeBounds = false
            // BitmapFactory rounds inSampleSize down to a power of two and divides each side by
            // it, e.g. 4000x3000 with sample size 2 decodes to 2000x1500.
            options.inSampleSize = sampleSize
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            // Mutable ARGB_8888 output, four bytes per pixel, which is the size the memory
            // estimate below assumes.
            options.inMutable = true
            logger.beginStage("decode to bitmap")
            val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            // A failed decode is reported as a null result on the main dispatcher, and nothing
            // else runs.
            if (decoded == null) {
                LogHub.default.error("Failed to decode bitmap")
                coroutineScope.launch(Dispatchers.Main) { recordDao.invoke(SaveCaptureResult(null)) }
                return
            }
            logger.beginStage("start crop")
            val processStart = System.currentTimeMillis()
            LogHub.default.debug("=== \u5f00\u59cb\u56fe\u50cf\u5904\u7406\u548c\u88c1\u5207 ===")
            LogHub.default.debug("\u89e3\u7801\u540e\u56fe\u50cf\u5c3a\u5bf8: ${decoded.width}x${decoded.height} (\u91c7\u6837\u7387: $sampleSize)")
            LogHub.default.debug("\u76ee\u6807\u753b\u5e45\u6bd4\u4f8b: ${useCase.targetAspectRatio}")
            LogHub.default.debug("GPU\u88c1\u526a\u5f00\u5173: " + false)
            LogHub.default.debug("\u4f7f\u7528CPU\u88c1\u526a")
            val cropStart = System.currentTimeMillis()
            // cropBitmapToRatio may hand back the same bitmap; the identity check decides whether
            // the decoded one is recycled and is also passed to PerformanceMonitor as the cropped
            // flag.
            var bitmap = MediaImageUtils.cropBitmapToRatio(decoded, useCase.targetAspectRatio)
            val cropDuration = System.currentTimeMillis() - cropStart
            PerformanceMonitor.recordCrop(decoded.width, decoded.height, cropDuration, bitmap != decoded)
            if (bitmap != decoded) {
                decoded.recycle()
            }
            val processDuration = System.currentTimeMillis() - processStart
            LogHub.default.debug("\u88c1\u5207\u5b8c\u6210 - \u8017\u65f6: ${processDuration}ms, \u5c3a\u5bf8: ${bitmap.width}x${bitmap.height}")
            var width = bitmap.width
            var height = bitmap.height
            val pixelCount = width * height
            logger.beginStage("check memory")
            // Example: a 4000x3000 bitmap has 12,000,000 pixels, so the estimate is 48,000,000
            // bytes.
            val requiredBytes = pixelCount * 4
            val maxMemory = Runtime.getRuntime().maxMemory()
            val usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()
            // Heap the VM can still use: the maximum heap minus the part currently occupied by
            // live and unreclaimed objects.
            val availableMemory = maxMemory - usedMemory
            LogHub.default.debug("\u5185\u5b58\u72b6\u6001: \u9884\u4f30\u9700\u8981=${requiredBytes / 1024 / 1024}MB, \u53ef\u7528=${availableMemory / 1024 / 1024}MB")
            LogHub.default.debug("\u5185\u5b58\u72b6\u6001: \u6700\u5927=${maxMemory / 1024 / 1024}MB, \u5df2\u7528=${usedMemory / 1024 / 1024}MB")
            // Shrink further when the ARGB buffer would take more than 80% of the free heap
            if (requiredBytes > 0.8 * availableMemory) {
                LogHub.default.warn("\u5185\u5b58\u4e0d\u8db3\uff0c\u8fdb\u4e00\u6b65\u7f29\u5c0f\u56fe\u50cf")
                // The factor applies to both sides, so the pixel count shrinks by its square and
                // the new buffer aims at 60% of available memory; e.g. 48 MB needed with 50 MB
                // free trips the 40 MB limit, giving sqrt(30/48) ≈ 0.79 and 4000x3000 becomes
                // 3162x2371.
                val scale = Math.sqrt(availableMemory * 0.6 / requiredBytes)
                val scaled = Bitmap.createScaledBitmap(bitmap, (width * scale).toInt(), (height * scale).toInt(), true)
                // The unscaled bitmap is recycled at once because only the scaled one is used from
                // here on.
                bitmap.recycle()
                width = scaled.width
                height = scaled.height
                LogHub.default.debug("\u7f29\u653e\u540e\u56fe\u50cf\u5c3a\u5bf8: ${scaled.width}x${scaled.height}")
                bitmap = scaled
            }
            // Polaroid is transformed before filtering, so its filter sees the rotated or mirrored
            // pixels; every other filter gets the transform after the filter step.
            if (filterName == "Polaroid" && !bitmap.isRecycled) {
                logger.beginStage("filp/rotate/mirror")
                val transformed = useCase.prepareBitmap(bitmap, saveRotation, isFrontCamera)
                // prepareBitmap may return the input itself, and only a different bitmap lets the
                // old one be recycled.
                if (transformed.bitmap !== bitmap) {
                    bitmap.recycle()
                    bitmap = transformed.bitmap
                }
                // The returned rotation and mirror flag replace the local values, which are later
                // reported in SaveCaptureResult.
                saveRotation = transformed.saveRotation
                isFrontCamera = transformed.shouldMirror
            }

            logger.beginStage("add filter")
            val isOriginal = FilterRegistry.isOriginal(filterName)
            val applyFilter = !isOriginal
            // After this try, a null resultBitmap means rgba holds the pixels that still have to
            // be rebuilt into a bitmap; a non-null one means the bitmap is used as it is.
            var resultBitmap: Bitmap? = null
            var rgba: ByteArray? = null
            try {
                LogHub.default.debug("=== \u6ee4\u955c\u5904\u7406\u914d\u7f6e ===")
                LogHub.default.debug("\u662f\u5426\u5e94\u7528\u6ee4\u955c: $applyFilter")
                if (!isOriginal) {
                    val intensity = FilterRegistry.getIntensity(filterName)
                    // The white balance from the CameraSettings instance is passed to the filter
                    // together with the registry's intensity for this filter.
                    rgba = MediaImageUtils.processBitmapToRgba(useCase.context, bitmap, filterName, intensity, CameraSettings.lock.getInstance().whiteBalance)
                    // A null filter output falls back to the unfiltered bitmap instead of failing
                    // the save.
                    if (rgba == null) {
                        LogHub.default.warn("\u516c\u5171\u56fe\u7247\u6ee4\u955c\u5904\u7406\u5931\u8d25\uff0c\u56de\u9000\u4e3a\u539f\u56fe")
                        resultBitmap = bitmap
                    }
                } else {
                    LogHub.default.debug("--- \u8df3\u8fc7\u6ee4\u955c\uff0c\u76f4\u63a5\u590d\u7528bitmap ---")
                    resultBitmap = bitmap
                    rgba = null
                }
            } catch (e: OutOfMemoryError) {
                // Retry at half size and hand over the unfiltered pixels as RGBA
                LogHub.default.error("\u5185\u5b58\u4e0d\u8db3\uff0c\u5c1d\u8bd5\u5f3a\u5236GC\u540e\u91cd\u8bd5")
                System.gc()
                // Halving each side quarters the pixel count, e.g. 3162x2371 becomes 1581x1185.
                val half = Bitmap.createScaledBitmap(bitmap, bitmap.width / 2, bitmap.height / 2, true)
                bitmap.recycle()
                width = half.width
                height = half.height
                // Bytes are laid out as R, G, B, A per pixel in row order, matching the
                // width*height*4 size check after the try; this path applies no filter.
                val pixelBytes = ByteArray(half.width * half.height * 4)
                val count = half.width * half.height
                val pixels = IntArray(count)
                half.getPixels(pixels, 0, half.width, 0, 0, half.width, half.height)
                for (i in 0 until count) {
                    val pixel = pixels[i]
                    val offset = i * 4
                    pixelBytes[offset] = Color.red(pixel).toByte()
                    pixelBytes[offset + 1] = Color.green(pixel).toByte()
                    pixelBytes[offset + 2] = Color.blue(pixel).toByte()
                    pixelBytes[offset + 3] = Color.alpha(pixel).toByte()
                }
                rgba = pixelBytes
                LogHub.default.debug("\u5185\u5b58\u4e0d\u8db3\u5904\u7406\u5b8c\u6210\uff0c\u6700\u7ec8\u56fe\u50cf\u5c3a\u5bf8: ${half.width}x${half.height}")
                // bitmap now refers to the half-size copy, so the size check and getBitmapFromRGBA
                // below use its dimensions.
                bitmap = half
            }
            logger.beginStage("after filter")
            // Only reached when rgba has to be converted; each failed check below posts a null
            // result and returns.
            if (resultBitmap == null) {
                if (rgba == null || rgba.isEmpty()) {
                    LogHub.default.error("Filtered RGBA data is null or empty")
                    coroutineScope.launch(Dispatchers.Main) { recordDao.invoke(SaveCaptureResult(null)) }
                    return
                }
                val bitmapWidth = bitmap.width
                val bitmapHeight = bitmap.height
                // Example: 1581x1185 gives 1,873,485 pixels, so rgba must be exactly 7,493,940
                // bytes.
                val expectedSize = bitmapWidth * bitmapHeight * 4
                if (rgba.size != expectedSize) {
                    LogHub.default.error("RGBA data size mismatch. Expected: $expectedSize, got: ${rgba.size} for ${bitmapWidth}x$bitmapHeight")
                    coroutineScope.launch(Dispatchers.Main) { recordDao.invoke(SaveCaptureResult(null)) }
                    return
                }
                val created = ImageUtils.getBitmapFromRGBA(rgba, bitmapWidth, bitmapHeight)
                resultBitmap = created
                if (created == null) {
                    LogHub.default.error("Failed to create bitmap from RGBA data")
                    coroutineScope.launch(Dispatchers.Main) { recordDao.invoke(SaveCaptureResult(null)) }
                    return
                }
                // A bitmap that came back recycled or with other dimensions is discarded and the
                // save is reported as failed.
                if (created.isRecycled || created.width != bitmapWidth || created.height != bitmapHeight) {
                    LogHub.default.error("Generated bitmap is invalid: recycled=${created.isRecycled}, size=${created.width}x${created.height}, expected=${bitmapWidth}x$bitmapHeight")
                    created.recycle()
                    coroutineScope.launch(Dispatchers.Main) { recordDao.invoke(SaveCaptureResult(null)) }
                    return
                }
            }

            // Filters other than Polaroid are transformed here, on the filtered result rather than
            // on the source bitmap.
            if (filterName != "Polaroid") {
                val current = resultBitmap
                if (current != null && !current.isRecycled) {
                    logger.beginStage("filp/rotate/mirror")
                    val transformed = useCase.prepareBitmap(current, saveRotation, isFrontCamera)
                    if (transformed.bitmap !== current) {
                        current.recycle()
                        resultBitmap = transformed.bitmap
                    }
                    saveRotation = transformed.saveRotation
                    isFrontCamera = transformed.shouldMirror
                }
            }

            LogHub.default.debug("=== \u56fe\u50cf\u5904\u7406\u5b8c\u6210 ===")
            logger.beginStage("add watermark")
            // The watermark is drawn only when updateSystemStatus is false; any Exception inside
            // is logged and the save continues with the unmarked image.
            if (!updateSystemStatus) {
                try {
                    val repository = WatermarkRepository(useCase.context)
                    val config = repository.loadSettings(true)
                    val current = resultBitmap
                    if (config.enabled && current != null && !current.isRecycled) {
                        val (parameter, source) = repository.loadSelectedParameter(true)
                        if (parameter != null) {
                            // Parameter text is built only for a LOCAL source with PARAMETER
                            // enabled; a null summary becomes an empty string, while other cases
                            // pass null.
                            val parameterText = if (source == WatermarkSource.LOCAL) {
                                if (config.parameters.contains(ParameterType.PARAMETER)) {
                                    useCase.buildExifSummary(metadata) ?: ""
                                } else {
                                    null
                                }
                            } else {
                                null
                            }
                            val target = resultBitmap!!
                            // Renders at the bitmap's own size, and a LOCAL source also turns on
                            // the current time and the annotation.
                            val watermarked = renderPreview(
                                context = useCase.context,
                                parameter = parameter,
                                baseImageUrl = null,
                                baseBitmap = target,
                                targetWidth = target.width,
                                targetHeight = target.height,
                                baseResId = 0,
                                useCurrentTime = source == WatermarkSource.LOCAL,
                                drawAnnotation = source == WatermarkSource.LOCAL,
                                lensText = parameterText,
                            )
                            if (watermarked != null) {
                                val previous = resultBitmap
                                // A different bitmap from renderPreview replaces resultBitmap and
                                // the unmarked one is recycled; a null return keeps the unmarked
                                // image.
                                if (watermarked !== previous) {
                                    previous!!.recycle()
                                    resultBitmap = watermarked
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    LogHub.default.warn("Failed to apply border watermark: ${e.message}")
                }
            }

            // In this mode the callback gets resultBitmap before export, and the export below
            // still reads that same bitmap after the launch.
            if (waterProofAddWatermark) {
                coroutineScope.launch(Dispatchers.Main) { recordDao.invoke(SaveCaptureResult(resultBitmap, saveRotation, isFrontCamera)) }
            }
            logger.beginStage("export to file")
            val filterConfig = FilterRegistry.getFilters()[filterName]
            // PNG is chosen only when no output file is given and the registry entry for this
            // filter has fileType png; everything else is saved as jpg.
            var extension = "jpg"
            val outputFile = addWatermark
            if (outputFile == null) {
                if (filterConfig?.fileType == "png") {
                    extension = "png"
                }
            }
            val isPng = extension == "png"
            val safeFilterName = filterName.replace("/", "_")
            // A given output file keeps its own name; otherwise slashes in the filter name become
            // underscores, so a filter named A/B yields IMG_<timestamp>_A_B.jpg.
            val fileName = outputFile?.name ?: "IMG_${timeStamp}_$safeFilterName.$extension"
            // In waterProofAddWatermark mode the thumbnail is resultBitmap itself; otherwise it is
            // whatever copyBitmapForCallback returns, which the failure branch recycles when it
            // differs from resultBitmap.
            val thumbnail = if (waterProofAddWatermark) {
                resultBitmap
            } else {
                useCase.copyBitmapForCallback(resultBitmap!!)
            }
            // Three routes: a given file goes through saveProcessedImage, filterName2 enables the
            // gallery save, and with neither the save counts as failed.
            val saved = if (outputFile != null) {
                useCase.saveProcessedImage(resultBitmap!!, outputFile, metadata, filterName)
            } else if (filterName2) {
                val savedBitmap = if (isPng) {
                    val target = resultBitmap!!
                    ImageUtils.saveRGBAToFile(useCase.context, target, target.width, target.height, fileName, Bitmap.CompressFormat.PNG, metadata, filterName)
                } else {
                    val target = resultBitmap!!
                    ImageUtils.saveRGBAToFile(useCase.context, target, target.width, target.height, fileName, Bitmap.CompressFormat.JPEG, metadata, filterName)
                }
                // Success needs both a non-null return from saveRGBAToFile and a gallery entry
                // found under the same file name.
                savedBitmap != null && MediaImageUtils.existsInGallery(useCase.context, fileName)
            } else {
                false
            }
            if (saved) {
                LogHub.default.debug("Image saved successfully: $fileName")
                // In waterProofAddWatermark mode the early callback has already delivered the
                // bitmap, so success posts nothing more, while failure still posts a null result.
                if (!waterProofAddWatermark) {
                    coroutineScope.launch(Dispatchers.Main) {
                        recordDao.invoke(SaveCaptureResult(thumbnail, saveRotation, isFrontCamera, outputFile, fileName = fileName))
                    }
                }
            } else {
                LogHub.default.error("Failed to save image")
                // The thumbnail is recycled on failure only when it is a separate, live bitmap, so
                // resultBitmap itself is left alone here.
                if (thumbnail != null && thumbnail !== resultBitmap && !thumbnail.isRecycled) {
                    thumbnail.recycle()
                }
                coroutineScope.launch(Dispatchers.Main) { recordDao.invoke(SaveCaptureResult(null)) }
            }
            logger.logStageTimings("SaveImageWithMetadataUseCase")
            // bitmap is kept only when waterProofAddWatermark is set and it is the very bitmap
            // sent to the early callback; otherwise it is recycled even when it equals
            // resultBitmap, because the callback received thumbnail instead.
            if (!waterProofAddWatermark || bitmap !== resultBitmap) {
                bitmap.recycle()
            }
            return
        } catch (e: Exception) {
            // Any Exception from the steps above, including ones from the save helpers, ends as a
            // null result posted on the main dispatcher.
            e.printStackTrace()
            LogHub.default.error("Error saving image: " + e.message)
            coroutineScope.launch(Dispatchers.Main) { recordDao.invoke(SaveCaptureResult(null)) }
        }
    }
}

/**
 * Runs the whole save in the calling coroutine and returns when it finishes; results come back
 * through callback, posted to Dispatchers.Main via scope.
 */
internal suspend fun SaveImageWithMetadataUseCase.executeFromCapture(
    scope: CoroutineScope,
    isFrontCamera: Boolean,
    image: CapturedImage,
    rotation: Int,
    filterKey: String,
    location: Location?,
    callback: (SaveCaptureResult) -> Unit,
    shouldMirror: Boolean,
    isPreview: Boolean,
    outputFile: File?,
    flag: Boolean
) {
    // Arguments are passed by position: isFrontCamera becomes isHdrEnabled, shouldMirror becomes
    // updateSystemStatus, isPreview becomes waterProofAddWatermark, outputFile becomes
    // addWatermark and flag becomes filterName2.
    SaveImageWithMetadataUseCaseExecute1(
        isFrontCamera, image, this, rotation, filterKey, location, callback, shouldMirror, isPreview, outputFile, flag
    ).invokeSuspend(scope)
}
