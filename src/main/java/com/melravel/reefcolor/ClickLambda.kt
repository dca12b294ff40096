/*
 * Turns a one-argument callback into one of two actions picked by kind, casting the held target to
 * the type that action needs.
 */
package com.melravel.reefcolor

class ClickLambda(val target: Any?, val kind: Int) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        val target = target
        when (kind) {
            0 -> {
                // For kind 0, p1 must be a non-null Boolean, or the cast throws.
                val value = p1 as Boolean
                (target as MainActivityDispatcher).invoke(value, value)
                return Unit
            }
            else -> {
                (target as WebViewActivity).finish()
                return Unit
            }
        }
    }
}
