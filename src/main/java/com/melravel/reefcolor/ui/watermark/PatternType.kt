package com.melravel.reefcolor.ui.watermark

/**
 * The pattern drawn beside the watermark texts: none, or the image at patternIconUrl.
 */
enum class PatternType {
    NONE,
    CUSTOM_IMAGE,
}
