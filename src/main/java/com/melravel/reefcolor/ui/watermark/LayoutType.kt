package com.melravel.reefcolor.ui.watermark

/**
 * How the watermark texts are arranged: stacked and centred, or side by side from the left.
 */
enum class LayoutType {
    VERTICAL,
    HORIZONTAL,
}
