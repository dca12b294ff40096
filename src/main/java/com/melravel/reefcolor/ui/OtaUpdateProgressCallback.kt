/*
 * Finishes a successful update for a DeviceUpdatePop, waiting 8 s first for known devices. When
 * the sheet has a detail screen, it shows that screen's firmware version, hides the upgrade button
 * and opens WebViewActivity with deviceName as the URL if that value is not blank. It then shows
 * the success toast and closes the sheet.
 */
package com.melravel.reefcolor.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.melravel.reefcolor.R
import com.melravel.reefcolor.WebViewActivity
import kotlinx.coroutines.delay
import app.device.DeviceRegistry.isKnownDevice
import app.device.AppUtils.Companion.showInfoToastRes

class OtaUpdateProgressCallback(private val pop: DeviceUpdatePop) {
    suspend fun run() {
        if (isKnownDevice(pop.getDeviceIdentity())) {
            delay(8000L)
        }
        val holder = pop.detailActivity
        if (holder != null) {
            val activity = holder
            val tvFirmwareVersion: TextView = activity.getViewBinding().tvFirmwareVersion
            val version = activity.viewModel.firmwareInfo.value?.data?.version
            tvFirmwareVersion.text = "v." + version
            val tvUpgrade: View = activity.getViewBinding().tvUpgrade
            tvUpgrade.visibility = View.INVISIBLE
            val url = activity.deviceName
            if (!url.isNullOrBlank()) {
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("URL", url)
                intent.putExtra("KEY_TITLE", "")
                activity.startActivity(intent)
            }
        }
        val activity: Activity? = pop.detailActivity
        // The toast is posted to the UI thread. Without a detail screen the toast is skipped, but
        // the sheet still closes.
        activity?.runOnUiThread {
            showInfoToastRes(R.string.device_update_success)
        }
        pop.dismiss()
    }
}
