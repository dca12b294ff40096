package app.camera

import android.util.Log

/** Runs on the main thread once the auto focus and metering at (x, y) has finished. */
class FocusResultListener(private val x: Float, private val y: Float) : Runnable {
    override fun run() {
        Log.d("CameraX", "对焦测光完成: ($x, $y)")
    }
}
