/*
 * Base for activities without view binding. It applies the app locale to the context and passes
 * the overridable bar colors to SystemBarsHelper, with a flag that is true only for
 * PhotoEditorActivity. It then registers account event callbacks. Both colors come from
 * ThemeColors, converted to ARGB ints.
 */
package com.melravel.reefcolor.base

import account.AccountEvents
import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import app.device.MediaImageUtils
import app.device.SystemBarsHelper
import app.insets.ActivityCallback
import com.melravel.reefcolor.ui.reef.PhotoEditorActivity
import com.melravel.reefcolor.ui.ThemeColors

open class BaseComponentActivity : ComponentActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(MediaImageUtils.wrapWithAppLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBarsHelper.applySystemBars(
            this,
            statusBarColor,
            navigationBarColor,
            this is PhotoEditorActivity
        )
        AccountEvents.observe(this, ActivityCallback(this, 0), ActivityCallback(this, 1))
    }

    /**
     * Empty by default, so subclasses override only what they need.
     */
    open fun onBeforeSetup() {
    }

    open fun onAfterSetup() {

    }

    protected open val statusBarColor: Int
        get() = Color(ThemeColors.statusBarColor.toULong()).toArgb()

    protected open val navigationBarColor: Int
        get() = Color(ThemeColors.navigationBarColor.toULong()).toArgb()

}
