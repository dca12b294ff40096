/*
 * Turns accelerometer and magnetometer events into a single tilt angle in degrees. That angle is
 * passed to the callback held on the shared LevelIndicatorUseCase. Each event first updates that
 * state's sensor arrays: accelerometer readings are smoothed and magnetometer readings are copied.
 * The rotation matrix is then rebuilt from both arrays, and whenever that step fails nothing is
 * reported. The display rotation stored in the same state decides whether pitch, roll or a
 * gravity-based angle is reported, and with which sign.
 */
package app.camera3

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * 方向传感器监听器
 *
 * 根据加速度和地磁场数据计算方向角，并通过回调返回
 */
class OrientationListener(
    val state: LevelIndicatorUseCase
) : SensorEventListener {

    override fun onSensorChanged(event: SensorEvent) {
        // 低通滤波，减少抖动
        val alpha = 0.8f

        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> {
                // Low-pass filter: new = 0.8 * old + 0.2 * sample. For example, old 0 and sample
                // 9.8 give 1.96, so a sudden change settles only over several events.
                state.accelerometerValues[0] = alpha * state.accelerometerValues[0] + (1 - alpha) * event.values[0]
                state.accelerometerValues[1] = alpha * state.accelerometerValues[1] + (1 - alpha) * event.values[1]
                state.accelerometerValues[2] = alpha * state.accelerometerValues[2] + (1 - alpha) * event.values[2]
            }
            Sensor.TYPE_MAGNETIC_FIELD -> {
                // Only the first three magnetic components are kept, unfiltered, and they are
                // reused until the next magnetometer event.
                System.arraycopy(event.values, 0, state.magneticValues, 0, 3)
            }
        }

        val r = FloatArray(9)
        val i = FloatArray(9)
        val valuesMatrix = FloatArray(3)

        // Both the accelerometer and magnetometer arrays feed this call on every event, so an
        // update from either sensor alone still produces an angle.
        val success = SensorManager.getRotationMatrix(
            r, i,
            state.accelerometerValues,
            state.magneticValues
        )

        if (success) {
            // 获取方向
            SensorManager.getOrientation(r, valuesMatrix)

            // 俯仰角（pitch）和横滚角（roll），单位为度
            val edgeTiltY = Math.toDegrees(valuesMatrix[1].toDouble()).toFloat()
            val edgeTiltZ = Math.toDegrees(valuesMatrix[2].toDouble()).toFloat()

            // 计算重力向量
            val gx = state.accelerometerValues[0]
            val gy = state.accelerometerValues[1]
            val gz = state.accelerometerValues[2]
            val gravity = sqrt((gx * gx + gy * gy + gz * gz).toDouble()).toFloat()

            // 根据重力加速度判断当前使用哪个轴
            val isUsingWideAxis = gravity > 0.1f

            val angle = if (isUsingWideAxis) {
                // atan2(-gx, gy) 计算重力在 X-Y 平面内的角度
                val azimuth = Math.toDegrees(
                    atan2(-gx.toDouble(), gy.toDouble())
                ).toFloat()

                // 根据屏幕方向转换
                when (state.displayRotation) {
                    0 -> {
                        // In the natural orientation, a pitch beyond 45 degrees (device held
                        // upright) switches to the in-plane gravity angle; otherwise roll is used.
                        if (abs(edgeTiltY) > 45f) {
                            azimuth
                        } else {
                            edgeTiltZ
                        }
                    }
                    // Landscape rotations report pitch, and 270 uses the opposite sign.
                    90 -> edgeTiltY
                    180 -> {
                        if (abs(edgeTiltY) > 45f) {
                            -azimuth
                        } else {
                            -edgeTiltZ
                        }
                    }
                    270 -> {
                        -edgeTiltY
                    }
                    else -> {
                        // Unrecognised rotation values are handled like rotation 0.
                        if (abs(edgeTiltY) > 45f) {
                            azimuth
                        } else {
                            edgeTiltZ
                        }
                    }
                }
            } else {
                when (state.displayRotation) {
                    0 -> edgeTiltZ
                    90 -> edgeTiltY
                    180 -> -edgeTiltZ
                    270 -> -edgeTiltY
                    else -> edgeTiltZ
                }
            }

            // 调用回调返回当前角度
            state.orientationCallback?.invoke(angle)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // 不需要处理精度变化
    }
}
