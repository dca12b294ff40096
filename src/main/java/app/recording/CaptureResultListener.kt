package app.recording

/**
 * Gets the ISO and shutter of each capture result; either is null when the result lacks it.
 */
interface CaptureResultListener {
    fun onCaptureResult(iso: Int?, shutter: Int?)
}
