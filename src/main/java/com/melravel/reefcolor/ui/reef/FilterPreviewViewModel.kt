/*
 * Holds the editor's state as Compose mutable states: the chosen media, filter and intensity,
 * preview and export file paths, video info, and save progress and result. save starts a single IO
 * job on viewModelScope, running SaveVideoCoroutine or SaveImageCoroutine. The job is kept in
 * videoJob, and the cancel methods stop it through that reference. The member and companion
 * helpers do the file work those coroutines need. They copy content URIs into the editor cache,
 * decode upright and down-sampled bitmaps, build export names, and write filtered videos or motion
 * photos to the gallery. Each export deletes its temporary cache files when it ends.
 */
package com.melravel.reefcolor.ui.reef

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.runtime.mutableStateOf
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.capture.MotionPhotoMetadata
import app.device.MediaImageUtils
import app.util.AppUtils
import app.video.VideoProcessor
import livephoto.MotionPhotoWriter
import app.logging.RenderRegistry
import app.ui.callbacks.FilterRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 编辑器状态：选中的媒体、滤镜与强度、预览路径、保存进度与结果
 */
class FilterPreviewViewModel : ViewModel() {

    val selectedUri = mutableStateOf<Uri?>(null)
    val videoState = mutableStateOf(false)
    /**
     * Inside this class only setFilter writes this, and it replaces the intensity at the same
     * time.
     */
    private val filterNameState = mutableStateOf(FilterRegistry.DEFAULT_FILTER)
    /**
     * Starts at the default filter's intensity, matching the initial filter.
     */
    val filterIntensity = mutableStateOf(FilterRegistry.getIntensity(FilterRegistry.DEFAULT_FILTER))

    /** The source image copied to a readable path; exports start from it. */
    val imageSourcePath = mutableStateOf<String?>(null)
    /** The down-scaled image the preview renders. */
    val previewImagePath = mutableStateOf<String?>(null)
    /** The full-size, upright export image, prepared in the background. */
    val preparedExportImagePath = mutableStateOf<String?>(null)
    val videoPath = mutableStateOf<String?>(null)
    val embeddedVideoPath = mutableStateOf<String?>(null)
    val embeddedVideoSizeBytes = mutableStateOf<Long?>(null)
    val previewBitmap = mutableStateOf<Bitmap?>(null)
    val originalBitmap = mutableStateOf<Bitmap?>(null)
    val thumbnailBitmap = mutableStateOf<Bitmap?>(null)
    val previewWidth = mutableStateOf(0)
    val previewHeight = mutableStateOf(0)
    val previewRotation = mutableStateOf(0)
    val isProcessingPreview = mutableStateOf(false)
    val durationLimitExceeded = mutableStateOf(false)
    /** True while the user holds the preview to compare with the source. */
    val hasLivePhoto = mutableStateOf(false)

    /**
     * While this is true, save returns without doing anything; cancelSave sets it back to false.
     */
    private val savingState = mutableStateOf(false)
    private val progressState = mutableStateOf(0f)
    /**
     * The saved item's Uri. It stays null until a save reports success, and isSaveSuccessful reads
     * it.
     */
    private val editorUriState = mutableStateOf<Uri?>(null)
    val statusMessage = mutableStateOf("")
    val savingPreviewPath = mutableStateOf<String?>(null)
    /**
     * Set when a save starts and cleared by resetSaveSourceSize; savingPreviewTimestamp exposes
     * it.
     */
    private var savingPreviewTime = 0L
    var finishAfterMessage = false
    /**
     * Both cancel methods set this, and save clears it when a new save starts.
     */
    var cancelRequested = false
    var videoJob: Job? = null
    var exportImageJob: Job? = null
    /** The export running now, released by the save when it ends. */
    var videoProcessor: VideoProcessor? = null
    private var watermarkEnabled = false
    private var exportElapsedMs = 0L

    val exportSourcePath: String?
        get() = imageSourcePath.value

    fun isVideo(): Boolean = videoState.value

    fun imagePath(): String? = previewImagePath.value

    fun currentFilterName(): String = filterNameState.value

    /**
     * Selecting a filter also takes its saved (or default) intensity.
     */
    fun setFilter(name: String) {
        filterNameState.value = name
        filterIntensity.value = FilterRegistry.getIntensity(name)
    }

    fun setWatermarkEnabled(enabled: Boolean) {
        watermarkEnabled = enabled
    }

    fun isSaving(): Boolean = savingState.value

    fun setSaving(saving: Boolean) {
        savingState.value = saving
    }

    fun saveProgress(): Float = progressState.value

    fun setProgress(progress: Float) {
        progressState.value = progress
    }

    fun setEditorUri(uri: Uri?) {
        editorUriState.value = uri
    }

    fun savedResult(): String? = editorUriState.value?.toString()

    /**
     * This is simply "not saving", so it is also true before any save has started.
     */
    fun isSaveFinished(): Boolean = !isSaving()

    /**
     * True only after setEditorUri has received a non-null Uri.
     */
    fun isSaveSuccessful(): Boolean = editorUriState.value != null

    fun savingPreviewTimestamp(): Long = savingPreviewTime

    fun setExportElapsed(elapsedMs: Long) {
        exportElapsedMs = elapsedMs
    }

    fun resetVideoExport() {
        durationLimitExceeded.value = false
        finishAfterMessage = false
    }

    /**
     * Clears the preview path and timestamp that save recorded when it started.
     */
    fun resetSaveSourceSize() {
        savingPreviewPath.value = null
        savingPreviewTime = 0L
    }

    fun setPreviewVideoInfo(width: Int, height: Int, rotation: Int) {
        previewWidth.value = width
        previewHeight.value = height
        previewRotation.value = rotation
    }

    /**
     * Starts one save on the IO dispatcher, photo or video by the media kind, with the watermark
     * flag of that kind.
     */
    fun save(context: Context, view: BaseFilterGLSurfaceView?, photoWatermark: Boolean, videoWatermark: Boolean) {
        // A call that comes while a save is marked as running returns without starting a second
        // job.
        if (isSaving()) return
        setWatermarkEnabled(if (isVideo()) videoWatermark else photoWatermark)
        // The coroutine keeps the application context, so it does not hold on to an Activity.
        val appContext = context.applicationContext
        setSaving(true)
        setProgress(0f)
        statusMessage.value = ""
        cancelRequested = false
        setEditorUri(null)
        // Videos show no still while saving; images show the current preview file.
        savingPreviewPath.value = if (isVideo()) null else imagePath()
        savingPreviewTime = System.currentTimeMillis()
        // isVideo picks the save routine at launch. The job is stored so cancelSave and
        // cancelVideoProcessing can stop it.
        videoJob = viewModelScope.launch(Dispatchers.IO) {
            if (isVideo()) SaveVideoCoroutine(this@FilterPreviewViewModel, appContext)(this)
            else SaveImageCoroutine(this@FilterPreviewViewModel, appContext)(this)
        }
    }

    /**
     * Cancels a running save; onCancelled runs once the job has stopped.
     */
    fun cancelSave(onCancelled: () -> Unit) {
        // The flag is set before cancelling because coroutine cancellation only takes effect where
        // the running code checks for it.
        cancelRequested = true
        val job = videoJob
        // join waits until the save job has really stopped before the saving state is reset and
        // onCancelled runs. With no job, both happen straight away.
        viewModelScope.launch {
            job?.cancel()
            job?.join()
            setSaving(false)
            setProgress(0f)
            onCancelled()
        }
    }

    /**
     * Unlike cancelSave, this neither waits for the jobs nor resets the saving and progress state.
     * It only cancels them and drops both references.
     */
    fun cancelVideoProcessing() {
        cancelRequested = true
        videoJob?.cancel()
        videoJob = null
        exportImageJob?.cancel()
        exportImageJob = null
    }

    /**
     * Exports [videoPath] with the filter into the gallery as [outputName]; the gallery path, or
     * an empty string on failure. [width] and [height] are only logged.
     */
    fun exportVideoWithFilter(
        context: Context,
        videoPath: String,
        filterName: String,
        intensity: Float,
        width: Int,
        height: Int,
        rotation: Int,
        outputName: String,
        onProgress: (String, Float) -> Any?,
    ): String {
        RenderRegistry.helper.debug("exportVideoWithFilter $videoPath ${width}x$height rotation=$rotation filter=$filterName")
        // The filtered video is written to a cache file named outputName and copied into the
        // gallery. The finally block deletes the cache file on success, failure or exception.
        val temp = File(getEditCacheDir(context), outputName)
        val processor = VideoProcessor(context, videoPath, filterName, intensity)
        // Kept on the view model, so the running processor stays reachable while it works.
        videoProcessor = processor
        return try {
            val done = processor.process(temp.absolutePath, rotation, onProgress)
            // The muxer finishes the file on release.
            processor.release()
            // If process returns false, the result is an empty string and nothing is saved.
            if (done) MediaImageUtils.saveVideoToGallery(context, temp.absolutePath, outputName) else ""
        } finally {
            temp.delete()
        }
    }

    fun prepareVideoPath(context: Context): Job {
        // The flag is set on the caller's thread before the launch, and the finally block clears
        // it even when the job is cancelled or throws.
        isProcessingPreview.value = true
        return viewModelScope.launch(Dispatchers.IO) {
            try {
                PrepareVideoPathCoroutine(this@FilterPreviewViewModel, context)(this)
            } finally {
                isProcessingPreview.value = false
            }
        }
    }

    /**
     * Copies the content behind [uri] into the editor cache; null when it cannot be read.
     */
    fun copyUriToTempFile(context: Context, uri: Uri): String? = try {
        // If the provider gives no display name, a timestamped name is used instead.
        val name = queryDisplayName(context, uri) ?: "media_${System.currentTimeMillis()}"
        // A display name "my photo:1.jpg" becomes "temp_<millis>_my_photo_1.jpg".
        val target = File(getEditCacheDir(context), "temp_${System.currentTimeMillis()}_${name.replace(UNSAFE_FILENAME_CHARS, "_")}")
        // A null input stream makes the whole result null; any exception is logged and also gives
        // null.
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(target).use { input.copyTo(it) }
            target.absolutePath
        }
    } catch (e: Exception) {
        RenderRegistry.helper.error("copyUriToTempFile failed for $uri: ${e.message}")
        null
    }

    companion object {
        /**
         * Matches backslash, slash, colon, asterisk, question mark, double quote, angle brackets,
         * pipe and any whitespace.
         */
        val UNSAFE_FILENAME_CHARS = Regex("[\\\\/:*?\"<>|\\s]")

        /**
         * "ReefColor_<filter>_<yyyyMMdd_HHmmss>[_<index>].<ext>", with unsafe characters of the
         * filter name replaced.
         */
        fun buildExportFileName(viewModel: FilterPreviewViewModel, filterName: String, extension: String, index: Int?): String {
            // The timestamp has second resolution, so two exports with the same filter in the same
            // second get the same name unless an index is given. Locale.US keeps the digits ASCII.
            val time = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            val filter = filterName.replace(UNSAFE_FILENAME_CHARS, "_")
            // For filter "Warm Sun", index 2 and extension "jpg", the name is
            // "ReefColor_Warm_Sun_<time>_2.jpg".
            val suffix = if (index != null) "_$index" else ""
            return "ReefColor_${filter}_$time$suffix.$extension"
        }

        fun canAccessFileDirectly(path: String): Boolean = try {
            val file = File(path)
            file.isFile && file.canRead()
        } catch (e: Exception) {
            false
        }

        /**
         * Null when the path is null, missing or a directory.
         */
        fun getFileLength(path: String?): Long? = path?.let { File(it) }?.takeIf { it.isFile }?.length()

        fun formatOptionalLong(value: Long?): String = value?.toString() ?: "null"

        fun describeUri(context: Context, uri: Uri): String =
            "uri=$uri scheme=${uri.scheme} type=${context.contentResolver.getType(uri)}"

        /**
         * Writes an upright JPEG copy of [sourcePath] into the editor cache, its longer side at
         * most [maxSize] when given. Returns its path, or null when the source cannot be decoded.
         */
        fun prepareEditorImage(context: Context, sourcePath: String?, maxSize: Int?, prefix: String): String? {
            // A null path or an image that cannot be decoded both give null.
            val bitmap = loadBitmapFromFile(sourcePath ?: return null, maxSize) ?: return null
            return try {
                val target = File(getEditCacheDir(context), "${prefix}_${System.currentTimeMillis()}.jpg")
                FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                target.absolutePath
            } catch (e: Exception) {
                RenderRegistry.helper.error("prepareEditorImage failed for $sourcePath: ${e.message}")
                null
            } finally {
                // The bitmap is recycled whether or not the write worked, since only the file path
                // is returned.
                bitmap.recycle()
            }
        }

        /**
         * Decodes [path] turned upright by its EXIF orientation, sampled down to [maxSize] on its
         * longer side when given.
         */
        fun loadBitmapFromFile(path: String, maxSize: Int?): Bitmap? {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            // The bounds-only pass decodes no pixels. Non-positive sizes mean the file is
            // unreadable or not an image.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
            var sample = 1
            if (maxSize != null) {
                // Doubles the sample size while half the longer side still reaches maxSize. A 4000
                // px side with maxSize 1080 stops at sample 2 and decodes 2000 px.
                while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSize) sample *= 2
            }
            val decoded = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return null
            val rotation = try {
                // Unreadable EXIF data counts as no rotation.
                ExifInterface(path).rotationDegrees
            } catch (e: Exception) {
                0
            }
            var bitmap = decoded
            if (rotation != 0) {
                val matrix = android.graphics.Matrix().apply { postRotate(rotation.toFloat()) }
                bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
                // createBitmap can return the same object, so the decoded bitmap is recycled only
                // when a new one was made.
                if (bitmap !== decoded) decoded.recycle()
            }
            // The final exact scale: the 2000 px decode above becomes 1080 px at scale 0.54. Each
            // side stays at least 1 px.
            if (maxSize != null && maxOf(bitmap.width, bitmap.height) > maxSize) {
                val scale = maxSize.toFloat() / maxOf(bitmap.width, bitmap.height)
                val scaled = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
                if (scaled !== bitmap) bitmap.recycle()
                bitmap = scaled
            }
            return bitmap
        }

        fun loadBitmapFromUri(viewModel: FilterPreviewViewModel, context: Context, uri: Uri): Bitmap? {
            // Decoding goes through a cache copy, so path-based decoding and EXIF reading work for
            // any readable content URI. The copy is left in the cache.
            val path = viewModel.copyUriToTempFile(context, uri) ?: return null
            return loadBitmapFromFile(path, null)
        }

        /**
         * Waits for the background export image; null when it was never started or failed.
         */
        suspend fun awaitPreparedExportImagePath(viewModel: FilterPreviewViewModel, context: Context): String? {
            // Waits for the background preparation if one is set. If its result is still null, the
            // full-size upright image is prepared here synchronously from the source path.
            viewModel.exportImageJob?.join()
            return viewModel.preparedExportImagePath.value
                ?: prepareEditorImage(context, viewModel.exportSourcePath, null, "editor_export")
        }

        fun getEmbeddedVideoPathIfValid(viewModel: FilterPreviewViewModel): String? =
            viewModel.embeddedVideoPath.value?.takeIf { File(it).isFile && File(it).length() > 0L }

        /**
         * The filtered copy of [bitmap]; Original, or a filter that cannot be applied, gives a copy
         * of the source.
         */
        fun applyFilter(context: Context, bitmap: Bitmap, filterName: String, intensity: Float): Bitmap {
            // Works on a mutable ARGB_8888 copy, so the caller's bitmap is never changed or
            // recycled here.
            val source = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            if (FilterRegistry.isOriginal(filterName)) return source
            val request = app.device.FilterRequest(context, source, filterName, intensity, colorTemperatureKelvin = 0)
            val filtered = MediaImageUtils.applyCpuFilter(request)
            // The copy is recycled only when the filter returned a different bitmap.
            if (filtered !== source) source.recycle()
            return filtered
        }

        /**
         * Saves [bitmap] and [videoPath], both filtered, as one motion photo named [exportName];
         * the gallery path, or an empty string on failure.
         */
        fun exportLivePhotoWithFilter(
            viewModel: FilterPreviewViewModel,
            context: Context,
            bitmap: Bitmap,
            videoPath: String,
            filterName: String,
            intensity: Float,
            exportName: String,
            onProgress: (String, Float) -> Any?,
        ): String {
            val dir = getEditCacheDir(context)
            // For exportName "clip.jpg", the cache files are "clip.cover.jpg", "clip.mp4" and
            // "clip.motion.jpg".
            val base = exportName.substringBeforeLast('.')
            val cover = File(dir, "$base.cover.jpg")
            val video = File(dir, "$base.mp4")
            val output = File(dir, "$base.motion.jpg")
            var filtered: Bitmap? = null
            try {
                filtered = applyFilter(context, bitmap, filterName, intensity)
                FileOutputStream(cover).use { filtered.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                val processor = VideoProcessor(context, videoPath, filterName, intensity)
                viewModel.videoProcessor = processor
                val done = processor.process(video.absolutePath, null, onProgress)
                processor.release()
                // If video processing or the motion-photo write fails, the result is an empty
                // string. The finally block still recycles the filtered bitmap and deletes all
                // three cache files.
                if (!done) return ""
                val metadata = MotionPhotoMetadata(base, 0L, video.length(), filterName, 0, 0, false, 0L, 0L, System.currentTimeMillis())
                if (!MotionPhotoWriter.writeMotionPhoto(cover, video, output, metadata, AppUtils.detectDeviceInfo())) return ""
                // The gallery gets its own copy, so the cache output can be deleted in finally.
                return MediaImageUtils.saveFileToGallery(context, exportName, output, "image/jpeg")
            } finally {
                filtered?.recycle()
                cover.delete()
                video.delete()
                output.delete()
            }
        }

        private fun queryDisplayName(context: Context, uri: Uri): String? = try {
            // Reads the display-name column of the first row; an empty cursor gives null.
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        } catch (e: Exception) {
            // If the query throws, the name falls back to the URI's last path segment.
            uri.lastPathSegment
        }
    }
}
