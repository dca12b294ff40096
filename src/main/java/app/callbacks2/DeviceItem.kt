/*
 * Holds a device's name and an optional address for selection callbacks.
 */
package app.callbacks2

data class DeviceItem(val name: String, val address: String?)
