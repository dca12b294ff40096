package app.effect

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/**
 * CoroutineContext implementation that forwards all calls to a delegate context
 */
@OptIn(ExperimentalStdlibApi::class)
data class ForwardingCoroutineContext(
    private val delegate: CoroutineContext
) : CoroutineContext {

    override fun equals(other: Any?): Boolean = this === other || (other is ForwardingCoroutineContext && delegate == other.delegate)

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R = delegate.fold(initial, operation)

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? = delegate.get(key)

    /**
     * The result is wrapped again, so later plus or minusKey calls still run the dispatcher check.
     * Removing the dispatcher key leaves newDispatcher null, which counts as different and resets
     * state.
     */
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        val newContext = delegate.minusKey(key)
        // Reset the current dispatcher when the new context uses a different one
        val oldDispatcher = this[CoroutineDispatcher]
        val newDispatcher = newContext[CoroutineDispatcher]
        if (oldDispatcher is ResettableDispatcher && oldDispatcher != newDispatcher) {
            oldDispatcher.state = 0
        }
        return ForwardingCoroutineContext(newContext)
    }

    /**
     * Elements of context replace same-key elements of delegate, so only adding a different
     * dispatcher resets state. Adding the same dispatcher leaves it alone.
     */
    override fun plus(context: CoroutineContext): CoroutineContext {
        val newContext = delegate + context
        // Reset the current dispatcher when the new context uses a different one
        val oldDispatcher = this[CoroutineDispatcher]
        val newDispatcher = newContext[CoroutineDispatcher]
        if (oldDispatcher is ResettableDispatcher && oldDispatcher != newDispatcher) {
            oldDispatcher.state = 0
        }
        return ForwardingCoroutineContext(newContext)
    }
}
