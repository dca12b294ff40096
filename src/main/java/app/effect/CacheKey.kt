/*
 * Builds a map key whose value equality and hashing come from its equivalence, combined with that
 * equivalence itself and the candidate.
 */
package app.effect

import source.SourceCandidate
import equivalence.KeyEquivalence

class CacheKey(
    val value: Any?,
    val equivalence: KeyEquivalence,
    val candidate: SourceCandidate,
) {
    override fun equals(other: Any?): Boolean =
        this === other ||
            other is CacheKey &&
            equivalence == other.equivalence &&
            equivalence.areEqual(value, other.value) &&
            candidate == other.candidate

    /**
     * hashOf must agree with areEqual, or equal keys could hash differently.
     */
    override fun hashCode(): Int = 31 * (31 * equivalence.hashCode() +
        equivalence.hashOf(value)) +
        candidate.hashCode()
}
