package H2

/**
 * The light devices of the main screen: remembers the light whose settings popup was opened last,
 * so reopening the light entry goes back to it.
 */
class OnlineLightDeviceRegistry {
    @JvmField
    var lastDeviceId: String? = null
}
