package com.melravel.reefcolor.ui.watermark

/**
 * The lines a local watermark may show; the order is the order they are placed in.
 */
enum class ParameterType {
    PARAMETER,
    TIME,
    LOCATION,
    ALTITUDE,
}
