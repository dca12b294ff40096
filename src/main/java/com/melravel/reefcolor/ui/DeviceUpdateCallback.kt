/*
 * Adapts a DeviceUpdatePop to a one-argument callback whose branch picks the meaning: 0 passes
 * Float progress, 1 reports a Throwable and dismisses, any other value passes a Boolean to
 * connectDevice.
 */
package com.melravel.reefcolor.ui

import app.device.AppUtils
import com.melravel.reefcolor.R

class DeviceUpdateCallback(private val pop: DeviceUpdatePop, private val branch: Int) : (Any?) -> Unit {
    override fun invoke(o1: Any?) {
        val i = pop
        when (branch) {
            0 -> {

                // Unchecked cast; an argument of the wrong type for this branch throws
                // ClassCastException.
                i.updateProgress(o1 as Float)
                return Unit
            }
            1-> {
                val e = o1 as Throwable
                e.printStackTrace()
                AppUtils.showInfoToastRes(R.string.error_wifi_enable_failed)
                i.dismiss()
                return Unit
            }
            else -> {
                i.connectDevice(o1 as Boolean)
                return Unit
            }
        }
    }
}
