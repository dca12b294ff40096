/*
 * Implements the activity's camera-ready, recording, parameter, camera-UI and Bluetooth device
 * callbacks, forwarding each one to MainActivity. setupCamera wires a newly ready camera into the
 * facade's controller and detects RAW support. It then restores the video flag and mode, builds
 * the parameter controller and UI helper, and attaches the capture-result and focus-distance
 * listeners once. Recording and device events are handed to the UI thread as task objects.
 * Firmware check results are stored per device address in MMKV and decide whether the update red
 * dot shows.
 */
package com.melravel.reefcolor

import android.bluetooth.BluetoothDevice
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Log
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import bluetooth.DeviceConnectionListener
import app.callbacks.DispatchingLambda
import app.camera2.SmoothZoomController
import app.camera2.ZoomValueCallback
import app.camera.ui.CameraParameterController
import app.camera.ui.CameraParameterUIHelper
import app.camera.ui.CameraUiCallback
import app.camera.ui.ParameterChangeListener
import app.camera.ui.ParameterCallback
import app.camera.ui.WhiteBalanceClickListener as ParameterClickListener
import app.device.MediaImageUtils as LogUtil
import app.device.MmkvHolder as MmkvStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.logging.RenderRegistry
import app.recording.CameraReadyListener
import app.recording.VideoRecordListener
import app.util.CollectionUtils

/**
 * Bridges camera, recording, parameter and Bluetooth callbacks to the activity. It keeps only the
 * activity reference, so new instances can be made freely, as setupCamera does for its listeners.
 */
class MainActivityCallbacks2
constructor(
    val activity: MainActivity
) : CameraReadyListener, VideoRecordListener, ParameterChangeListener, CameraUiCallback, DeviceConnectionListener {

    override fun setupCamera() {
        val cameraDomainFacade = this.activity.cameraDomainFacade
        // camera is force-unwrapped, so setupCamera must only run once the activity holds a
        // camera. Later lines read the same field with safe calls.
        val readyCamera = this.activity.camera!!
        val cameraSession = cameraDomainFacade.cameraController
        cameraSession.camera = readyCamera
        // The smooth zoom controller is created once, starting at zoom 1.0, and kept across later
        // binds. Its camera use case and listeners are reassigned on every bind.
        if (cameraSession.smoothZoomController == null) {
            val controller = SmoothZoomController()
            controller.currentZoom = 1.0f
            cameraSession.smoothZoomController = controller
        }
        val smoothZoomController = cameraSession.smoothZoomController!!
        smoothZoomController.cameraUseCase = this.activity.cameraApi
        val multiLensZoomUseCase = cameraDomainFacade.zoomFeature
        if (multiLensZoomUseCase != null) {
            // The zoom feature is wrapped with 0 for zoomListener and 1 for zoomRangeListener.
            // Without a zoom feature, listeners set on an earlier bind are left as they were.
            smoothZoomController.zoomListener = ZoomValueCallback(multiLensZoomUseCase, 0)
            smoothZoomController.zoomRangeListener = ZoomValueCallback(multiLensZoomUseCase, 1)
        }
        try {
            // "camera" is the Context.CAMERA_SERVICE name.
            val manager = cameraSession.context.getSystemService("camera") as CameraManager
            val cameraId: String? = cameraSession.camera?.cameraId
            // Without a camera id, RAW is marked unsupported instead of being queried.
            if (cameraId == null) {
                if (LogUtil.logEnabled) {
                    Log.w("LogUtil", "\u65e0\u6cd5\u63d0\u53d6\u76f8\u673aID\uff0c\u4f7f\u7528\u9ed8\u8ba4\u503c")
                }
                cameraSession.isRawSupported = false
            } else {
                val cameraCharacteristics = manager.getCameraCharacteristics(cameraId)
                // 3 = RAW capability, 32 = RAW_SENSOR output format
                val capabilities = cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
                val hasRawCapability = capabilities != null && 3 in capabilities
                val map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                val outputFormats: IntArray? = map?.outputFormats
                val hasRawFormat = outputFormats != null && 32 in outputFormats
                // Both checks must pass. For example, the capability is listed but format 32 is
                // missing gives false, and so does the reverse.
                val rawSupported = hasRawCapability && hasRawFormat
                cameraSession.isRawSupported = rawSupported
                LogUtil.logInfo("LogUtil",
                    "Raw\u6355\u83b7\u652f\u6301\u68c0\u6d4b: \u80fd\u529b=$hasRawCapability, \u683c\u5f0f=$hasRawFormat" +
                        ", \u603b\u4f53=$rawSupported"
                )
            }
        } catch (e: Exception) {
            // Any failure in the lookup, such as getCameraCharacteristics throwing, also leaves
            // RAW marked unsupported.
            LogUtil.logError("\u68c0\u6d4bRaw\u6355\u83b7\u652f\u6301\u65f6\u51fa\u9519: ${e.message}")
            cameraSession.isRawSupported = false
        }
        val logger = RenderRegistry.logger
        logger.d("Camera ready and set to domain facade with multiLensZoomUseCase")
        // The activity's captureListener is set as the recording listener on every bind, before
        // the mode is applied.
        this.activity.camera?.setOnVideoRecordListener(this.activity.captureListener)
        // The camera keeps the screen's mode: a reset to photo here would rebind the camera out of
        // video mode on every bind, and applyCameraMode would rebind it back.
        this.activity.camera?.setVideoMode(this.activity.isVideoMode)
        this.activity.refreshCameraUi()
        this.activity.applyCameraMode(this.activity.cameraSettings.currentMode)
        // The RAW status check is launched in lifecycleScope on the main dispatcher. It does not
        // block this method and is cancelled with the activity's lifecycle.
        this.activity.lifecycleScope.launch(Dispatchers.Main) { activity.checkRawSupportStatus() }
        this.activity.camera?.let { camera2 ->
            this.activity.parameterController =
                CameraParameterController(camera2, this.activity.cameraSettings, this.activity)
            this.activity.parameterUIHelper =
                CameraParameterUIHelper(this.activity.binding, this.activity.parameterController)
            this.activity.parameterController.setOnParameterChangeListener(MainActivityCallbacks2(this.activity))
            this.activity.parameterUIHelper!!.setOnUIUpdateListener(MainActivityCallbacks2(this.activity))
            val uiHelper = this.activity.parameterUIHelper!!
            val helperBinding = uiHelper.binding
            helperBinding.horizontalWheelView.onValueChanged = DispatchingLambda(uiHelper, 5)::invoke
            helperBinding.ivExposureCompensation.setOnClickListener(ParameterClickListener(uiHelper, 1))
            helperBinding.ivColorTemperatureTone.setOnClickListener(ParameterClickListener(uiHelper, 2))
            helperBinding.ivShutterSpeed.setOnClickListener(ParameterClickListener(uiHelper, 3))
            helperBinding.ivIso.setOnClickListener(ParameterClickListener(uiHelper, 4))
            helperBinding.ivManualFocus.setOnClickListener(ParameterClickListener(uiHelper, 5))
            helperBinding.llManualFocus.setOnClickListener(ParameterClickListener(uiHelper, 6))
            helperBinding.ivReduction.setOnClickListener(ParameterClickListener(uiHelper, 7))
            helperBinding.btnColorTemp3200.setOnClickListener(ParameterClickListener(uiHelper, 8))
            helperBinding.btnColorTemp5600.setOnClickListener(ParameterClickListener(uiHelper, 0))
            // The slider's value is converted to Float before it reaches the callback.
            ParameterCallback(uiHelper, 3).let { cb -> helperBinding.colorTemperatureSlider.setOnValueChangedListener { cb(it.toFloat()) } }
            // Touch areas are expanded by 12 for the settings and reduction icons and by 10 for
            // the rest. The color temperature row is expanded only when color temperature is
            // supported.
            CollectionUtils.expandTouchArea(helperBinding.ivParamSetting, 12)
            CollectionUtils.expandTouchArea(helperBinding.ivReduction, 12)
            CollectionUtils.expandTouchArea(helperBinding.ivExposureCompensation, 10)
            CollectionUtils.expandTouchArea(helperBinding.ivManualFocus, 10)
            if (uiHelper.isColorTempSupported) {
                CollectionUtils.expandTouchArea(helperBinding.llColorTemperatureTone, 10)
            }
            CollectionUtils.expandTouchArea(helperBinding.ivShutterSpeed, 10)
            CollectionUtils.expandTouchArea(helperBinding.ivIso, 10)
            // The manual focus row is hidden (View.GONE) for a front-facing camera and shown
            // otherwise. An unknown facing counts as back.
            this.activity.parameterUIHelper!!.binding.llManualFocus.setVisibility(if ((this.activity.camera?.isFrontFacing() == true)) 8 else 0)
            // The settings icon on the main binding gets separate click, long-click and touch
            // handlers.
            this.activity.binding.ivParamSetting.setOnClickListener(MainActivityClickListener2(this.activity, 4))
            this.activity.binding.ivParamSetting.setOnLongClickListener(ModeSectorLongClickListener(this.activity))
            this.activity.binding.ivParamSetting.setOnTouchListener(MainTouchListener(this.activity, 0))
            // The panel is opened with false, and updateAutoState runs last, after every listener
            // above is attached.
            this.activity.parameterUIHelper!!.openParameterPanel(false)
            this.activity.parameterController.updateAutoState()
            logger.d("Parameter controllers initialized successfully")
        }
        // The camera UI is refreshed again now that the parameter helper exists.
        this.activity.refreshCameraUi()
        this.activity.camera?.let { camera ->
            if (this.activity.captureResultListener == null) {
                val captureResultListener = ParameterChangeHandler(this.activity)
                this.activity.captureResultListener = captureResultListener
                camera.addOnCaptureResultListener(captureResultListener)
            }
            if (this.activity.focusDistanceListener == null) {
                val focusDistanceListener = ActivityProgressCallback(this.activity, camera)
                this.activity.focusDistanceListener = focusDistanceListener
                camera.addOnFocusDistanceListener(focusDistanceListener)
            }
        }
        // Observers and saved camera state are restored last, after the controllers and listeners
        // above exist.
        this.activity.initCameraObservers()
        this.activity.restoreCameraState()
    }

    override fun onDeviceChanged(device: BluetoothDevice) {
        RenderRegistry.logger.d("Current device changed to: ${device.name}")
        // runOnUiThread runs the task at once when already on the UI thread, and posts it
        // otherwise.
        this.activity.runOnUiThread(DeviceConnectionTask(this.activity, device, 0))
    }

    // Stores the result under keys suffixed with the device address. An update with a non-blank
    // version saves firmware_latest_version_ and sets firmware_has_update_ to true. Any other
    // result removes the stored version and sets the flag to false. A blank address stores
    // nothing.
    override fun onFirmwareUpdateChecked(address: String, latestVersion: String?, hasUpdate: Boolean) {
        val savedAddress: String? = if (address.isBlank()) null else address
        if (savedAddress != null) {
            if (hasUpdate && latestVersion != null && !latestVersion.isBlank()) {
                MmkvStore.mmkv.putString("firmware_latest_version_".plus(savedAddress), latestVersion)
                MmkvStore.mmkv.putBoolean("firmware_has_update_".plus(savedAddress), true)
            } else {
                MmkvStore.mmkv.removeValueForKey("firmware_latest_version_".plus(savedAddress))
                MmkvStore.mmkv.putBoolean("firmware_has_update_".plus(savedAddress), false)
            }
            RenderRegistry.logger.d("FirmwareUpdateHintStore setLastCheck $address latestVersion = $latestVersion hasupdate = $hasUpdate")
        } else {
            RenderRegistry.logger.d("FirmwareUpdateHintStore setLastCheck skipped: empty address")
        }
        val currentDevice: BluetoothDevice? = MainActivity.currentDevice()
        val isCurrentDevice = currentDevice != null && currentDevice.address == address
        // This is the address again, or null when blank, so a blank address reads no seen version.
        val lastCheckUserId: String? = address.takeIf { !address.isBlank() }
        val str: String? = if (lastCheckUserId == null) {
            RenderRegistry.logger.d("FirmwareUpdateHintStore getSeenVersion skipped: empty address")
            null
        } else {
            val string = MmkvStore.mmkv.getString("firmware_seen_version_".plus(lastCheckUserId), null)
            RenderRegistry.logger.d("FirmwareUpdateHintStore getSeenVersion $address -> $string")
            string
        }
        // The red dot shows only when every condition holds: an update exists, the address is the
        // current device's, and the version is non-blank and differs from the seen version. For
        // example, latest "B" with seen "B" hides it, while seen null shows it.
        val shouldShow = hasUpdate && isCurrentDevice && latestVersion != null && !latestVersion.isBlank() && latestVersion != str
        // shouldShow is computed on the calling thread, and only the visibility change is moved to
        // the UI thread.
        this.activity.runOnUiThread { this.activity.binding.ivUpdateRedPoint.isVisible = shouldShow }
    }

    override fun onFlashLightChanged(device: BluetoothDevice, isOn: Boolean) {
        RenderRegistry.logger.d("Flash light independent switch changed for device: ${device.name}, address=${device.address}, isOn=$isOn")
        // device and isOn go only to the log. The UI work is an AutoHideRunnable with 10, posted
        // to the UI thread.
        this.activity.runOnUiThread(AutoHideRunnable(this.activity, 10))
    }

    // Needs a camera that supports manual focus, and parameterUIHelper already built by
    // setupCamera, since it is force-unwrapped.
    override fun onManualFocusClicked() {
        val camera = this.activity.camera
        if (camera == null || !camera.supportsManualFocus()) {
            return
        }
        val uiHelper = this.activity.parameterUIHelper!!
        if (!uiHelper.isParameterPanelOpen) {
            uiHelper.openParameterPanel(true)
        }
        // Uses the stored manualFocusProgress while manual focus is active, or else the camera's
        // current focus distance percent. The result is clamped, so 130 becomes 100 and -5 becomes
        // 0.
        val progressToSync = if (this.activity.isManualFocusActive) this.activity.manualFocusProgress else camera.getFocusDistancePercent()
        this.activity.parameterUIHelper!!.enterManualFocus(progressToSync.coerceIn(0, 100))
    }

    override fun onVideoRecordingCompleted(durationMs: Long, videoPath: String) {
        // Completion handling moves to the UI thread in RecordingCompletedTask.
        this.activity.runOnUiThread(RecordingCompletedTask(videoPath, durationMs, this.activity))
    }

    override fun onVideoRecordingError(error: String) {
        // Mode 0 makes CameraErrorTask log the error and reset the recording state.
        this.activity.runOnUiThread(CameraErrorTask(error, this.activity, 0))
    }

    override fun onDeviceDisconnected(device: BluetoothDevice) {
        RenderRegistry.logger.d("Device connection listener triggered1 - Disconnected: ${device.name}")
        // Disconnect handling is posted on mainHandler 500 ms later rather than run at once.
        this.activity.mainHandler.postDelayed(DeviceConnectionTask(this.activity, device, 2), 500L)
    }
}
