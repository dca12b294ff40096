/*
 * Builds the pieces of an analytics payload that describe connected accessories: filter
 * parameters, a per-device config and a device info list. buildDevicesInfo takes the connection
 * manager's pending devices and wraps each one in a DeviceIdentity. For each it calls
 * buildDeviceConfig with no target component, so every component that passes its device-type check
 * is filled in, and it adds the cached firmware version and the extractUuid prefix.
 * buildDeviceConfig reads per-address settings from MMKV and turns stored integer codes into event
 * names through resolveFunctionName. The only mutable state is uuidCache, which extractUuid locks
 * on each read and write.
 */
package com.melravel.reefcolor.utils.analytics

import android.bluetooth.BluetoothDevice
import android.content.Context
import app.device.DeviceRegistry
import app.device.MmkvHolder
import app.logging.RenderRegistry
import app.ui.callbacks.FilterRegistry
import com.melravel.reefcolor.model.analytics.DeviceConfig
import com.melravel.reefcolor.model.analytics.DeviceInfo
import com.melravel.reefcolor.model.entity.DeviceIdentity
import com.melravel.reefcolor.domain.manager.FirmwareVersionManager
import com.melravel.reefcolor.utils.FlashLightParams
import com.melravel.reefcolor.utils.GlobalDeviceConnectionManager

/** 负责构造设备信息和设备配置的结构体 */
object AnalyticsDataMapper {
    // Upper-cased first four hex digits of the MAC address, cached per address
    fun extractUuid(mac: String?): String? {
        // Null, empty or blank addresses return null before the cache is touched, so the cache
        // never holds a blank key.
        if (mac.isNullOrBlank()) return null
        // The lookup and the later store lock the map separately, so two threads may compute the
        // same address at once; both get the same string.
        synchronized(uuidCache) { uuidCache[mac] }?.let { return it }

        return try {
            // Example: "a1:b2:c3:d4:e5:f6" becomes "a1b2c3d4e5f6", take(4) gives "a1b2" and the
            // result is "A1B2".
            val cleanMac = mac.replace(":", "")
            val prefix = cleanMac.take(4)
            // An address with fewer than four characters once colons are removed, such as "a1:b"
            // giving "a1b", yields null and is not cached.
            prefix.takeIf { it.length == 4 }
                ?.uppercase()
                ?.also { synchronized(uuidCache) { uuidCache[mac] = it } }
        } catch (e: Exception) {
            RenderRegistry.helper.error("Error extracting uuid from MAC: ${e.message}")
            null
        }
    }

    /**
     * Entries are never removed, so the map holds one entry per distinct address seen.
     */
    private val uuidCache = mutableMapOf<String, String>()

    /**
     * Maps display filter names to the reported filter_type. buildFilterParams matches the keys
     * ignoring case, and names that are not listed pass through unchanged.
     */
    private val filterNameMap = mapOf(
        "FNC" to "FNC",
        "Hass X" to "Hass_X",
        "FSA" to "FSA",
        "Leka M" to "Leica_M",
        "Polaroid" to "Polaroid",
        "CCD" to "CCD",
        "EOS" to "EOS",
        "Faded" to "Faded",
        "Dive" to "Dive",
        "Original" to "iCam"
    )

    fun buildFilterParams(filterName: String): LinkedHashMap<String, String> {
        // Example: "original" matches the "Original" key ignoring case and reports its mapped
        // value, while an unlisted name is reported exactly as given.
        val filterType = filterNameMap.entries
            .firstOrNull { it.key.equals(filterName, ignoreCase = true) }
            ?.value
            ?: filterName
        // A linked map keeps filter_type before filter_intensity in iteration order. The intensity
        // is looked up by the name as passed in, not by the mapped filter_type.
        return linkedMapOf(
            "filter_type" to filterType,
            "filter_intensity" to FilterRegistry.getIntensity(filterName).toString()
        )
    }

    suspend fun buildDevicesInfo(
        context: Context,
        connectedDevice: BluetoothDevice?,
        firmwareVersionManager: FirmwareVersionManager
    ): List<DeviceInfo> {
        // Any exception, whether from the connection manager or from building one device, discards
        // the whole list and returns an empty one rather than a partial list.
        return try {
            val connectionManager = GlobalDeviceConnectionManager.getInstance(context)
            // Converting to a set snapshots the pending devices and drops equal duplicates before
            // mapping.
            val pendingDevices = connectionManager.pendingDevices.toSet()

            if (pendingDevices.isNullOrEmpty()) {
                return emptyList()
            }

            pendingDevices.map { device ->
                val identity = DeviceIdentity(device)
                // trigger marks the entry whose address equals connectedDevice's address. version
                // falls back to an empty string when no version is cached for the address.
                DeviceInfo(
                    model = DeviceRegistry.getDeviceKey(identity),
                    config = buildDeviceConfig(identity, null, false, null),
                    trigger = device.address == connectedDevice?.address,
                    version = firmwareVersionManager.getCachedVersion(device.address ?: "") ?: "",
                    uuid = extractUuid(device.address)
                )
            }
        } catch (e: Exception) {
            emptyList()
        }
    }


    /**
     * A null targetComponent includes every component the device type supports, while a name keeps
     * only that component and leaves the others null. The flashlight fields ignore targetComponent
     * entirely.
     */
    fun buildDeviceConfig(
        identity: DeviceIdentity,
        targetComponent: String?,
        isFnLongPressed: Boolean,
        actionValue: String?
    ): DeviceConfig {
        val mmkv = MmkvHolder.mmkv
        // A null address falls back to the literal key "unknow", so all such devices share one set
        // of stored settings.
        val key = identity.deviceAddress ?: "unknow"
        val deviceName = identity.identityName

        // fnKey
        val fnKey = if (DeviceRegistry.isMasterGrip(identity) && isTargetComponent(targetComponent, "fn_key")) {
            // The stored fn key code defaults to 1 when it is absent or the read throws, which
            // resolves to "filter_switch".
            resolveFunctionName(
                try {
                    mmkv.getInt("fn_key_function_".plus(key), 1)
                } catch (e: Exception) {
                    1
                },
                "switch_shooting_mode"
            )
        } else null

        // dial
        val dial = if (DeviceRegistry.isProGrip(identity) && isTargetComponent(targetComponent, "dial")) {
            // A supplied actionValue is reported as is. Otherwise a long-pressed fn key reports
            // the fn key setting in place of the dial setting.
            actionValue ?: if (isFnLongPressed) {
                resolveFunctionName(
                    try {
                        mmkv.getInt("fn_key_function_".plus(key), 1)
                    } catch (e: Exception) {
                        1
                    },
                    "switch_shooting_mode"
                )
            } else {
                resolveFunctionName(
                    try {
                        // The dial default comes from a surge-grip check made on the name alone: 6
                        // ("zoom") for surge grips, otherwise 0 ("exposure_adjust"). The same
                        // default is used if the read throws.
                        mmkv.getInt(
                            "dial_function_".plus(key),
                            if (DeviceRegistry.isSurgeGrip(DeviceIdentity.fromNameAddress(deviceName, "unknow"))) 6 else 0
                        )
                    } catch (e: Exception) {
                        if (DeviceRegistry.isSurgeGrip(DeviceIdentity.fromNameAddress(deviceName, "unknow"))) 6 else 0
                    },
                    "exposure_adjust"
                )
            }
        } else null

        // wakeUp
        val wakeUp = if (DeviceRegistry.isExtendedMaster(identity) && isTargetComponent(targetComponent, "wake_up_key")) {
            // The two listed names default to 0 and other devices to 2. Code 1 gives
            // "switch_focal_length", 2 gives "switch_shooting_mode", and any other code, including
            // the 0 default, gives "switch_camera".
            val defaultWakeUp = if (deviceName == "MELRAVEL_FS02" || deviceName == "MELRAVEL_FS01") 0 else 2
            when (try {
                mmkv.getInt("wakeup_key_function_".plus(key), defaultWakeUp)
            } catch (e: Exception) {
                defaultWakeUp
            }) {
                1 -> "switch_focal_length"
                2 -> "switch_shooting_mode"
                else -> "switch_camera"
            }
        } else null

        // quickEV
        val quickEV = if (DeviceRegistry.isProGrip(identity) && isTargetComponent(targetComponent, "quick_ev")) {
            // This read has no local fallback, so an exception here leaves buildDeviceConfig, and
            // buildDevicesInfo then returns an empty list.
            if (mmkv.getBoolean("dial_adjust_exposure_when_focus_".plus(key), false)) "on" else "close"
        } else null

        // flashlight
        var flashType: String? = null
        var brightness: Int? = null
        var flashDuration: Float? = null
        var colorTemperature: Int? = null

        // Flash mode 3 or 4 fills only the duration; any other mode fills brightness and
        // temperature, so one group always stays null. An exception partway through keeps the
        // fields set so far and is only logged.
        if (DeviceRegistry.isFlashlight(identity)) {
            try {
                val currentFlashMode = FlashLightParams.getFlashMode(key)
                flashType = if (currentFlashMode == 3 || currentFlashMode == 4) "flash_light" else "fill_light"
                if (flashType == "flash_light") {
                    // The stored duration is divided by 1000, e.g. 250 is reported as 0.25.
                    flashDuration = FlashLightParams.getFlashDuration(key) / 1000f
                } else {
                    // Brightness defaults to 50 and is clamped, e.g. a stored 120 reports 100 and
                    // a stored 2 reports 5.
                    brightness = mmkv.getInt("supple_light_brightness_".plus(key), 50).coerceIn(5, 100)
                    val colorMode = FlashLightParams.getFillLightMode(key)
                    // Color modes outside 0..2 are treated as 2 and report 4500.
                    val mode = if (colorMode in 0..2) colorMode else 2
                    colorTemperature = when(mode) {
                        0 -> 2500
                        1 -> 6500
                        else -> 4500
                    }
                }
            } catch (e: Exception) {
                RenderRegistry.helper.error("Error building magnetic flashlight config: ${e.message}")
            }
        }

        return DeviceConfig(
            fnKey = fnKey,
            dial = dial,
            wakeupKey = wakeUp,
            quickEv = quickEV,
            mode = flashType,
            flashTime = flashDuration,
            fillBrightness = brightness,
            fillTemp = colorTemperature
        )
    }

    /**
     * Used by both the fn key and the dial. The caller's defaultValue covers any code outside
     * 0..6, including negative ones.
     */
    private fun resolveFunctionName(actionValue: Int, defaultValue: String): String {
        return when (actionValue) {
            0 -> "exposure_adjust"
            1 -> "filter_switch"
            2 -> "filter_intensity"
            3 -> "switch_shooting_mode"
            4 -> "adjust_iso"
            5 -> "adjust_shutter_speed"
            6 -> "zoom"
            else -> defaultValue
        }
    }

    private fun isTargetComponent(target: String?, cur: String): Boolean {
        // The device check runs first and short-circuits, so this logs once for each component
        // whose device check passed.
        RenderRegistry.helper.debug("isTargetComponent target=$target cur=$cur")
        // A null target matches every component.
        return target == null || cur == target
    }
}
