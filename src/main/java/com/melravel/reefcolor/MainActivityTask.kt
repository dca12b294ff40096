package com.melravel.reefcolor

import com.melravel.reefcolor.ui.components.LightSettingsPopup2

/**
 * Tasks and one-argument callbacks of MainActivity, chosen by kind. Kinds 13 and 14 run as
 * Runnables after a device connects; 16 and 17 are the filter popup's selection and clear
 * callbacks, handled as MainActivityCallback does for the same kinds.
 */
class MainActivityTask(
    val activity: MainActivity,
    val kind: Int
) : Runnable, (Any?) -> Unit {

    override fun run() {
        invoke(null)
    }

    override fun invoke(value: Any?) {
        when (kind) {
            13 -> {
                // A zoom light connected while the app was in front: open its panel once.
                if (activity.pendingZoomLightPopup) {
                    activity.pendingZoomLightPopup = false
                    app.device.MmkvHolder.mmkv.encode("key_has_shown_zoom_light_popup", true)
                    activity.dismissPopups()
                    activity.showPopup(LightSettingsPopup2(activity, null, null))
                }
            }
            14 -> {
                activity.refreshLightDevices()
                activity.checkFlashDevices()
            }
            else -> MainActivityCallback(activity, kind)(value)
        }
    }
}
