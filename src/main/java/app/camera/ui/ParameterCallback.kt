/*
 * Turns a Float from a slider or capture listener into per-kind work: kind 0 pushes it to the UI
 * helper's wheel, 1 and 2 return ISO and 1/shutter labels, 3 applies a colour temperature, and any
 * other kind returns the formatted exposure text.
 */
package app.camera.ui

import kotlin.Function1 as ValueCallback
import com.melravel.reefcolor.MainActivityCallbacks2

class ParameterCallback(
    private val controller: CameraParameterUIHelper,
    private val kind: Int // 0=wheel value, 1=ISO label, 2=Shutter label, 3=ColorTemp, else=exposure label
) : ValueCallback<Any?, Any?> {

    override fun invoke(value: Any?): Any {
        // The value must be a Float; any other type makes this cast throw ClassCastException.
        val floatVal = value as Float
        return when (kind) {
            0 -> controller.setWheelValue(floatVal)
            1 -> floatVal.toInt().toString()
            2 -> "1/${floatVal.toInt()}"
            3 -> {
                controller.apply {
                    // Leaves invoke early, with no camera or UI change, while
                    // suppressColorTempSliderCallback is set.
                    if (suppressColorTempSliderCallback) return Unit
                    val intValue = floatVal.toInt()
                    // 预设色温
                    if (intValue == 3200 || intValue == 5600) {
                        parameterController.setColorTemperaturePreset(intValue)
                        updateColorTempButtons()
                        updateReductionIcon()
                    } else {
                        // 其他色温值
                        parameterController.setColorTemperaturePreset(-1)
                        parameterController.setColorTemperature(intValue)
                        updateColorTempButtons()
                        updateReductionIcon()
                    }
                    // 通知界面更新
                    controller.uiUpdateListener?.apply {
                        (this as MainActivityCallbacks2).activity.apply {
                            // When uiUpdateListener is set, the temperature is set again inside
                            // the activity scope and the reduction icon is refreshed once more.
                            parameterController.setColorTemperature(intValue)
                            parameterUIHelper.updateReductionIcon()
                        }
                    }
                }
                Unit
            }
            else -> CameraParameterController.formatExposure(floatVal)
        }
    }
}
