package com.melravel.reefcolor

import util.Permissions

/**
 * Camera permission result of the record button. A camera permission granted only now reports
 * (true, false), so the user taps record again; with the camera already held the microphone is
 * asked for next.
 */
class PermissionRequestCallback(
    val activity: MainActivity,
    val onResult: (Any?, Any?) -> Unit,
    val hadCameraPermission: Boolean,
    val kind: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(granted: Any?, fromResult: Any?): Any? {
        when {
            granted != true -> onResult(false, false)
            !hadCameraPermission -> onResult(true, false)
            else -> Permissions.manager.getAppInstance()
                .requestMicrophonePermission(activity, PermissionGrantCallback(onResult, kind))
        }
        return Unit
    }
}
