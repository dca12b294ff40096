package app.sizing

/**
 * One axis of a [Size2]: [Pixels] holds a measured size, [OriginalDimension] stands for the
 * source's own size on that axis.
 */
interface Dimension

object OriginalDimension : Dimension {
    override fun toString() = "Dimension.Original"
}
