/*
 * Runs one of several fixed actions chosen by the integer given at construction, so one Runnable
 * class can be posted for different callbacks: type 0 shows a toast built from a string resource,
 * types 1 to 3 do nothing, and any other value writes one log line.
 */
package app.camera

import app.device.AppUtils
import app.device.MediaImageUtils
import app.logging.RenderRegistry
import com.melravel.reefcolor.AppUtils as AppGlobals
import com.melravel.reefcolor.R

/**
 * 统一封装的Runnable类
 */
class ActionRunnable(private val type: Int) : Runnable {
    override fun run() {
        when(type) {
            0 -> {
                AppUtils.showToast(MediaImageUtils.wrapWithAppLocale(AppGlobals.getAppContext()).getString(R.string.preview_only_zip_anim_too), null, false)
            }
            1 -> {
                // DefaultSurfaceProcessor.executeSafely's default failure action: does nothing.
            }
            2 -> {
                // DualSurfaceProcessor.executeSafely's default failure action: does nothing.
            }
            3 -> {
                // 无操作
            }
            else -> {
                RenderRegistry.helper.log("Focus: Circle animation started")
            }
        }
    }
}
