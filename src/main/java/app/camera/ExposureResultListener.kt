package app.camera

import android.util.Log

/** Runs on the main thread once an exposure compensation index has been applied. */
class ExposureResultListener(private val value: Int) : Runnable {
    override fun run() {
        Log.d("CameraX", "曝光补偿设置完成: $value")
    }
}
