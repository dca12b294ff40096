/*
 * Pairs a width and a height Dimension; ORIGINAL holds OriginalDimension on both axes.
 */
package app.sizing

data class Size2(
    val width: Dimension,
    val height: Dimension,
) {
    override fun toString() = "Size(width=$width, height=$height)"

    companion object {
        @JvmField
        val ORIGINAL = Size2(width = OriginalDimension, height = OriginalDimension)
    }
}
