/*
 * Exports the selected image through FilterPreviewViewModel: it loads a source bitmap, applies the
 * current filter, and saves either a Live Photo (when an embedded video path is present) or a
 * watermarked JPEG to the gallery. The source is tried from the prepared export path, then
 * exportSourcePath, then the selected URI. Progress moves from 0.02 to 0.1, then through 0.1–0.9
 * per filter, then to 1. The result is reported through statusMessage and editorUri, and the outer
 * finally calls setSaving(false) on every exit path.
 */
package com.melravel.reefcolor.ui.reef

import com.melravel.reefcolor.R
import com.melravel.reefcolor.ui.watermark.WatermarkHelper
import app.ui.callbacks.FilterRegistry
import app.ui.callbacks.LivePhotoProgressListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlin.jvm.internal.Ref
import app.logging.RenderRegistry
import app.device.MediaImageUtils

/**
 * saveImage 协程 body：加载源 bitmap，为每个过滤器应用效果并保存到相册；存在内嵌视频时导出 Live Photo，成功后设置 editorUri。
 */
internal class SaveImageCoroutine(
    private val viewModel: FilterPreviewViewModel,
    private val context: android.content.Context,
) {
    /**
     * The passed scope is used only to check isActive before each filter, so cancellation stops
     * further exports.
     */
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        val viewModel = viewModel
        val context = context
        val coroutineScope = coroutineScope
        // While this stays false, the timestamp argument to buildExportFileName is null and the
        // flag only shows up in logs.
        val exportAllFiltersForTest = false
        try {
            val uri = viewModel.selectedUri.value
            // With no URI, editorUri is cleared and noImageSelected is shown; the outer finally
            // still resets the saving flag.
            if (uri == null) {
                RenderRegistry.helper.warn(
                    "selectedUri is null"
                )
                viewModel.setEditorUri(null)
                viewModel.statusMessage.value = context.getString(R.string.noImageSelected)
                return
            }

            // Only the current filter is exported. coerceAtLeast(1) keeps the progress divisions
            // below from dividing by zero; here totalFilters is 1.
            val filtersToExport = listOf(viewModel.currentFilterName())
            val totalFilters = filtersToExport.size.coerceAtLeast(1)
            RenderRegistry.helper.debug(
                "Starting to save image for URI: $uri, exportAllFiltersForTest=$exportAllFiltersForTest, totalFilters=$totalFilters"
            )
            viewModel.setProgress(0.02f)

            var sourceBitmap: android.graphics.Bitmap? = null
            // This prepared export image is preferred; the two checks that follow fall back only
            // while sourceBitmap is still null.
            val preparedExport = FilterPreviewViewModel.awaitPreparedExportImagePath(viewModel, context)
            viewModel.setProgress(0.1f)

            if (preparedExport != null) {
                RenderRegistry.helper.debug(
                    "Loading editor export image from prepared path: $preparedExport"
                )
                sourceBitmap = FilterPreviewViewModel.loadBitmapFromFile(preparedExport, null)
            }
            if (sourceBitmap == null) {
                viewModel.exportSourcePath?.let { fallbackPath ->
                    RenderRegistry.helper.warn(
                        "Falling back to source image for export because prepared export path is missing."
                    )
                    sourceBitmap = FilterPreviewViewModel.loadBitmapFromFile(fallbackPath, null)
                }
            }
            if (sourceBitmap == null) {
                sourceBitmap = FilterPreviewViewModel.loadBitmapFromUri(viewModel, context, uri)
            }

            // All three sources failed, so loadImageFailed is shown; unlike the null-URI case,
            // editorUri is not cleared here.
            if (sourceBitmap == null) {
                RenderRegistry.helper.error(
                    "Failed to load bitmap from URI: $uri"
                )
                viewModel.statusMessage.value = context.getString(R.string.loadImageFailed)
                return
            }

            // 内嵌视频路径，非空时导出 Live Photo
            val embeddedVideo = FilterPreviewViewModel.getEmbeddedVideoPathIfValid(viewModel)
            // These boxed counters are updated from inside the forEachIndexed lambda and read
            // after the loop to choose the final message.
            val successCount = Ref.IntRef().apply { element = 0 }
            val failureCount = Ref.IntRef().apply { element = 0 }

            // The inner finally recycles sourceBitmap once after the loop, including when
            // cancellation returns early.
            try {
                // 为每个过滤器应用效果并保存
                filtersToExport.forEachIndexed { index, filterName ->
                    if (!coroutineScope.isActive) {
                        // This non-local return leaves invoke entirely. It skips setProgress(1f)
                        // and the status message, while both finally blocks still run.
                        return@invoke
                    }

                    // Each filter gets a 0.8 slice starting at 0.1; for index 0 of 1 this sets
                    // 0.1.
                    viewModel.setProgress(0.1f + (index.toFloat() / totalFilters.toFloat()) * 0.8f)
                    // 当前选中过滤器用用户调整后的 filterIntensity，其它用 FilterRegistry 默认
                    val intensity = if (filterName == viewModel.currentFilterName()) {
                        viewModel.filterIntensity.value
                    } else {
                        FilterRegistry.getIntensity(filterName)
                    }

                    // A per-index timestamp is passed only in test mode, keeping names distinct
                    // when several filters are exported.
                    val ts = if (exportAllFiltersForTest) index else null
                    val exportName = FilterPreviewViewModel.buildExportFileName(
                        viewModel,
                        filterName,
                        "jpg",
                        ts
                    )
                    var filteredBitmap: android.graphics.Bitmap? = null
                    var watermarkedBitmap: android.graphics.Bitmap? = null
                    try {
                        // 带内嵌视频时走 Live Photo 导出路径
                        // 进度基于已完成的过滤器数（0.1 ~ 0.9）
                        if (embeddedVideo != null) {
                            // This is the same start value as the per-filter progress (0.1 for
                            // index 0 of 1), handed to the listener along with totalFilters.
                            val progressAtThisFilter = 0.1f + (index.toFloat() / totalFilters.toFloat()) * 0.8f
                            val callback = LivePhotoProgressListener(
                                progressAtThisFilter,
                                totalFilters,
                                viewModel,
                                filterName
                            )
                            val folderUri = FilterPreviewViewModel.exportLivePhotoWithFilter(
                                viewModel, context, sourceBitmap, embeddedVideo, filterName, intensity, exportName,
                                callback
                            )
                            // An empty folder string counts as failure; otherwise the result,
                            // converted with toMediaUri, becomes the editor URI.
                            if (folderUri.isNotEmpty()) {
                                successCount.element = successCount.element + 1
                                viewModel.setEditorUri(toMediaUri(folderUri))
                                RenderRegistry.helper.debug(
                                    "Live Photo saved successfully for filter=$filterName to: $folderUri"
                                )
                            } else {
                                failureCount.element = failureCount.element + 1
                                RenderRegistry.helper.error(
                                    "Failed to save Live Photo for filter=$filterName"
                                )
                            }
                            // Live Photo 分支不执行下面的进度更新
                            return@forEachIndexed
                        } else {
                            filteredBitmap = FilterPreviewViewModel.applyFilter(
                                context,
                                sourceBitmap,
                                filterName,
                                intensity
                            )
                            // 应用水印
                            val sourcePath = viewModel.exportSourcePath ?: viewModel.imagePath()
                            // The watermark uses the export source path when set, else
                            // imagePath(), and may return the filtered bitmap itself.
                            watermarkedBitmap = WatermarkHelper.applyPhotoWatermark(
                                context,
                                filteredBitmap,
                                sourcePath
                            )
                            // As in the Live Photo branch, an empty gallery path is counted as a
                            // failure rather than thrown.
                            val galleryPath = MediaImageUtils.saveJpegToGallery(context, watermarkedBitmap, exportName)
                            if (galleryPath.isNotEmpty()) {
                                successCount.element = successCount.element + 1
                                viewModel.setEditorUri(toMediaUri(galleryPath))
                                RenderRegistry.helper.debug(
                                    "Image saved successfully for filter=$filterName to: $galleryPath"
                                )
                            } else {
                                failureCount.element = failureCount.element + 1
                                RenderRegistry.helper.error(
                                    "Failed to save image for filter=$filterName"
                                )
                            }
                        }
                    } catch (e: Exception) {
                        // A failing filter is counted and logged, and the loop moves on to the
                        // next filter.
                        failureCount.element = failureCount.element + 1
                        RenderRegistry.helper.error(
                            "Error exporting image for filter=$filterName: ${e.message}"
                        )
                    } finally {
                        try {
                            // The identity check prevents recycling the same bitmap twice when the
                            // watermark step returned its input; recycle errors are only logged.
                            if (watermarkedBitmap != null && watermarkedBitmap !== filteredBitmap && !watermarkedBitmap.isRecycled) {
                                watermarkedBitmap.recycle()
                            }
                            if (filteredBitmap != null && !filteredBitmap.isRecycled) filteredBitmap.recycle()
                        } catch (e: Exception) {
                            RenderRegistry.helper.error(
                                "Error recycling bitmaps for filter=$filterName: ${e.message}"
                            )
                        }
                    }
                    // The Live Photo branch returns from the lambda before this line, so only the
                    // JPEG and exception paths advance here; for index 0 of 1 it sets 0.9.
                    viewModel.setProgress(0.1f + ((index + 1).toFloat() / totalFilters.toFloat()) * 0.8f)
                }
            } finally {
                // 清理
                if (!sourceBitmap.isRecycled) sourceBitmap.recycle()
            }

            viewModel.setProgress(1f)
            // Zero successes clears editorUri and shows saveFailed. Otherwise saveSuccess is
            // shown, and finishAfterMessage asks for finishing after the message, keeping the last
            // saved URI.
            if (successCount.element <= 0) {
                viewModel.setEditorUri(null)
                viewModel.statusMessage.value = context.getString(R.string.saveFailed)
            } else {
                viewModel.statusMessage.value = context.getString(R.string.saveSuccess)
                viewModel.finishAfterMessage = true
            }
            RenderRegistry.helper.info(
                "Image export finished: success=${successCount.element}, failed=${failureCount.element}, exportAllFiltersForTest=$exportAllFiltersForTest"
            )

        } catch (e: Exception) {
            // 记录错误并打印堆栈
            RenderRegistry.helper.error(
                "Error saving image: ${e.message}"
            )
            // This catches failures outside the per-filter handler, such as loading errors, and
            // also resets editorUri and shows saveFailed.
            e.printStackTrace()
            viewModel.setEditorUri(null)
            viewModel.statusMessage.value = context.getString(R.string.saveFailed)
        } finally {
            // Runs on every exit, including the early returns, so the saving state never stays
            // set.
            viewModel.setSaving(false)
        }
    }
}
