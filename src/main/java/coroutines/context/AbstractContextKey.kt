/*
 * Key for an element subtype that can also be found through its base key. The safeCast function
 * narrows a generic element to E, or gives null when the element is not of that type.
 */
package coroutines.context

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element as ContextElement

abstract class AbstractContextKey<B : ContextElement, E : B>(
    baseKey: CoroutineContext.Key<B>,
    private val safeCast: (ContextElement) -> ContextElement?
) : CoroutineContext.Key<E> {
    /**
     * Nested keys collapse to one root, so isSubKey accepts the outermost base key at any depth of
     * nesting.
     */
    private val topmostKey: CoroutineContext.Key<*> = when (baseKey) {
        is AbstractContextKey<*, *> -> baseKey.topmostKey
        else -> baseKey
    }

    internal fun isSubKey(key: CoroutineContext.Key<*>): Boolean = key === this || topmostKey === key

    @Suppress("UNCHECKED_CAST")
    internal fun tryCast(element: ContextElement): E? = safeCast(element) as E?
}
