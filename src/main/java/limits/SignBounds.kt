/*
 * Names the smallest and largest Long values as two constants.
 */
package limits

object SignBounds {
    const val NEGATIVE = Long.MIN_VALUE
    const val POSITIVE = Long.MAX_VALUE
}
