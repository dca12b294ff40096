package com.melravel.reefcolor.ota

/**
 * OTA SDK families a device is updated through.
 */
object OtaSdkFactory {
    enum class OtaSdkType { WSOTA, FREQCHIP, RTK }
}
