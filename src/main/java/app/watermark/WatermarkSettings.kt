/*
 * Immutable bundle of watermark options: frame style, a preset chosen by category and index,
 * layout, an Int color, pattern, custom text and extra parameters.
 */
package app.watermark

import com.melravel.reefcolor.ui.watermark.FrameStyle
import com.melravel.reefcolor.ui.watermark.LayoutType
import com.melravel.reefcolor.ui.watermark.ParameterType
import com.melravel.reefcolor.ui.watermark.PatternType

/**
 * Because parameters is a Set, each ParameterType appears at most once.
 */
data class WatermarkSettings(
    val enabled: Boolean,
    val frameStyle: FrameStyle,
    val framePresetCategoryIndex: Int,
    val framePresetIndex: Int,
    val framePresetThumbnailUrl: String?,
    val layoutType: LayoutType,
    val color: Int,
    val patternType: PatternType,
    val patternIconUrl: String?,
    val customText: String,
    val parameters: Set<ParameterType>,
)
