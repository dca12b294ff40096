/*
 * Dispatches one target on kind. Kind 0 handles a connection status for the device popup, 1
 * returns a SoundPool dispose effect, 2 moves the sample pager, and 3 gives a chosen name to the
 * gallery presenter. The rest return a copy of the WatermarkSettings argument with one field set
 * from target.
 */
package com.melravel.reefcolor.ui

import android.media.SoundPool
import app.logging.RenderRegistry as AppLogger
import app.watermark.WatermarkSettings
import com.melravel.reefcolor.ui.watermark.FrameStyle
import com.melravel.reefcolor.ui.watermark.LayoutType

internal class SwitchActionLambda(private val target: Any?, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val i = p1 as Int?
                AppLogger.log("连接状态: $i")
                val p = target as DeviceFoundPop
                // Status 1 or -1 dismisses the popup, -2 shows its not-found state, and null or
                // any other value changes nothing.
                if (i != null && i == 1) {
                    p.dismiss()
                } else if (i != null && i == -1) {
                    p.dismiss()
                } else if (i != null && i == -2) {
                    p.showNotFound(true)
                }
                return Unit
            }
            1 -> return SoundPoolDisposeEffect(target as SoundPool)
            2 -> {
                val pos = p1 as Int
                (target as PageViewHolder).binding.vpSamples.setCurrentItem(pos)
                return Unit
            }
            3 -> {
                val name = p1 as String
                val p = target as InspirationGalleryPopupView
                // The presenter receives the name before the popup closes.
                p.presenter.invoke(name)
                p.dismiss()
                return Unit
            }
            5 -> {
                val it = p1 as WatermarkSettings
                return it.copy(parameters = target as Set<Nothing>)
            }
            6 -> {
                val it = p1 as WatermarkSettings
                return it.copy(customText = target as String)
            }
            7 -> {
                val it = p1 as WatermarkSettings
                return it.copy(frameStyle = target as FrameStyle)
            }
            else -> {
                val it = p1 as WatermarkSettings
                return it.copy(layoutType = target as LayoutType)
            }
        }
    }
}
