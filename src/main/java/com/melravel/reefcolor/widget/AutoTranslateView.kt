/*
 * Declares a FrameLayout with no behaviour of its own beyond the standard view constructors.
 */
package com.melravel.reefcolor.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AutoTranslateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
