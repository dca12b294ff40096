/*
 * Keeps one value per thread, chosen by a fixed index: index 4 gives each thread its own Random,
 * and any other index starts null.
 */
package support

import java.util.Random

class IndexedHolder(private val index: Int) : ThreadLocal<Any>() {
    override fun initialValue(): Any? = when (index) {
        4 -> Random()
        else -> null
    }
}
