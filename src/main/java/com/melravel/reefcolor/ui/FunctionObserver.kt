/*
 * Adapts a one-argument function into a LiveData Observer. Its equals and hashCode come from the
 * wrapped function, so two wrappers around the same function compare equal and hash alike. Every
 * member branches on type, but both type aliases name the same function type, so all three
 * branches behave the same.
 */
package com.melravel.reefcolor.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private typealias ObservedValueHandler = (Any?) -> Any?
private typealias ObservedValueAction = (Any?) -> Any?

class FunctionObserver(
    private val callback: (Any?) -> Any?,
    private val type: Int
) : Observer<Any?>, FunctionAdapter {
    override fun equals(other: Any?): Boolean {
        return when (type) {
            // Equality also requires the other object to be a FunctionAdapter, so a plain Observer
            // is never equal to this one, even when it wraps the same logic.
            0 -> other is Observer<*> && other is FunctionAdapter &&
                (callback as ObservedValueHandler) == other.getFunctionDelegate()
            1 -> other is Observer<*> && other is FunctionAdapter &&
                (callback as ObservedValueAction) == other.getFunctionDelegate()
            else -> other is Observer<*> && other is FunctionAdapter &&
                callback == other.getFunctionDelegate()
        }
    }

    override fun getFunctionDelegate(): Function<*> {
        return when (type) {
            0 -> callback as ObservedValueHandler
            1 -> callback as ObservedValueAction
            else -> callback
        }
    }

    override fun hashCode(): Int {
        return when (type) {
            0 -> (callback as ObservedValueHandler).hashCode()
            1 -> (callback as ObservedValueAction).hashCode()
            else -> callback.hashCode()
        }
    }

    override fun onChanged(value: Any?) {
        when (type) {
            // The callback's return value is dropped, because Observer.onChanged returns nothing.
            0 -> (callback as ObservedValueHandler).invoke(value)
            1 -> (callback as ObservedValueAction).invoke(value)
            else -> callback.invoke(value)
        }
    }
}
