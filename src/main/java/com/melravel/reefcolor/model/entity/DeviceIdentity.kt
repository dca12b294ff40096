/*
 * Keeps a Bluetooth device's name and address as a parcelable value and works out a display name
 * from them. identityName returns the stored name unless it equals the GPS remote name. In that
 * case it reads the advertising field saved in MMKV under a key from buildAdvertisingFieldKey. If
 * that saved value starts with the WS prefix, it returns the WS name instead.
 */
package com.melravel.reefcolor.model.entity

import android.bluetooth.BluetoothDevice
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import app.device.MmkvHolder

/**
 * 设备身份模型，包含蓝牙设备及其名称/地址。
 */
@Parcelize
data class DeviceIdentity(
    val bluetoothDevice: BluetoothDevice? = null,
    val deviceName: String? = null,
    val deviceAddress: String? = null
) : Parcelable {
    /**
     * Name and address are copied from the device once, when the object is built.
     */
    constructor(device: BluetoothDevice) : this(
        bluetoothDevice = device,
        deviceName = device.name,
        deviceAddress = device.address
    )

    constructor(deviceName: String?, deviceAddress: String?) : this(
        bluetoothDevice = null,
        deviceName = deviceName,
        deviceAddress = deviceAddress
    )

    /**
     * GPS 遥控器的 WS 版本通过已保存的厂商广播数据（以 0A 开头）区分。
     */
    val identityName: String
        get() {
            val resolvedName = deviceName.orEmpty()
            if (!resolvedName.equals(INSTA360_GPS_REMOTE, ignoreCase = true)) {
                return resolvedName
            }

            val normalizedAddress = deviceAddress.orEmpty()
            // A blank address skips the lookup, because the key would have no device to identify.
            val rawAdvertisingField = if (normalizedAddress.isBlank()) {
                null
            } else {
                MmkvHolder.mmkv
                    .decodeString(buildAdvertisingFieldKey(normalizedAddress, AD_TYPE_MANUFACTURER_SPECIFIC_DATA))
            }

            // Spaces are removed before the prefix check, so a stored "0A 12" matches. A missing
            // value becomes empty, and the plain name is kept.
            return if (normalizeHex(rawAdvertisingField).startsWith(WS_MANUFACTURER_DATA, ignoreCase = true)) {
                INSTA360_GPS_REMOTE_WS
            } else {
                resolvedName
            }
        }

    companion object {
        const val UNKNOWN_ADDRESS = "unknow"
        const val INSTA360_GPS_REMOTE = "Insta360 GPS Remote"
        const val INSTA360_GPS_REMOTE_WS = "Insta360 GPS Remote WS"
        const val AD_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF
        private const val ADVERTISING_FIELD_KEY_PREFIX = "device_advertising_field"
        private const val WS_MANUFACTURER_DATA = "0A"

        private fun normalizeHex(value: String?): String =
            value.orEmpty().replace(" ", "")

        private fun toAdTypeText(adType: Int): String =
            String.format("0x%02X", adType)

        /**
         * Joins the prefix, the address and the AD type as two-digit uppercase hex with
         * underscores, so adType 0xFF gives a key ending in _0xFF.
         */
        fun buildAdvertisingFieldKey(deviceAddress: String, adType: Int): String =
            "${ADVERTISING_FIELD_KEY_PREFIX}_${deviceAddress}_${toAdTypeText(adType)}"

        fun from(device: BluetoothDevice?): DeviceIdentity? {
            return device?.let { DeviceIdentity(it) }
        }

        /**
         * A null or blank address is replaced by UNKNOWN_ADDRESS, so the result always has a
         * non-blank address.
         */
        fun fromNameAddress(name: String?, address: String?): DeviceIdentity {
            return DeviceIdentity(
                deviceName = name,
                deviceAddress = address.takeIf { !it.isNullOrBlank() } ?: UNKNOWN_ADDRESS
            )
        }
    }
}
