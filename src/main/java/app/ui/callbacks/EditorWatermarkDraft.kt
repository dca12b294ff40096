/*
 * Bundles one watermark settings load (photo or video flag, settings, optional parameter and
 * source) into an immutable value.
 */
package app.ui.callbacks

import app.watermark.WatermarkSettings
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.ui.watermark.WatermarkSource

data class EditorWatermarkDraft(
    val isPhoto: Boolean,
    val settings: WatermarkSettings,
    val parameter: WatermarkParameter?,
    val source: WatermarkSource?,
)
