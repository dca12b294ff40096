/*
 * Supplies the profile header item of a lazy list as a function that Compose calls with the
 * composer in p2 and the change flags in p3. It reads the current flag and name from two
 * MutableState objects, wraps the content callback in a remembered ClickActionLambda, and passes
 * all three to ProfileHeader through profileHeaderCall.
 */
package com.melravel.reefcolor.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Kind 0 renders the profile header; any other kind does nothing.
 */
// Compiled form of ProfileHeader, called below with an explicit composer.
private val profileHeaderCall: @Composable (Boolean, String, () -> Unit) -> Unit = { isLoggedIn, userName, onClick -> ProfileHeader(isLoggedIn, userName, onClick) }

/**
 * For kind 0, content must be a one-argument function, and boolState and textState must hold a
 * Boolean and a String; a wrong type fails at the casts inside invoke.
 */
@Suppress("UNCHECKED_CAST")
@OptIn(InternalComposeApi::class)
internal class ComposableItemLambda(
    private val content: Any?,
    private val boolState: Any?,
    private val kind: Int,
    private val textState: Any?,
) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            0 -> {
            val composer = p2 as Composer
            val changed = p3 as Int
            if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
                if (isTraceInProgress()) traceEventStart(801001196, changed, -1, "com.melravel.reefcolor.ui.MineScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MineActivity.kt:435)")
                // Reading value during composition makes this group recompose when either state
                // changes.
                val fl = (boolState as MutableState<*>).value as Boolean
                val nm = (textState as MutableState<*>).value as String
                val cb = content as (Any?) -> Any?
                val invalid = composer.changed(cb)
                // changed(cb) must come before rememberedValue because each reads the next slot. A
                // new action is made only on first composition or when cb changes.
                var action = composer.rememberedValue()
                if (invalid || action === Composer.Empty) {
                    val actionLambda = ClickActionLambda(cb, 0)
                    action = actionLambda
                    composer.updateRememberedValue(action)
                }
                (profileHeaderCall as ComposableLambda)(fl, nm, action as () -> Unit, composer, 0)
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
            }
        }
        return Unit
    }
}
