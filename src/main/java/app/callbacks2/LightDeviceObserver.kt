/*
 * Reacts to the popup's live device and fill light state. Kind 0 takes a BluetoothDevice? and
 * rebinds the popup; any other kind takes a ZoomFillLightState? and applies it. The device branch
 * keeps lastAddress and lastState on the popup in step, so state cached for one device is dropped
 * when another device is selected.
 */
package app.callbacks2

import android.bluetooth.BluetoothDevice
import androidx.lifecycle.Observer
import app.device.ZoomFillLightState
import app.logging.RenderRegistry
import com.melravel.reefcolor.ui.components.LightSettingsPopup2

/**
 * Observes the current fill light device and its state for [LightSettingsPopup2]; [kind] selects which.
 */
class LightSettingsPopup2Callback4(
    val popup: LightSettingsPopup2,
    val kind: Int,
) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        val self = popup
        when (kind) {
            0 -> {
                val it = (t as BluetoothDevice?); val address = it?.address; self.bindDeviceAddress()
                // A null device gives a null address, so losing the device also counts as a change
                // and clears the cache.
                if (address != self.lastAddress) {
                    self.lastAddress = address; self.lastState = null; RenderRegistry.log(
                        "ZOOM_FILL_LIGHT\u94fe\u8def: LightSettingsPopup2\u5f53\u524d\u8bbe\u5907\u53d8\u5316\uff0c\u6e05\u7a7aUI\u72b6\u6001\u7f13\u5b58 device=$address name=${it?.name}"
                    )
                }
                RenderRegistry.log("ZOOM_FILL_LIGHT\u94fe\u8def: LightSettingsPopup2\u89c2\u5bdf\u5230\u5f53\u524d\u706f\u8bbe\u5907\u53d8\u5316 device=$address name=${it?.name}")
                self.refreshUi()
            }
            else -> {
  val it = t as ZoomFillLightState?
  if (it == null) {
    RenderRegistry.log("ZOOM_FILL_LIGHT\u94fe\u8def: LightSettingsPopup2\u5ffd\u7565\u7a7a\u72b6\u6001")
  } else {
    RenderRegistry.log("ZOOM_FILL_LIGHT\u94fe\u8def: LightSettingsPopup2\u6536\u5230\u72b6\u6001\u5e76\u5237\u65b0UI brightness=${it.brightness} colorTemperature=${it.colorTemperature} focalLength=${it.focalLength} power=${it.isPowerOn} battery=${it.batteryLevel}")
    // A state that arrives after the bound device has disconnected closes the popup instead of
    // being shown.
    if (self.isBoundDeviceDisconnected()) {
      self.autoClose("\u7ed1\u5b9a\u8bbe\u5907\u6307\u4ee4\u8fde\u63a5\u65ad\u5f00")
    } else {
      self.applyState(it)
    }
  }
}
        }
    }
}
