package app.ota2

import android.content.Context
import app.device.DeviceRegistry
import com.melravel.reefcolor.model.entity.DeviceIdentity

/**
 * The OTA controller for a device, by the SDK family DeviceOtaManager gives it: the RC remotes
 * update through Freqchip's paged upload, the other remotes through the Realtek DFU, and every
 * other device through the WS library.
 */
fun createDeviceOtaController(identity: DeviceIdentity, context: Context): OtaController = when {
    DeviceRegistry.rcRemoteNames.any { it.equals(identity.identityName, true) } -> BleOtaUpdater()
    DeviceRegistry.isRemote(identity) -> DfuOtaController(context)
    else -> WsOtaController(context)
}
