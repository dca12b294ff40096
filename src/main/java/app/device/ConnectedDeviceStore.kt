package app.device

import app.callbacks2.DeviceItem

/** A connected device with the order in which it was first recorded. */
data class OrderedDevice(val device: DeviceItem, val order: Int)

/**
 * Devices recorded on connect, keyed by address. The most recently recorded one is the selected
 * device.
 */
class ConnectedDeviceStore {
    val devices = LinkedHashMap<String, OrderedDevice>()
    var lastOrder = 0
    var selectedDevice: OrderedDevice? = null

    fun refreshSelectedDevice() {
        selectedDevice = devices.values.maxByOrNull { it.order }
    }

    /** Stores each device as "address,order,name" lines under "connected_devices". */
    fun save() {
        refreshSelectedDevice()
        MmkvHolder.mmkvStore.encode(
            "connected_devices",
            devices.entries.joinToString("\n") { "${it.key},${it.value.order},${it.value.device.name}" }
        )
    }
}
