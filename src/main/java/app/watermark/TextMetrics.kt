package app.watermark

/**
 * Font sizes and row gap of a built-in watermark layout, in design units.
 */
class TextMetrics(
    val titleSize: Float,
    val parameterSize: Float,
    val gap: Float,
    val brandSize: Float,
)
