package coroutines.context

abstract class AbstractContextKey<B : ContextElement, E : B>(
    baseKey: ContextElement.Key<B>,
    private val safeCast: (ContextElement) -> ContextElement?
) : ContextElement.Key<E> {
    /**
     * Follows a chain of keys down to its root, so isSubKey matches both this key and the root
     * base key.
     */
    private val topmostKey: ContextElement.Key<*> = when (baseKey) {
        is AbstractContextKey<*, *> -> baseKey.topmostKey
        else -> baseKey
    }

    internal fun isSubKey(key: ContextElement.Key<*>): Boolean = key === this || topmostKey === key

    @Suppress("UNCHECKED_CAST")
    internal fun tryCast(element: ContextElement): E? = safeCast(element) as E?
}
