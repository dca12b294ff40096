/*
 * Base for coroutine context elements whose key is supplied through the constructor. Each override
 * forwards to the default of CoroutineContext.Element, so the behaviour matches a plain element.
 */
package coroutines.context

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element as ContextElement

abstract class AbstractContextElement(override val key: CoroutineContext.Key<*>) : ContextElement {
    override fun <R> fold(initial: R, operation: (R, ContextElement) -> R): R {
        return super.fold(initial, operation)
    }

    /**
     * The Element default returns this element only when key equals its own key, else null;
     * sub-keys are not consulted here.
     */
    override fun <E : ContextElement> get(key: CoroutineContext.Key<E>): E? {
        return super.get(key)
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        return super.minusKey(key)
    }

    override fun plus(context: CoroutineContext): CoroutineContext {
        return super.plus(context)
    }
}
