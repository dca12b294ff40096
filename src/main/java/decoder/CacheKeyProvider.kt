/*
 * Declares one method, release(), taking no arguments and returning nothing.
 */
package decoder

interface CacheKeyProvider {
    fun release()
}
