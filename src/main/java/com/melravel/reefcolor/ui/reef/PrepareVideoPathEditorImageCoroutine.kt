/*
 * Builds the full export version of an editor image on a background dispatcher, passing null where
 * the preview call passes 1080. It stores the result in preparedExportImagePath only if the view
 * model still reports the same source and no export path has been published yet.
 */
package com.melravel.reefcolor.ui.reef

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import app.logging.RenderRegistry

internal class PrepareVideoPathEditorImageCoroutine(
    private val viewModel: FilterPreviewViewModel,
    private val context: Context,
    private val sourcePath: String?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val exportPath = FilterPreviewViewModel.prepareEditorImage(context, sourcePath, null, "editor_export")
        // Only publish the export image if the source has not changed meanwhile.
        if (viewModel.exportSourcePath == sourcePath && viewModel.preparedExportImagePath.value == null) {
            viewModel.preparedExportImagePath.value = exportPath
            RenderRegistry.helper.tag("EDITOR_IMAGE_TRACE")
            RenderRegistry.helper.debug("export-image ready source=$sourcePath export=$exportPath")
        }
    }
}
