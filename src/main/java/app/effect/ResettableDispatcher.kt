package app.effect

import kotlinx.coroutines.CoroutineDispatcher

/** A dispatcher whose [state] is reset to 0 when a context switches away from it. */
abstract class ResettableDispatcher : CoroutineDispatcher() {
    @JvmField
    var state: Int = 0
}
