/*
 * Runs when the device-found popup is dismissed. In manual mode, reasons 0 and 3 end the manual
 * search and clear the search box. The connect list is refreshed for every reason.
 */
package com.melravel.reefcolor.ui

import app.logging.RenderRegistry

class DeviceFoundDismissAction(
    private val fragment: DeviceListFragment,
    private val dismissReason: Int,
) : () -> Unit {

    override fun invoke() {
        RenderRegistry.logAction("DeviceFoundPop dismiss")
        if (fragment.manualMode) {
            if (dismissReason == 0 || dismissReason == 3) {
                fragment.reconnectJob?.cancel()
                fragment.deviceModel.stopBluetoothScan()
                fragment.manualMode = false
                fragment.updateSearchBoxStatus(false)
            }
        }
        fragment.deviceModel.updateConnectList(fragment.requireContext())
    }
}
