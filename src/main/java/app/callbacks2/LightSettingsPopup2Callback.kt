package app.callbacks2

import com.melravel.reefcolor.ui.components.LightSettingsPopup2

/**
 * Value callbacks of [LightSettingsPopup2]; [kind] selects the case.
 */
class LightSettingsPopup2Callback3(
    val popup: LightSettingsPopup2,
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        val self = popup
        // Kinds 3 to 5 ignore the value and only refresh the multi-control icon, so null is
        // harmless there. Kinds from 6 up take it as a focus mode and throw on null.
        when (kind) {
            0 -> self.onBrightnessChanged(value as Float)
            1 -> self.onFocalLengthChanged(value as Float)
            2 -> self.onColorTemperatureChanged(value as Float)
            3 -> (value as Boolean?).let { self.updateMultiControlIcon() }
            4 -> (value as Boolean?).let { self.updateMultiControlIcon() }
            5 -> (value as Int?).let { self.updateMultiControlIcon() }
            else -> (value as Int?).let { stable ->
  val mode = stable!!
  // Focus mode icon: modes 1 and 2 have their own, all others share one
  self.binding.btnFocusMode.setImageResource(
    when (mode) {
      1 -> 2131755176
      2 -> 2131755175
      else -> 2131755177
    }
  )
}
        }
        return Unit
    }
}
