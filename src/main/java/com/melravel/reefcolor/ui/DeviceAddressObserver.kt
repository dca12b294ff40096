/*
 * Closes the shown device-found popup when the observed address set contains its device's address;
 * a hidden popup or an empty set leaves it open.
 */
package com.melravel.reefcolor.ui

import androidx.lifecycle.Observer

internal class DeviceAddressObserver(private val popup: DeviceFoundPop) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        val addresses = t as Set<String>
        val p = popup
        if (p.isShown) {
            if (addresses.isNotEmpty()) {
                for (addr in addresses) {
                    if (addr == p.deviceInfo.address) {
                        p.dismiss()
                        break
                    }
                }
            }
        }
    }
}
