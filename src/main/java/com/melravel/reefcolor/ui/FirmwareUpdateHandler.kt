/*
 * Applies results passed in as an untyped value. Kind 0 applies a firmware info response to a
 * DeviceDetailActivity. Any other kind forwards a version string and the forceUpdate flag to
 * MainViewModel.handleVersionResult. For kind 0, the download URL is stored in
 * activity.deviceAddress (empty when absent) and the notice URL in activity.deviceName. A
 * non-empty URL makes the handler record the latest version for that device in MMKV and show the
 * upgrade view. A forced initData1 runs only when both the constructor flag and the server's
 * is_force are true.
 */
package com.melravel.reefcolor.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.melravel.reefcolor.databinding.DeviceDetailActivityBinding
import app.device.MmkvHolder
import kotlinx.coroutines.launch
import logging.Logger as MyLog

class FirmwareUpdateHandler(
    val handlerKind: Int,
    val host: Any,
    val forceUpdate: Boolean
): (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        val forceFlag = forceUpdate
        val target = host
        return when (handlerKind) {
            0 -> {
                val resp = value as com.melravel.reefcolor.model.response.BaseResp<com.melravel.reefcolor.model.entity.FirmwareInfo>
                val url = (resp.data?.url) ?: ""
                val feedbackUrl = resp.data?.notice_url
                val activity = target as DeviceDetailActivity

                activity.deviceAddress = url
                activity.deviceName = feedbackUrl

                val version = resp.data?.version
                // This is true only for a non-null, non-empty URL. Because deviceAddress was just
                // set from that same URL, the later isNotEmpty check always agrees with this flag.
                val hasVersion = resp.data?.url?.let { it.length > 0 } == true

                if (hasVersion) {
                    val address = activity.deviceInfo?.address
                    val deviceAddress = address?.takeIf { !it.isBlank() }
                    // A blank address or version skips the write, so a whitespace-only version
                    // never replaces a stored one.
                    val latest = version?.takeIf { !it.isBlank() }

                    if (deviceAddress != null && latest != null) {
                        // 按设备维度存储各自最后一次已知版本
                        val key = "firmware_seen_version_" + deviceAddress
                        val mmkv = MmkvHolder.mmkv
                        mmkv.putString(key, latest)
                        MyLog.d("FirmwareUpdateHintStore setSeenVersion $address $version")
                    } else {
                        MyLog.d("FirmwareUpdateHintStore setSeenVersion skipped: address=$address version=$version")
                    }
                }

                if (activity.deviceAddress.isNotEmpty()) {
                    val binding = activity.getViewBinding() as DeviceDetailActivityBinding
                    binding.tvUpgrade.visibility = View.VISIBLE
                    // 检查是否为强制升级固件
                    val dataForce = resp.data
                    val isForceUpdate = dataForce != null && dataForce.is_force
                    if (forceFlag && isForceUpdate) {
                        // initData1 runs in lifecycleScope, so this callback returns without
                        // waiting, and the work is cancelled with the activity.
                        activity.lifecycleScope.launch {
                            activity.initData1()
                        }
                    }
                }
                Unit
            }
            else -> {
                val version = value as String
                MainViewModel.handleVersionResult(target as MainViewModel, forceFlag, version)
            }
        }
    }
}
