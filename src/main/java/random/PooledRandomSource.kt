/*
 * Returns the result of the holder's get() cast to Random, and throws ClassCastException if that
 * value is not a Random.
 */
package random

import support.IndexedHolder
import java.util.Random

class PooledRandomSource : RandomSource() {
    private val randomPool = IndexedHolder(4)
    override fun getRandom(): Random {
        return randomPool.get() as Random
    }
}
