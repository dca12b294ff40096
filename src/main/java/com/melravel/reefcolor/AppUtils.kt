/*
 * Gives static access to the application context and the device connection helper, and stores in
 * App.isReady whether the main activity is in the foreground, which RemoteKeyHandler reads to
 * route remote keys.
 */
package com.melravel.reefcolor

import android.content.Context
import com.melravel.reefcolor.utils.GlobalDeviceConnectionManager as DeviceHelper
import app.logging.RenderRegistry

object AppUtils {
    @JvmStatic
    fun getAppContext(): Context = App.appContext

    fun getHelper(context: Context = getAppContext()): DeviceHelper = DeviceHelper.getInstance(context)

    fun setForeground(isForeground: Boolean) {
        App.isReady = isForeground
        RenderRegistry.logger.d("MainActivity foreground state: $isForeground (Activity lifecycle)")
    }
}
