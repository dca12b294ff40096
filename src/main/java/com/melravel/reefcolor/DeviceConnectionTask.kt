/*
 * Runnable that reacts to a Bluetooth device event on MainActivity, picking its work from the
 * integer action. Action 0 refreshes the device icon and connection state. Action 1 refreshes the
 * icon and starts a firmware update check. Action 2 handles a disconnect: it drops the device from
 * the connected store, resets the pair icon when needed, restarts scanning and schedules a status
 * refresh. Any other value re-checks the FS01 light settings popup. Apart from its three
 * constructor values the task keeps no state, and all reads and writes go through the activity.
 */
package com.melravel.reefcolor

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.melravel.reefcolor.model.entity.DeviceIdentity
import com.melravel.reefcolor.ui.components.LightSettingsPopup

import app.logging.RenderRegistry
import app.device.DeviceRegistry

/**
 * action chooses the branch in run; any value other than 0, 1 or 2, negatives included, goes to
 * the FS01 popup branch.
 */
class DeviceConnectionTask (private val activity: MainActivity,
    private val device: BluetoothDevice,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                // 连接成功：更新图标并显示连接状态
                activity.updateDeviceIcon(device)
                activity.refreshConnectionState()

                RenderRegistry.helper.debug("Updated device icon for current device: ${device.name}")
            }
            1 -> {
                activity.updateDeviceIcon(device)

                RenderRegistry.helper.debug("Device connected, updating icon and showing connection state: ${device.name}")
                // Both BLUETOOTH_SCAN and BLUETOOTH_CONNECT must be granted. If either is missing,
                // the firmware check is skipped and only a debug line is written.
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.BLUETOOTH_SCAN
                    ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    RenderRegistry.helper.debug("Bluetooth permissions not granted, skipping firmware update check on device connected")
                } else {
                    // When firmwareUpdateUseCase is null, run returns here without logging and
                    // without a firmware check.
                    val vm = activity.firmwareUpdateUseCase ?: return
                    RenderRegistry.helper.debug("Device connected: ${device.address}")
                    // The check is keyed by the device's address, not its name.
                    vm.checkFirmwareUpdate(device.address)
                }

            }
            2 -> {
                RenderRegistry.helper.debug("Device connection listener triggered 2")
                val address: String? = device.address
                val connectedDeviceStore = activity.connectedDeviceStore
                // A null or blank address skips both the removal and the selection refresh, but
                // the icon and scan steps below still run.
                if (address != null && !address.isBlank()) {
                    connectedDeviceStore.devices.remove(address)
                    connectedDeviceStore.refreshSelectedDevice()
                }

                // A null selection counts as a match, so when no device is selected every
                // disconnect resets the pair icon and shows the disconnected state.
                val selectedDevice = MainActivity.getSelectedDevice()

                // Check if the selected device matches the disconnected one
                if (selectedDevice == null || selectedDevice.address == device.address) {
                    MainActivity.updatePairIcon(4, activity, false)
                    activity.showConnectionState(false)
                    RenderRegistry.helper.debug("Device disconnected and matched current device, updating icon: ${device.name}")
                } else {
                    RenderRegistry.helper.debug("Device disconnected but not current device (current: ${selectedDevice.name}, disconnected: ${device.name}), skipping icon update")
                }
                // Scanning restarts on every disconnect, matched or not. refreshDeviceStatus is
                // posted to run 500 ms later on the main handler.
                activity.startDeviceScan()
                activity.mainHandler.postDelayed({ activity.refreshDeviceStatus() }, 500L)

            }
            else -> {
                // Refresh the FS01 light settings popup while it is showing
                if (DeviceRegistry.isFs01(DeviceIdentity(device))) {
                    if (activity.currentPopup is LightSettingsPopup) {
                        // currentPopup is read again for the cast after the type check, so it must
                        // not change between the two reads.
                        val popup = activity.currentPopup as LightSettingsPopup
                        if (popup.isShow) {
                            popup.checkDeviceConnection()
                        }
                    }
                }
            }
        }
    }
}
