package app.camera3

/**
 * Back-camera capabilities reported for analytics: 4K and 60 fps support plus the available lens
 * zoom ratios and lens type names.
 */
data class CameraCapabilities(
    val support4k: Boolean,
    val support60fps: Boolean,
    val availableLensRatios: List<Float>,
    val availableLensTypes: List<String>
)
