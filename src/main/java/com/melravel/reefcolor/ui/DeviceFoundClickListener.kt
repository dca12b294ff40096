/*
 * Routes clicks on the found-device popup by the listener's fixed type code. It keeps no state of
 * its own and reads and writes the popup's fields. The tap count behind the address toast lives in
 * pop.lastIndex and pop.lastTickTime, so every listener built for the same popup shares it.
 */
package com.melravel.reefcolor.ui

import android.os.SystemClock
import android.view.View
import com.melravel.reefcolor.R
import app.util.AppUtils
import com.melravel.reefcolor.model.entity.DeviceIdentity
import app.device.AppUtils as AppHelper
import app.device.DeviceRegistry as DeviceStore

/**
 * Click handling of DeviceFoundPop: help page, connect, close,
 * showing the address after three quick taps, and refresh.
 */
class DeviceFoundClickListener(
    private val pop: DeviceFoundPop,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val pop = pop
        when (type) {
            0 -> {
                val context = pop.context
                AppUtils.openWebView(
                    context,
                    "file:///android_asset/connect_device_help.html",
                    context.getString(R.string.problem_feedback)
                )
            }
            1 -> {
                val deviceInfo = pop.deviceInfo
                // The identity is built from the Bluetooth device object when there is one, and
                // from the name and address otherwise.
                val deviceIdentity = deviceInfo.bluetoothDevice?.let { DeviceIdentity(it) }
                    ?: DeviceIdentity.fromNameAddress(deviceInfo.name, deviceInfo.address)
                // A device that DeviceStore reports as remote opens its detail screen, with false
                // as the third argument. Any other device goes to the view model to connect. The
                // popup is dismissed in both cases.
                if (DeviceStore.isWsRemote(deviceIdentity)) {
                    val context = pop.context
                    DeviceDetailActivity.start(context, deviceInfo, false)
                } else {
                    pop.viewModel.connectToDevice(pop.context, pop.deviceInfo)
                }
                pop.dismiss()
            }
            2 -> pop.dismiss()
            3 -> {
                // Only popups whose own type is 2 count these taps; for any other popup type the
                // click does nothing.
                if (pop.type == 2) {
                    val currentTime = SystemClock.uptimeMillis()
                    // A gap longer than animationDelay restarts the count. With a delay of 500 ms,
                    // taps at 0, 300 and 600 ms reach 3 and show the toast. Taps at 0, 300 and 900
                    // ms leave the count at 1 after the third tap.
                    if (currentTime - pop.lastTickTime > pop.animationDelay) {
                        pop.lastIndex = 0
                    }
                    pop.lastTickTime = currentTime
                    pop.lastIndex++
                    if (pop.lastIndex >= 3) {
                        // The count is reset before the toast, so a fourth quick tap starts a new
                        // run of three. Nothing is shown when the address is null.
                        pop.lastIndex = 0
                        val profile = pop.deviceInfo
                        val address = profile.address
                        if (address != null) {
                            AppHelper.showToast(address, null, false)
                        }
                    }
                }
            }
            else -> pop.refreshState()
        }
    }
}
