package util

import app.device.AppUtils

/** Holds the permission manager whose requester asks for camera and microphone permission. */
object Permissions {
    @JvmField
    val manager = AppUtils()
}
