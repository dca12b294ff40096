package y3

import app.logging.Logger2

/**
 * The app's logger under the names some callers use: d_2.a, typed b_2 where Java reads it.
 */
class b_2 : Logger2()

object d_2 {
    @JvmField
    val a: b_2 = b_2()
}
