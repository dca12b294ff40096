/*
 * Narrows the paired devices to those whose address is in connectedAddresses and passes them on
 * for a firmware update check.
 */
package com.melravel.reefcolor.ui

import android.content.Context
import app.logging.RenderRegistry

private const val TAG = "DeviceInfoModel"

internal fun DeviceInfoModel.checkPairedDevicesConnected(context: Context, connectedAddresses: Set<String>) {
    val pairedDevices = getPairedMelravelDevices()
    // Devices with a null address never count as connected.
    val connectedDevices = pairedDevices.filter { device ->
        device.address?.let { connectedAddresses.contains(it) } ?: false
    }
    
    RenderRegistry.logger.tag(TAG)
    RenderRegistry.logger.debug("check version pairedDevices ${pairedDevices.size} connectedDevices ${connectedDevices.size}")
    
    checkFirmwareUpdatesForConnectedDevices(context, connectedDevices)
}
