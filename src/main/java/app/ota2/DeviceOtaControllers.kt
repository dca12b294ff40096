package app.ota2

import android.content.Context
import app.device.DeviceRegistry
import com.melravel.reefcolor.model.entity.DeviceIdentity

/**
 * The OTA controller for a device: WS remotes update through Wsota, the OTA devices through the
 * Realtek DFU, and every other device over plain BLE.
 */
fun createDeviceOtaController(identity: DeviceIdentity, context: Context): OtaController = when {
    DeviceRegistry.isWsRemote(identity) -> WsOtaController()
    DeviceRegistry.isOtaDevice(identity) -> DfuOtaController(context)
    else -> BleOtaUpdater()
}
