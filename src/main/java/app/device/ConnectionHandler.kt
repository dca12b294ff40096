package app.device

/**
 * Receives what a DeviceProtocolManager reads from its device: state reports and remote commands.
 */
interface ConnectionHandler {
    fun handleDeviceState(deviceState: DeviceState)

    fun onCommandReceived(command: Byte, data1: Byte, data2: Byte)
}
