package com.melravel.reefcolor.ui.watermark

/**
 * The border drawn around the photo. [value] is the borderStyle number of a WatermarkParameter.
 */
enum class FrameStyle(val value: Int) {
    NONE(0),
    BOTTOM_BORDER(1),
    ALL_BORDER(2),
    ROUNDED_BORDER(3),
}
