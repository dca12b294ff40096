/*
 * Because reversed() returns the shared opposite instance instead of wrapping this one, reversing
 * twice always gives back a canonical singleton.
 */
package comparison

// Order 0 compares in natural order, any other value in reverse order
class ComparableOrder(@JvmField val order: Int) : Comparator<Comparable<Any?>> {
    /**
     * For example, ComparableOrder(5).reversed() returns NATURAL_ORDER, since any nonzero order
     * counts as reverse.
     */
    override fun reversed(): Comparator<Comparable<Any?>> = when (order) {
        0 -> REVERSE_ORDER
        else -> NATURAL_ORDER
    }

    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int = when (order) {
        0 -> a.compareTo(b)
        else -> b.compareTo(a)
    }

    companion object {
        @JvmField
        val NATURAL_ORDER = ComparableOrder(0)

        @JvmField
        val REVERSE_ORDER = ComparableOrder(1)
    }
}
