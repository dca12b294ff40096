/*
 * Routes the fragment's device-list events through a single callback class, where the kind given
 * at construction picks the branch that invoke runs. Kind 1 reacts to a found device by stopping
 * whichever scan or reconnect is active, then shows the found-device popup. Kinds 2 and 3 act on a
 * popup: 2 asks the system to enable Bluetooth and 3 collapses the search box, and both then
 * dismiss the popup. Kind 4 fills an AlertPopBuilder and wires new kind 2 and kind 3 callbacks
 * into it. Kinds 5, 6 and every other value update the fragment's deviceAdapter state from
 * connection addresses, firmware statuses or the paired-device list.
 */
package com.melravel.reefcolor.ui

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.view.View
import com.lxj.xpopup.core.BasePopupView
import com.melravel.reefcolor.DeviceProfile as AlertPopBuilder
import com.melravel.reefcolor.R
import com.melravel.reefcolor.model.entity.DeviceInfo
import app.logging.RenderRegistry

/**
 * invoke casts p1 to the type its kind expects, so callers must pass that type. Only kinds 1, 5
 * and 6 accept null.
 */
class DeviceListCallback(private val fragment: DeviceListFragment, private val kind: Int) : (Any?) -> Unit {

    /**
     * The generic casts below cannot check element types at runtime, so a wrongly typed collection
     * fails later, when its elements are used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) {
        when (kind) {
            1 -> {
                val device = p1 as DeviceInfo?
                if (device != null) {
                    // In cold start the scan job is cancelled, scanning stops and the search box
                    // and scan state are reset. In manual mode the reconnect job is cancelled
                    // instead and manualMode is cleared, so later finds take the plain branch.
                    // Every path shows the popup with popType 2.
                    if (fragment._coldStartActive) {
                        fragment.scanJob?.cancel()
                        fragment.deviceModel.stopBluetoothScan()
                        fragment.updateSearchBoxStatus(false)
                        fragment.resetScanState("\u81ea\u52a8\u626b\u63cf\u53d1\u73b0\u8bbe\u5907")
                        fragment.showDeviceFoundPop(device, popType = 2)
                    } else {
                        if (fragment.manualMode) {
                            fragment.reconnectJob?.cancel()
                            fragment.deviceModel.stopBluetoothScan()
                            fragment.manualMode = false
                            fragment.showDeviceFoundPop(device, popType = 2)
                        } else {
                            fragment.showDeviceFoundPop(device, popType = 2)
                        }
                    }
                }
            }
            2 -> {
                val popupView = p1 as BasePopupView
                // Ask the system to turn Bluetooth on
                val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                // The result returns to the fragment under request code 2, and the popup is
                // dismissed once the request has been launched.
                fragment.startActivityForResult(intent, 2)
                popupView.dismiss()
            }
            3 -> {
                val popupView = p1 as BasePopupView
                fragment.updateSearchBoxStatus(false)
                popupView.dismiss()
            }
            4 -> {
                val defaultOptions = p1 as AlertPopBuilder
                defaultOptions.name = fragment.getString(R.string.pair)
                defaultOptions.address = fragment.getString(R.string.reefwhite_title)
                defaultOptions.label = fragment.getString(R.string.got_it)
                defaultOptions.tag = fragment.getString(R.string.cancel)
                // These keys get new callbacks, so whatever invokes them runs the enable (2) or
                // close (3) branch of this class.
                defaultOptions.primaryKey = DeviceListCallback(fragment, 2)
                defaultOptions.secondaryKey = DeviceListCallback(fragment, 3)
            }
            5 -> {
                val connectedAddresses = p1 as Set<String>?
                RenderRegistry.logger.setTag("DeviceListFragment")
                RenderRegistry.logger.log("bluetoothConnectionStatus change $connectedAddresses")
                
                // A null set is treated as empty for the adapter and the sort, but the firmware
                // check below tests the original value.
                val safeAddresses = connectedAddresses ?: emptySet()
                
                // Sync the connected addresses to the adapter
                val adapter = fragment.deviceAdapter
                // Clearing before addAll drops addresses from the previous update.
                // notifyDataSetChanged then redraws every row.
                adapter.connectingAddresses.clear()
                adapter.connectingAddresses.addAll(safeAddresses)
                adapter.notifyDataSetChanged()

                val pairedDevices = fragment.deviceModel.pairedDevices.value
                // The list is re-sorted and resubmitted only when paired devices exist.
                if (!pairedDevices.isNullOrEmpty()) {
                    val comparator = DeviceAddressComparator(safeAddresses, 0)
                    val sortedList = pairedDevices.sortedWith(comparator)
                    fragment.deviceAdapter.submitList(sortedList)
                }
                
                if (!connectedAddresses.isNullOrEmpty()) {
                    fragment.deviceModel.checkFirmwareUpdatesForConnectedDevices(fragment.requireContext(), connectedAddresses)
                }
            }
            6 -> {
                // Firmware Statuses
                val statuses = p1 as Map<String, DeviceFirmwareStatus>?
                statuses?.let { statusMap ->
                    val addressFlags = fragment.deviceAdapter.addressFlags
                    // Clearing first removes flags for devices missing from the new map. For
                    // example, {A: update, B: none} leaves A=true and B=false. A null map is
                    // skipped and keeps the old flags.
                    addressFlags.clear()
                    
                    statusMap.forEach { (key, value) ->
                        addressFlags[key] = value.hasUpdate
                    }
                    fragment.deviceAdapter.notifyDataSetChanged()
                    
                    RenderRegistry.logger.setTag("DeviceListFragment")
                    RenderRegistry.logger.log("Firmware status updated: ${statusMap.size} devices")
                }
            }
            else -> {
                // This branch handles any kind outside 1 to 6 and needs a non-null list.
                // updateConnectList runs even when the list is empty.
                val dataList = p1 as List<DeviceInfo>
                RenderRegistry.logger.setTag("DeviceListFragment")
                RenderRegistry.logger.log("pairedDevices change")
                
                fragment.deviceModel.updateConnectList(fragment.requireContext())
                
                // An empty list swaps the empty view in but does not resubmit to the adapter, so
                // the hidden RecyclerView keeps its earlier items.
                if (dataList.isEmpty()) {
                    fragment.binding.noDeviceLl.visibility = View.VISIBLE
                    fragment.binding.recyclerView.visibility = View.GONE
                } else {
                    fragment.binding.noDeviceLl.visibility = View.GONE
                    fragment.binding.recyclerView.visibility = View.VISIBLE
                    
                    // Because of the elvis operator, the check below can only fail on an empty
                    // set, never on null.
                    val connectedAddresses = fragment.deviceModel.bluetoothConnectionStatus.value ?: emptySet()
                    val comparator = DeviceAddressComparator(connectedAddresses, 1)
                    val sortedList = dataList.sortedWith(comparator)
                    fragment.deviceAdapter.submitList(sortedList)

                    if (!connectedAddresses.isNullOrEmpty()) {
                         fragment.deviceModel.checkFirmwareUpdatesForConnectedDevices(fragment.requireContext(), connectedAddresses)
                    }
                }
            }
        }
    }
}
