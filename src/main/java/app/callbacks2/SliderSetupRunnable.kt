/*
 * Repositions the thumb and its label on the flash brightness slider for kind 0, or on the
 * brightness slider for any other kind. The work is handed to the slider's postIfAttached rather
 * than done inside run.
 */
package app.callbacks2

import com.melravel.reefcolor.ui.components.LightSettingsPopup

/**
 * Runs the thumb update of one of the popup's brightness sliders; [kind] selects the slider.
 */
class SliderSetupRunnable3(
    val popup: LightSettingsPopup,
    val kind: Int,
) : Runnable {
    override fun run() {
        val self = popup
        when (kind) {
            0 -> self.binding.colorTemperatureSliderFlashBrightness.let { slider ->
                slider.postIfAttached {
                    slider.updateThumbTextPosition()
                    slider.updateThumbPosition()
                }
            }
            else -> self.binding.colorTemperatureSliderBrightness.let { slider ->
            slider.postIfAttached {
                slider.updateThumbTextPosition()
                slider.updateThumbPosition()
            }
        }
        }
    }
}
