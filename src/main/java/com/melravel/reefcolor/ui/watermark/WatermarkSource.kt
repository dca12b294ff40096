package com.melravel.reefcolor.ui.watermark

/**
 * Where the selected watermark comes from: a style drawn from the local settings, or a limited
 * style from the server list. Stored by name.
 */
enum class WatermarkSource {
    LOCAL,
    LIMIT,
}
