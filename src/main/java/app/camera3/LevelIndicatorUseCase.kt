package app.camera3

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.MainActivityCallback

/**
 * The level indicator of the camera screen: while enabled, the accelerometer and magnetometer
 * feed an OrientationListener, which hands the tilt angle to orientationCallback (the screen's
 * level view).
 */
class LevelIndicatorUseCase(private val activity: MainActivity) {
    @JvmField var sensorManager: SensorManager? = activity.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    @JvmField var sensor: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    @JvmField var listener: OrientationListener? = OrientationListener(this)
    @JvmField var handler: Handler? = Handler(Looper.getMainLooper())
    @JvmField var orientationCallback: ((Float) -> Unit)? = MainActivityCallback(activity, 10)
    @JvmField var vibrator: Vibrator? = activity.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    /** Asked before the level click; a true answer means recording, and no vibration is made. */
    @JvmField var recordingCallback: (() -> Any?)? = null
    /** Set once the click of the current adjustment has been made. */
    @JvmField var vibrated = false

    val accelerometerValues = FloatArray(3)
    val magneticValues = FloatArray(3)

    /** Display rotation in degrees (0, 90, 180 or 270). */
    var displayRotation = 0

    var isEnabled = false
        private set

    fun enable() {
        val manager = sensorManager ?: return
        displayRotation = (activity.display?.rotation ?: 0) * 90
        manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI, handler)
        manager.registerListener(
            listener,
            manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
            SensorManager.SENSOR_DELAY_UI,
            handler
        )
        isEnabled = true
    }

    fun disable() {
        stop()
        isEnabled = false
    }

    fun stop() {
        sensorManager?.unregisterListener(listener)
    }
}
