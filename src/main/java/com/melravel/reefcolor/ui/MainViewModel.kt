package com.melravel.reefcolor.ui

import android.bluetooth.BluetoothDevice
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.ApiService
import app.device.MmkvHolder
import app.device.ZoomFillLightState
import app.logging.RenderRegistry
import com.melravel.reefcolor.model.entity.DeviceIdentity
import com.melravel.reefcolor.model.entity.FirmwareInfo
import com.melravel.reefcolor.model.response.BaseResp
import com.melravel.reefcolor.utils.GlobalDeviceConnectionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * State of the camera screen that outlives the activity: the app-update check, remote key events
 * and the light accessories (flash lights and zoom fill lights) driven from the light popups.
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    val api: ApiService,
    @ApplicationContext private val context: Context
) : ViewModel() {

    // Remote keys, in the order the key mapping of MainActivityCallback uses.
    enum class RemoteKeyEvent {
        TAKE_PHOTO, SHUTTER_PRESS, SHUTTER_RELEASE, WAKE_UP_KEY, CAMERA_SWITCH, FOCUS_DOWN, FOCUS_UP,
        ZOOM_IN_FAST, ZOOM_IN_SIGN, ZOOM_IN_SLOW, ZOOM_OUT_FAST, ZOOM_OUT_SIGN, ZOOM_OUT_SLOW,
        VIDEO_PAUSE, VIDEO_SCREENSHOT, CAMERA_FOCUS, CAMERA_FOCUS_DOWN, CAMERA_FOCUS_UP, FOCUS_STATE,
        MOVE_LEFT, MOVE_RIGHT, OPEN_CAMERA, SCREEN_ON_OPEN_CAMERA, BACK_TO_HOME, LOCK_SCREEN,
        SUPPLE_LIGHT_ADD, SUPPLE_LIGHT_SUB, SUPPLE_LIGHT_LEVEL, FLASH_LIGHT_ADD, FLASH_LIGHT_SUB,
        FLASH_LIGHT_LEVEL, ZOOM_STOP
    }

    // Which light devices a popup works with.
    enum class LightDeviceFilter { ALL, FLASH_ONLY, ZOOM_ONLY }

    // ---- app update ----
    val appVersion = MutableLiveData<BaseResp<FirmwareInfo>>()
    private var appUpdateDialogShowing = false

    fun getAppVersion() {
        viewModelScope.launch {
            try {
                loadAppVersion()
            } catch (e: Exception) {
                RenderRegistry.helper.error("getAppVersion failed: ${e.message}")
            }
        }
    }

    fun setAppUpdateDialogShowing(showing: Boolean) {
        appUpdateDialogShowing = showing
    }

    // ---- remote keys ----
    val remoteKeyEvent = MutableLiveData<RemoteKeyEventData>()

    fun handleRemoteKeyEvent(event: RemoteKeyEvent, device: BluetoothDevice, level: Byte?) {
        remoteKeyEvent.postValue(RemoteKeyEventData(event, device, level))
    }

    // ---- zoom ----
    val zoomRatio = MutableLiveData(MmkvHolder.mmkv.getFloat("zoom_ratio", 1.0f))

    // ---- light devices ----
    private val manager: GlobalDeviceConnectionManager
        get() = GlobalDeviceConnectionManager.getInstance(context)

    private var lightDevices: List<BluetoothDevice> = emptyList()
    val currentFlashLightDevice = MutableLiveData<BluetoothDevice?>()
    val flashLightDeviceAddress = MutableLiveData<String?>()
    val fillLightMode = MutableLiveData(MmkvHolder.mmkv.getInt("fill_light_mode", DEFAULT_FILL_MODE))
    val fillLightBrightness = MutableLiveData(MmkvHolder.mmkv.getInt("fill_light_brightness", DEFAULT_BRIGHTNESS))
    val flashLightBrightness = MutableLiveData(MmkvHolder.mmkv.getInt("flash_light_brightness", DEFAULT_BRIGHTNESS))
    val flashLightDuration = MutableLiveData(MmkvHolder.mmkv.getInt("flash_light_duration", DEFAULT_DURATION))
    val currentLightFocusMode = MutableLiveData(MmkvHolder.mmkv.getInt("light_focus_mode", 0))
    val zoomFillLightState = MutableLiveData<ZoomFillLightState?>()
    val zoomFillLightConnectedCount = MutableLiveData(0)
    val zoomFillLightMultiControlAvailable = MutableLiveData(false)
    val zoomFillLightMultiControlEnabled =
        MutableLiveData(MmkvHolder.mmkv.decodeBool("zoom_fill_light_multi_control", false))
    private var zoomSyncJob: Job? = null

    // Last control values each zoom fill light reported, by address.
    val zoomFillLightControlParams = mutableMapOf<String, ZoomFillLightControlParams>()

    fun toControlParams(state: ZoomFillLightState) =
        ZoomFillLightControlParams(state.brightness, state.colorTemperature, state.focalLength, state.isPowerOn)

    fun saveZoomFillLightControlParams(address: String, params: ZoomFillLightControlParams) {
        zoomFillLightControlParams[address] = params
    }

    // With multi-control on, a light other than the current one that reports a brightness unlike
    // the current light's saved one is brought to it.
    fun handlePendingZoomFillLightAutoSync(address: String, state: ZoomFillLightState) {
        if (zoomFillLightMultiControlEnabled.value != true) return
        val current = currentAddress()?.takeUnless { it == address } ?: return
        val brightness = zoomFillLightControlParams[current]?.brightness ?: return
        if (state.brightness != brightness) manager.setSuppleLightBrightnessForDevice(brightness, address)
    }

    private fun matches(device: BluetoothDevice, filter: LightDeviceFilter): Boolean {
        val identity = DeviceIdentity(device)
        return when (filter) {
            LightDeviceFilter.FLASH_ONLY -> app.device.DeviceRegistry.isFlashlight(identity)
            LightDeviceFilter.ZOOM_ONLY -> app.device.DeviceRegistry.isAuraLight(identity)
            LightDeviceFilter.ALL ->
                app.device.DeviceRegistry.isFlashlight(identity) || app.device.DeviceRegistry.isAuraLight(identity)
        }
    }

    /** Picks the device to control (the given one if connected); false when none is connected. */
    fun initializeFlashLightDevices(deviceId: String?, filter: LightDeviceFilter): Boolean {
        if (!refreshFlashLightDevices(filter)) return false
        val chosen = lightDevices.firstOrNull { it.address == deviceId } ?: lightDevices.first()
        selectDevice(chosen)
        return true
    }

    fun refreshFlashLightDevices(filter: LightDeviceFilter): Boolean {
        // The connection manager exposes the most recently connected device.
        val connected = listOfNotNull(manager.getCurrentDevice())
        lightDevices = connected.filter { matches(it, filter) }
        val zoomCount = connected.count { matches(it, LightDeviceFilter.ZOOM_ONLY) }
        zoomFillLightConnectedCount.value = zoomCount
        zoomFillLightMultiControlAvailable.value = zoomCount > 1
        val current = currentFlashLightDevice.value
        if (current != null && lightDevices.none { it.address == current.address }) {
            currentFlashLightDevice.value = lightDevices.firstOrNull()
            flashLightDeviceAddress.value = lightDevices.firstOrNull()?.address
        }
        return lightDevices.isNotEmpty()
    }

    private fun selectDevice(device: BluetoothDevice) {
        currentFlashLightDevice.value = device
        flashLightDeviceAddress.value = device.address
        zoomFillLightState.value = manager.getCachedState(device.address)
    }

    private fun currentAddress(): String? = flashLightDeviceAddress.value?.takeUnless { it.isBlank() }

    fun isFlashLightDeviceConnected(address: String): Boolean = manager.getManager(address)?.connectedDevice != null

    fun isZoomFillLightDeviceConnected(address: String): Boolean = isFlashLightDeviceConnected(address)

    fun isZoomFillLightCommandConnected(address: String): Boolean = manager.getManager(address) != null

    fun shouldShowFlashLightDeviceSwitchButton(): Boolean = lightDevices.size > 1

    fun switchToNextFlashLightDevice() {
        if (lightDevices.isEmpty()) return
        val index = lightDevices.indexOfFirst { it.address == currentAddress() }
        selectDevice(lightDevices[(index + 1) % lightDevices.size])
    }

    // The last four characters of the MAC without the colons, e.g. "A1:B2" gives "A1B2".
    fun getCurrentFlashLightDeviceMacLastFour(): String =
        (currentAddress() ?: "").replace(":", "").takeLast(4)

    fun getSavedFlashLightMode(): Int = MmkvHolder.mmkv.getInt("flash_light_mode", fillLightMode.value ?: DEFAULT_FILL_MODE)

    fun setFillLightMode(mode: Int) {
        fillLightMode.value = mode
        MmkvHolder.mmkv.encode("fill_light_mode", mode)
        MmkvHolder.mmkv.encode("flash_light_mode", mode)
        currentAddress()?.let { manager.setFlashLightModeForDevice(mode, it) }
    }

    fun switchToFillLightMode(savedMode: Int?) = setFillLightMode(savedMode ?: fillLightMode.value ?: DEFAULT_FILL_MODE)

    fun switchToFlashLightMode(savedMode: Int?) = setFillLightMode(savedMode ?: FLASH_MODE)

    // Shows the fill light tab without sending a mode to the device.
    fun switchToFillLightTabLocally() {
        if ((fillLightMode.value ?: 0) >= FLASH_MODE) fillLightMode.value = DEFAULT_FILL_MODE
    }

    fun setFillLightBrightness(value: Int) {
        fillLightBrightness.value = value
        MmkvHolder.mmkv.encode("fill_light_brightness", value)
        currentAddress()?.let { manager.setSuppleLightBrightnessForDevice(value, it) }
    }

    fun setFlashLightBrightness(value: Int) {
        flashLightBrightness.value = value
        MmkvHolder.mmkv.encode("flash_light_brightness", value)
        currentAddress()?.let { manager.setFlashLightBrightnessForDevice(value, it) }
    }

    fun setFlashLightDuration(value: Int) {
        flashLightDuration.value = value
        MmkvHolder.mmkv.encode("flash_light_duration", value)
    }

    fun resetFillLightBrightness() = setFillLightBrightness(DEFAULT_BRIGHTNESS)

    fun resetFlashLightBrightness() = setFlashLightBrightness(DEFAULT_BRIGHTNESS)

    fun resetFlashLightDuration() = setFlashLightDuration(DEFAULT_DURATION)

    fun isFillBrightnessDefault(): Boolean = (fillLightBrightness.value ?: DEFAULT_BRIGHTNESS) == DEFAULT_BRIGHTNESS

    fun isFlashBrightnessDefault(): Boolean = (flashLightBrightness.value ?: DEFAULT_BRIGHTNESS) == DEFAULT_BRIGHTNESS

    fun isFlashDurationDefault(): Boolean = (flashLightDuration.value ?: DEFAULT_DURATION) == DEFAULT_DURATION

    // ---- zoom fill light ----
    private fun targets(): List<String> =
        if (zoomFillLightMultiControlEnabled.value == true) {
            lightDevices.filter { matches(it, LightDeviceFilter.ZOOM_ONLY) }.map { it.address }
        } else {
            listOfNotNull(currentAddress())
        }

    fun setCurrentZoomFillLightBrightness(brightness: Int) {
        targets().forEach { manager.setSuppleLightBrightnessForDevice(brightness, it) }
    }

    // The connection manager sends no colour temperature, focal length or power command yet, so
    // these values are kept for the popup and logged.
    fun setCurrentZoomFillLightColorTemperature(value: Int) {
        MmkvHolder.mmkv.encode("zoom_fill_light_color_temperature", value)
        RenderRegistry.helper.debug("ZOOM_FILL_LIGHT colorTemperature=$value targets=${targets()}")
    }

    fun setCurrentZoomFillLightFocalLength(focalLength: Int) {
        MmkvHolder.mmkv.encode("zoom_fill_light_focal_length", focalLength)
        RenderRegistry.helper.debug("ZOOM_FILL_LIGHT focalLength=$focalLength targets=${targets()}")
    }

    fun toggleCurrentZoomFillLightPower() {
        val on = zoomFillLightState.value?.isPowerOn ?: false
        RenderRegistry.helper.debug("ZOOM_FILL_LIGHT power=${!on} targets=${targets()}")
    }

    fun setLightFocusMode(mode: Int) {
        currentLightFocusMode.value = mode
        MmkvHolder.mmkv.encode("light_focus_mode", mode)
        targets().forEach { manager.setZoomModeForDevice(mode, it) }
    }

    /** Flips the focus mode between manual (0) and following the camera (1); null without a device. */
    fun toggleLightFocusMode(): Int? {
        if (currentAddress() == null) return null
        val next = if (currentLightFocusMode.value == 1) 0 else 1
        setLightFocusMode(next)
        return next
    }

    fun setZoomFillLightMultiControlEnabled(enabled: Boolean) {
        zoomFillLightMultiControlEnabled.value = enabled
        MmkvHolder.mmkv.encode("zoom_fill_light_multi_control", enabled)
    }

    fun markZoomFillLightMultiControlGuideSeen() {
        MmkvHolder.mmkv.encode("zoom_fill_light_multi_control_guide_seen", true)
    }

    // Polls the status packet of the bound light once a second while its popup shows.
    fun startZoomFillLightStateSync() {
        zoomSyncJob?.cancel()
        zoomSyncJob = viewModelScope.launch {
            while (isActive) {
                currentAddress()?.let { address ->
                    manager.queryStatusPacket(address)
                    zoomFillLightState.value = manager.getCachedState(address)
                }
                delay(1000L)
            }
        }
    }

    fun stopZoomFillLightStateSync() {
        zoomSyncJob?.cancel()
        zoomSyncJob = null
    }

    companion object {
        const val DEFAULT_BRIGHTNESS = 50
        const val DEFAULT_DURATION = 100
        const val DEFAULT_FILL_MODE = 0
        const val FLASH_MODE = 3
    }
}
