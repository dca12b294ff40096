package coroutines.context

import common.CollectionUtils

abstract class AbstractContextElement(override val key: ContextElement.Key<*>) : ContextElement {
    @Suppress("UNCHECKED_CAST")
    override fun <R> fold(initial: R, operation: (R, ContextElement) -> R): R {
        return CollectionUtils.foldElement(this, initial, operation) as R
    }

    @Suppress("UNCHECKED_CAST")
    override fun <E : ContextElement> get(key: ContextElement.Key<E>): E? {
        return CollectionUtils.getElement(this, key) as E?
    }

    override fun minusKey(key: ContextElement.Key<*>): CoroutineContext {
        return CollectionUtils.minusElementKey(this, key)
    }

    override fun plus(context: CoroutineContext): CoroutineContext {
        // The given context comes first and this element is added on top of it.
        return CollectionUtils.plusContext(context, this)
    }
}
