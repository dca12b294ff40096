package geometry

/**
 * The four margins around the base image, in output pixels.
 */
class InsetRect(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
)
