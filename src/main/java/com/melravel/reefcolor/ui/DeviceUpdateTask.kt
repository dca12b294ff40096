/*
 * Runnable that applies one update event to a DeviceUpdatePop. Mode 0 shows value as the percent
 * text and as the progress bar position. Any other mode shows a failure toast and swaps the
 * download panel back to the version panel. It sets view properties, so Android requires it to run
 * on the UI thread.
 */
package com.melravel.reefcolor.ui

import android.view.View
import com.melravel.reefcolor.R
import app.device.DeviceRegistry as DeviceStore
import app.device.AppUtils as ToastHelper

class DeviceUpdateTask(
    val pop: DeviceUpdatePop,
    val value: Int,
    val mode: Int,
) : Runnable {
    override fun run() {
        val n = value
        val updatePop = pop
        when (mode) {
            0 -> {
                updatePop.viewBinding.tvDownloadStatus.text = updatePop.context.getString(R.string.device_updating)
                updatePop.viewBinding.tvUpdateProgress.text = "$n%"
                updatePop.viewBinding.progress.progress = n
            }
            else -> {
                // The not-enough-space text is chosen only when the device is remote and value is
                // exactly 269; value 269 on a non-remote device still shows the generic failure
                // text.
                ToastHelper.showInfoToastRes(
                    if (!DeviceStore.isRemote(updatePop.getDeviceIdentity()) || n != 269)
                        R.string.device_update_failed else R.string.ota_not_enough_space
                )
                // Showing clVersion and hiding clDownload takes the popup out of its downloading
                // state.
                val clVersion = updatePop.viewBinding.clVersion
                clVersion.visibility = View.VISIBLE
                val clDownload = updatePop.viewBinding.clDownload
                clDownload.visibility = View.GONE
            }
        }
    }
}
