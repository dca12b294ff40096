package com.melravel.reefcolor

import android.content.Context
import com.melravel.reefcolor.utils.DeviceHelper
import app.logging.RenderRegistry

object AppUtils {
    val context: Context
        get() = App.appContext

    @JvmStatic
    fun getAppContext(): Context = context

    /**
     * The helper is looked up again on every access.
     */
    val helper: DeviceHelper
        get() = DeviceHelper.getInstance(AppUtils.context)

    /**
     * App.isReady is what RemoteKeyHandler reads to decide whether keys go to the ViewModel.
     */
    fun setForeground(isForeground: Boolean) {
        App.isReady = isForeground
        RenderRegistry.logger.d("MainActivity foreground state: $isForeground (Activity lifecycle)")
    }
}
