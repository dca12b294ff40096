package app.capability

/**
 * Build-time switches for devices that capture stills outside the camera effect (HDR/RAW/48MP).
 * ENABLE_HDR is off in this build, so no device takes the special capture path.
 */
object DeviceCapability {
    const val ENABLE_HDR = false

    fun isHdrEnabled(): Boolean = ENABLE_HDR

    fun needsSpecialCapture(): Boolean = isHdrEnabled()
}
