package com.melravel.reefcolor

/** Microphone permission result of the record button: the camera is held, so (true, granted). */
class PermissionGrantCallback(
    val onResult: (Any?, Any?) -> Unit,
    val kind: Int
) : (Any?) -> Any? {
    override fun invoke(granted: Any?): Any? {
        onResult(true, granted == true)
        return Unit
    }
}
