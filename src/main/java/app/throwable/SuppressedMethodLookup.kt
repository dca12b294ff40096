/*
 * Finds Throwable's public addSuppressed(Throwable) by reflection once, when the object is first
 * used, and exposes it as a static field that is null if no such method exists.
 */
package app.throwable

import java.lang.reflect.Method

internal object SuppressedMethodLookup {
    @JvmField
    val addSuppressedMethod: Method?

    init {
        val methods = Throwable::class.java.methods
        addSuppressedMethod = methods.firstOrNull { method ->
            method.name == "addSuppressed" &&
                method.parameterTypes.singleOrNull() == Throwable::class.java
        }
        // The result of this lookup is not kept.
        methods.firstOrNull { method ->
            method.name == "getSuppressed"
        }
    }
}
