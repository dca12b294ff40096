/*
 * Starts a Bluetooth scan for the device list in one of two modes. Mode 0 is the automatic
 * cold-start scan: it leaves manual mode, marks the search box active and keeps its coroutine in
 * scanJob. Any other mode is a manual search: it sets manualMode, shows the found-device popup
 * with a fixed entry and keeps the coroutine in reconnectJob, which DeviceFoundDismissAction
 * cancels.
 */
package com.melravel.reefcolor.ui

import androidx.lifecycle.lifecycleScope
import com.melravel.reefcolor.R
import com.melravel.reefcolor.model.entity.DeviceInfo
import kotlinx.coroutines.launch

class DeviceScanAction(
    private val fragment: DeviceListFragment,
    private val mode: Int,
) : () -> Unit {

    override fun invoke() {
        when (mode) {
            0 -> {
                // Observers are attached only while the model reports it is not yet initialised.
                if (!fragment.deviceModel.isInit) {
                    fragment.observeViewModel()
                }
                fragment.manualMode = false
                fragment.updateSearchBoxStatus(true)
                fragment.deviceModel.startBluetoothScan()
                fragment.scanJob = fragment.lifecycleScope.launch { fragment.startColdStartAutoScan() }
            }
            else -> {
                if (!fragment.deviceModel.isInit) {
                    fragment.observeViewModel()
                }
                fragment.manualMode = true
                fragment.deviceModel.startBluetoothScan()
                //固定的设备信息
                fragment.showDeviceFoundPop(
                    DeviceInfo(
                        "", R.string.init_search_device_name, 0, 2131755159, address = ""
                    ), 0
                )
                fragment.reconnectJob = fragment.lifecycleScope.launch { fragment.startManualSearch() }
            }
        }
    }
}
