/*
 * Window insets listener that passes the insets on unchanged and consumes none.
 */
package app.device

import android.view.View
import android.view.WindowInsets

class InsetsPassThroughListener : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsets) = insets
}
