/*
 * Declares an equality test on two nullable values and a hash function.
 */
package equivalence

interface KeyEquivalence {
    fun areEqual(a: Any?, b: Any?): Boolean
    fun hashOf(value: Any?): Int
}
