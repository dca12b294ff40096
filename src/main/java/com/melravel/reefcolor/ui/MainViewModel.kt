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
import com.melravel.reefcolor.utils.FlashLightParams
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
    // The settings of the light in control, kept per device under the keys the connection
    // manager and the capture read (FlashLightParams, flash_light_brightness_<address>, ...).
    val fillLightMode = MutableLiveData(DEFAULT_FILL_MODE)
    val fillLightBrightness = MutableLiveData(DEFAULT_BRIGHTNESS)
    val flashLightBrightness = MutableLiveData(DEFAULT_BRIGHTNESS)
    val flashLightDuration = MutableLiveData(FlashLightParams.defaultParams().flashDurationMs)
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
        if (state.brightness != brightness) manager.getManager(address)?.sendCommand(CMD_ZOOM_BRIGHTNESS, brightness.toByte())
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

    /** The connected devices of the kind asked for. */
    fun connectedLightDevices(filter: LightDeviceFilter): List<BluetoothDevice> =
        manager.deviceManagers.values.mapNotNull { it.connectedDevice }.filter { matches(it, filter) }

    fun refreshFlashLightDevices(filter: LightDeviceFilter): Boolean {
        val connected = connectedLightDevices(LightDeviceFilter.ALL)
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
        val address = device.address
        fillLightMode.value = FlashLightParams.getFillLightMode(address)
        fillLightBrightness.value = MmkvHolder.mmkvStore.getInt("supple_light_brightness_$address", DEFAULT_BRIGHTNESS)
        flashLightBrightness.value = MmkvHolder.mmkvStore.getInt("flash_light_brightness_$address", DEFAULT_BRIGHTNESS)
        flashLightDuration.value = FlashLightParams.getFlashDuration(address)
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

    // 0..2 are the fill light's warm, cold and medium colour, 3 and above the flash.
    fun getSavedFlashLightMode(): Int = currentAddress()?.let { FlashLightParams.getFlashMode(it) } ?: DEFAULT_FILL_MODE

    fun setFillLightMode(mode: Int) {
        fillLightMode.value = mode
        val address = currentAddress() ?: return
        if (mode < FLASH_MODE) MmkvHolder.mmkvStore.putInt("fill_light_mode_$address", mode)
        FlashLightParams.setFlashMode(mode, address)
        manager.setFlashLightModeForDevice(mode, address)
    }

    // Without a saved mode the light goes back to the fill colour last chosen for it, which the
    // popup shows; fillLightMode may still hold the flash mode.
    fun switchToFillLightMode(savedMode: Int?) =
        setFillLightMode(savedMode ?: currentAddress()?.let { FlashLightParams.getFillLightMode(it) } ?: fillLightMode.value ?: DEFAULT_FILL_MODE)

    fun switchToFlashLightMode(savedMode: Int?) = setFillLightMode(savedMode ?: FLASH_MODE)

    // Shows the fill light tab without sending a mode to the device.
    fun switchToFillLightTabLocally() {
        if ((fillLightMode.value ?: 0) >= FLASH_MODE) fillLightMode.value = DEFAULT_FILL_MODE
    }

    fun setFillLightBrightness(value: Int) {
        fillLightBrightness.value = value
        val address = currentAddress() ?: return
        MmkvHolder.mmkvStore.putInt("supple_light_brightness_$address", value)
        manager.setSuppleLightBrightnessForDevice(value, address)
    }

    fun setFlashLightBrightness(value: Int) {
        flashLightBrightness.value = value
        val address = currentAddress() ?: return
        MmkvHolder.mmkvStore.putInt("flash_light_brightness_$address", value)
        manager.setFlashLightBrightnessForDevice(value, address)
    }

    // The duration goes out with each flash command at capture (RemoteControlManager.sendFlashCommand).
    fun setFlashLightDuration(value: Int) {
        flashLightDuration.value = value
        currentAddress()?.let { MmkvHolder.mmkvStore.putInt("flash_light_duration_$it", value) }
    }

    fun resetFillLightBrightness() = setFillLightBrightness(DEFAULT_BRIGHTNESS)

    fun resetFlashLightBrightness() = setFlashLightBrightness(DEFAULT_BRIGHTNESS)

    fun resetFlashLightDuration() = setFlashLightDuration(FlashLightParams.defaultParams().flashDurationMs)

    fun isFillBrightnessDefault(): Boolean = (fillLightBrightness.value ?: DEFAULT_BRIGHTNESS) == DEFAULT_BRIGHTNESS

    fun isFlashBrightnessDefault(): Boolean = (flashLightBrightness.value ?: DEFAULT_BRIGHTNESS) == DEFAULT_BRIGHTNESS

    fun isFlashDurationDefault(): Boolean = flashLightDuration.value == FlashLightParams.defaultParams().flashDurationMs

    // ---- zoom fill light ----
    private fun targets(): List<String> =
        if (zoomFillLightMultiControlEnabled.value == true) {
            lightDevices.filter { matches(it, LightDeviceFilter.ZOOM_ONLY) }.map { it.address }
        } else {
            listOfNotNull(currentAddress())
        }

    // Zoom fill lights take percentages (0..100) through their own commands; the light reports
    // the state it took, which comes back as zoomFillLightState.
    private fun sendToZoomLights(command: Byte, value: Int) {
        RenderRegistry.helper.debug("ZOOM_FILL_LIGHT command=$command value=$value targets=${targets()}")
        targets().forEach { manager.getManager(it)?.sendCommand(command, value.coerceIn(0, 100).toByte()) }
    }

    fun setCurrentZoomFillLightBrightness(brightness: Int) = sendToZoomLights(CMD_ZOOM_BRIGHTNESS, brightness)

    fun setCurrentZoomFillLightColorTemperature(value: Int) = sendToZoomLights(CMD_ZOOM_COLOR_TEMPERATURE, value)

    fun setCurrentZoomFillLightFocalLength(focalLength: Int) = sendToZoomLights(CMD_ZOOM_FOCAL_LENGTH, focalLength)

    fun toggleCurrentZoomFillLightPower() {
        val on = zoomFillLightState.value?.isPowerOn ?: false
        sendToZoomLights(CMD_ZOOM_POWER, if (on) 0 else 1)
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
        const val DEFAULT_FILL_MODE = 0
        const val FLASH_MODE = 3
        // DeviceProtocolManager's zoom fill light commands.
        const val CMD_ZOOM_BRIGHTNESS: Byte = 0x51
        const val CMD_ZOOM_COLOR_TEMPERATURE: Byte = 0x52
        const val CMD_ZOOM_FOCAL_LENGTH: Byte = 0x53
        const val CMD_ZOOM_POWER: Byte = 0x54

        // FirmwareUpdateHandler's second kind hands a version here; nothing in the app makes that
        // kind (the camera screen's checks run through FirmwareUpdateUseCase), so it is logged.
        @JvmStatic
        fun handleVersionResult(model: MainViewModel, force: Boolean, version: String) =
            RenderRegistry.helper.debug("version result $version force=$force")
    }
}
