/*
 * Routes a tap on one of LightSettingsPopup's buttons to the popup method that kind picks. Kinds
 * 4, 5 and any other value also pass the tapped view on.
 */
package app.callbacks2

import android.view.View
import com.melravel.reefcolor.ui.components.LightSettingsPopup

/**
 * Click handling for the buttons of [LightSettingsPopup]; [kind] selects the button.
 */
class LightSettingsPopup4(
    val popup: LightSettingsPopup,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val self = popup
        when (kind) {
            0 -> {
                // The mode is switched only when its button is not already selected, so a repeat
                // tap does nothing.
                if (!self.binding.btnFillLight.isSelected) self.updateFillLightMode()
            }
            1 -> {
                if (!self.binding.btnFlashLight.isSelected) self.updateFlashLightMode()
            }
            2 -> self.onFlashDeviceSwitchClicked()
            3 -> self.resetFlashDuration()
            4 -> self.onColorTempMediumClicked(v)
            5 -> self.onColorTempWarmClicked(v)
            else -> self.onColorTempColdClicked(v)
        }
    }
}
