/*
 * Adapts a one-argument function into a LiveData Observer that passes each value straight to that
 * function. Every branch of each when on kind does the same thing, so kind does not change
 * behavior. Equality and hashing go through the wrapped function, so two wrappers of one function
 * count as equal.
 */
package app.callbacks2

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Observer that forwards each value to [function]; equal to any other observer adapting the same function.
 */
class FunctionObserver(
    val function: (Any?) -> Any?,
    val kind: Int,
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(t: Any?) {
        when (kind) {
      5 -> function(t)
      4 -> function(t)
      3 -> function(t)
      2 -> function(t)
      1 -> function(t)
      0 -> function(t)
      else -> function(t)
    }
    }

    override fun getFunctionDelegate(): Function<*> = when (kind) {
        5 -> function
        4 -> function
        3 -> function
        2 -> function
        1 -> function
        0 -> function
        else -> function
    }

    /**
     * Equal to any object that is both an Observer and a FunctionAdapter whose delegate equals
     * function, so a fresh wrapper of the same function matches one that is already registered.
     */
    override fun equals(other: Any?): Boolean = when (kind) {
        5 -> other is Observer<*> && other is FunctionAdapter && function == (other as FunctionAdapter).getFunctionDelegate()
        4 -> other is Observer<*> && other is FunctionAdapter && function == (other as FunctionAdapter).getFunctionDelegate()
        3 -> other is Observer<*> && other is FunctionAdapter && function == (other as FunctionAdapter).getFunctionDelegate()
        2 -> other is Observer<*> && other is FunctionAdapter && function == (other as FunctionAdapter).getFunctionDelegate()
        1 -> other is Observer<*> && other is FunctionAdapter && function == (other as FunctionAdapter).getFunctionDelegate()
        0 -> other is Observer<*> && other is FunctionAdapter && function == (other as FunctionAdapter).getFunctionDelegate()
        else -> other is Observer<*> && other is FunctionAdapter && function == (other as FunctionAdapter).getFunctionDelegate()
    }

    /**
     * Hashes the function alone, which keeps hashCode consistent with equals so equal wrappers
     * land in the same hash bucket.
     */
    override fun hashCode(): Int = when (kind) {
        5 -> function.hashCode()
        4 -> function.hashCode()
        3 -> function.hashCode()
        2 -> function.hashCode()
        1 -> function.hashCode()
        0 -> function.hashCode()
        else -> function.hashCode()
    }
}
