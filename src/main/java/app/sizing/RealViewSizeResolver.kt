/*
 * Resolves the size a view can draw into once its padding is taken off. It returns at once when
 * the layout params or the measured size give positive values, and otherwise suspends until a
 * pre-draw pass. The suspension is handed to a PreDrawContinuation. On cancellation that listener
 * is removed, using the view's current observer if the captured one has died.
 */
package app.sizing

import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.suspendCancellableCoroutine

class RealViewSizeResolver(
    val view: View,
) : SizeResolver {
    override suspend fun resolve(): Size2 {
        computeSize()?.let { return it }
        // Suspend until the preDraw callback.
        return suspendCancellableCoroutine { continuation ->
            val observer = view.viewTreeObserver
            val preDrawListener = PreDrawContinuation(this@RealViewSizeResolver, observer, continuation)
            observer.addOnPreDrawListener(preDrawListener)
            continuation.invokeOnCancellation {
                if (observer.isAlive) {
                    observer.removeOnPreDrawListener(preDrawListener)
                } else {
                    view.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
                }
            }

        }
    }

    fun computeSize(): Size2? {
        // Missing layout params count as MATCH_PARENT, which is negative and so falls through to
        // the measured width.
        val width = view.layoutParams?.width ?: ViewGroup.LayoutParams.MATCH_PARENT
        val paramsWidth = dimensionFor(width, view.width, view.paddingLeft + view.paddingRight)
        // Null means neither source gave a positive width, so resolve has to wait for a draw.
        paramsWidth ?: return null
        val height = view.layoutParams?.height ?: ViewGroup.LayoutParams.MATCH_PARENT
        val paramsHeight = dimensionFor(height, view.height, view.paddingTop + view.paddingBottom)
        paramsHeight ?: return null
        return Size2(paramsWidth, paramsHeight)
    }

    override fun equals(other: Any?) = other is RealViewSizeResolver && view == other.view
    /**
     * Only the view takes part in equality; the constant true matches the subtractPadding=true
     * shown by toString.
     */
    override fun hashCode() = 31 * view.hashCode() + true.hashCode()
    override fun toString() = "RealViewSizeResolver(view=$view, subtractPadding=true)"

    companion object {
        @JvmStatic
        fun dimensionFor(paramSize: Int, viewSize: Int, paddingBounds: Int): Dimension? {
            if (paramSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
                return OriginalDimension
            }
            var value = paramSize - paddingBounds
            return if (value > 0) {
                Pixels(value)
            } else {
                value = viewSize - paddingBounds
                if (value > 0) {
                    Pixels(value)
                } else {
                    null
                }
            }
        }
    }
}
