/*
 * Pushes the popup's live brightness, flash brightness and flash time values into their controls,
 * or refreshes the colour temperature choice, depending on kind.
 */
package app.callbacks2

import androidx.lifecycle.Observer
import com.melravel.reefcolor.ui.components.LightSettingsPopup

/**
 * Observes the popup's live values; [kind] selects which slider or wheel is updated.
 */
class LightSettingsObserver2(
    val popup: LightSettingsPopup,
    val kind: Int,
) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        val self = popup
        when (kind) {
            0 -> {
                // Values that arrive while the popup is initializing are ignored. After that, a
                // null value throws through !!, and each applied value also refreshes the reset
                // buttons.
                val it = (t as Int?); if (!self.initializing) {
                self.binding.colorTemperatureSliderBrightness.setValueSilently(it!!)
                self.updateResetButtons()
            }
            }
            1 -> {
                val it = (t as Int?); if (!self.initializing) {
                self.binding.colorTemperatureSliderFlashBrightness.setValueSilently(it!!)
                self.updateResetButtons()
            }
            }
            2 -> {
                val it = (t as Int?); if (!self.initializing) {
                self.binding.horizontalWheelFlashTime.setValue(it!!.toFloat())
                self.updateResetButtons()
            }
            }
            else -> {
                // The string itself is not used; the selection is recomputed from the popup.
                t as String?; self.updateColorTempSelection()
            }
        }
    }
}
