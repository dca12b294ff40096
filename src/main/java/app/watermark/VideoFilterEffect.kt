package app.watermark

import com.melravel.reefcolor.model.watermark.WatermarkText

/**
 * The texts of a built-in watermark layout: the model and parameter lines, and the brand line
 * kept apart.
 */
class VideoFilterEffect(
    val texts: List<WatermarkText>,
    val secondaryText: WatermarkText,
)
