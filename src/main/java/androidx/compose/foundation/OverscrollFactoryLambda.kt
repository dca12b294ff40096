/*
 * Wraps defaultOverscrollFactory in a function object for a composition-local accessor scope; the
 * companion keeps one shared instance in INSTANCE for reuse.
 */
package androidx.compose.foundation

import androidx.compose.runtime.CompositionLocalAccessorScope

internal class OverscrollFactoryLambda : (CompositionLocalAccessorScope) -> OverscrollFactory {

    override fun invoke(compositionLocalAccessorScope: CompositionLocalAccessorScope): OverscrollFactory {
        return defaultOverscrollFactory(compositionLocalAccessorScope)
    }

    companion object {
        @JvmField
        val INSTANCE = OverscrollFactoryLambda()
    }
}
