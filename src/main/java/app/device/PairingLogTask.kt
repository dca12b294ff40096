/*
 * Runnable that branches on kind: nonzero values log the pairing device under the DeviceInfoModel
 * tag, and kind 0 throws, with a NullPointerException first when device is null.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.device

import android.bluetooth.BluetoothDevice
import app.logging.RenderRegistry
import com.melravel.reefcolor.ui.OtaCallbacks
import kotlin.KotlinNothingValueException

class PairingLogTask(
        owner: OtaCallbacks,
        private val device: BluetoothDevice?,
        private val kind: Int
    ) : Runnable {
        override fun run() {
            when (kind) {
                0 -> {
                    // requires a device and never completes normally
                    device!!
                    throw KotlinNothingValueException()
                }
                else -> {
                    RenderRegistry.helper.tag("DeviceInfoModel")
                    // A null device shows up in the message as null.
                    RenderRegistry.helper.debug("onPairing $device")
                }
            }
        }
    }
