/*
 * Holds one snapshot of device readings, both converted and raw, in which each field defaults to
 * null.
 */
package app.device

data class DeviceState(
    val brightness: Int? = null, val colorTemperature: Int? = null,
    val focalLength: Int? = null, val isPowerOn: Boolean? = null, val batteryLevel: Int? = null,
    val rawBrightness: Int? = null,
    val rawColorTemperature: Int? = null,
    val rawFocalLength: Int? = null,
    val rawPowerState: Int? = null,
    val isFlashLightIndependentSwitchOn: Boolean? = null,
) {
    companion object {
        /**
         * Returns a copy in which only the flash switch flag differs; the given state is left
         * unchanged.
         */
        fun withFlashLightIndependentSwitchOn(state: DeviceState, isOn: Boolean?): DeviceState =
            state.copy(isFlashLightIndependentSwitchOn = isOn)
    }
}
