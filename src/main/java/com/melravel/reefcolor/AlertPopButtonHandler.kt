/*
 * Click handler that runs the alert builder's primary callback for buttonType 0 and the secondary
 * one for any other value, passing the alert.
 */
package com.melravel.reefcolor

import android.view.View
import kotlin.Function1 as ValueCallback

internal class AlertPopButtonHandler(
    private val alertPop: AlertPop,
    private val buttonType: Int
) : ValueCallback<View, Any> {
    override fun invoke(dismissable: View): Any {
        when (buttonType) {
            // A null callback is skipped, so the click then does nothing.
            0 -> alertPop.builder.primaryKey?.invoke(alertPop)
            else -> alertPop.builder.secondaryKey?.invoke(alertPop)
        }
        return Unit
    }
}
