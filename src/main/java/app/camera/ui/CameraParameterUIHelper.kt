/*
 * Drives the camera parameter panel: it shows and hides the panel and its seekbar area, switches
 * between the five parameters, and picks the icons that show whether each parameter is in its
 * automatic state. Parameter values come from parameterController. The activity reached through
 * uiUpdateListener supplies the manual focus flag, the settings panel and the popup state. The
 * fields isParameterPanelOpen, isInParameterMode and currentParameter are the state that every
 * icon method reads. The enter methods set them before refreshing icons, and closeParameterPanel
 * returns them to closed, list mode and -1. Live readings come from capture and focus listeners
 * registered through the controller and cleared by stopRealTimeParameterMonitoring.
 */
package app.camera.ui

import android.view.View
import app.device.DeviceModelDetector
import com.melravel.reefcolor.MainActivityCallbacks2
import com.melravel.reefcolor.databinding.ActivityMainBinding
import kotlin.jvm.internal.Ref

/**
 * Steps that need the activity only take effect after setOnUIUpdateListener; until then they are
 * skipped, and the manual focus flag reads as not true.
 */
class CameraParameterUIHelper(
    val binding: ActivityMainBinding,
    val parameterController: CameraParameterController
) {
    /**
     * Null makes each activity step a no-op and makes the manual focus checks read as not true.
     */
    var uiUpdateListener: CameraUiCallback? = null
    /**
     * True between openParameterPanel and closeParameterPanel; both check it, so a repeated open
     * or close does nothing.
     */
    var isParameterPanelOpen = false
    /**
     * False while the panel shows its parameter list, true once an enter method has switched to
     * one parameter's wheel or slider.
     */
    var isInParameterMode = false
    /**
     * The JVM setter is renamed because the default setter name would clash with the
     * setCurrentParameter method below, which also refreshes icons; -1 means no parameter is
     * selected.
     */
    @set:JvmName("assignCurrentParameter")
    var currentParameter = -1
    /**
     * Set true only around the silent value sets in setWheelValue and the colour temperature
     * reset, and put back to false in finally even if the set throws.
     */
    var suppressColorTempSliderCallback = false
    /**
     * Computed once at construction; when false, the colour temperature entry is hidden here and
     * in openParameterPanel, and enterColorTemperature returns early.
     */
    val isColorTempSupported = !DeviceModelDetector.isBrand("huawei")

    init {
        binding.llColorTemperatureTone.visibility =
            if (isColorTempSupported) View.VISIBLE else View.GONE
    }

    // Parameters: 0 exposure compensation, 1 color temperature, 2 shutter speed, 3 ISO, 4 manual focus.
    fun updateSettingIcon() {
        // Each id here equals the selected-state id that updateParameterIcons uses for the same
        // parameter; for example currentParameter 2 in parameter mode picks the shutter speed's
        // selected id.
        val iconRes: Int? = if (isInParameterMode) {
            when (currentParameter) {
                0 -> 2131755064
                1 -> 2131755061
                2 -> 2131755075
                3 -> 2131755070
                4 -> 2131755067
                else -> null
            }
        } else {
            // In list mode, or with currentParameter -1 or out of range, iconRes stays null and
            // the activity's own method picks the icon.
            null
        }

        if (iconRes != null) {
            binding.ivParamSetting.setImageResource(iconRes)
            return
        }
        // Outside a parameter the activity decides which setting icon is shown.
        uiUpdateListener?.let { (it as MainActivityCallbacks2).activity.updateSettingIcon() }
    }

    fun updateParameterIcons() {
        // Each icon picks from three states, in this order: the auto state wins over selection,
        // then selected, then plain. Exposure compensation 0 counts as auto exposure.
        val isAutoExposure = parameterController.cameraApi.getExposureCompensation() == 0
        binding.ivExposureCompensation.setImageResource(
            when {
                isAutoExposure -> 2131755063
                currentParameter == 0 -> 2131755064
                else -> 2131755062
            }
        )

        // A whiteBalance of 0 counts as automatic colour temperature, the same test
        // updateReductionIcon uses.
        val currentColorTempValue = parameterController.cameraSettings.whiteBalance
        val isAutoColorTemp = currentColorTempValue == 0
        binding.ivColorTemperatureTone.setImageResource(
            when {
                isAutoColorTemp -> 2131755060
                currentParameter == 1 -> 2131755061
                else -> 2131755059
            }
        )

        val isAutoShutter = parameterController.isAutoShutter()
        binding.ivShutterSpeed.setImageResource(
            when {
                isAutoShutter -> 2131755074
                currentParameter == 2 -> 2131755075
                else -> 2131755073
            }
        )

        val isAutoIso = parameterController.isAutoIso()
        binding.ivIso.setImageResource(
            when {
                isAutoIso -> 2131755069
                currentParameter == 3 -> 2131755070
                else -> 2131755068
            }
        )

        // This is true only when the activity reports isManualFocus, so the first branch below
        // applies whenever manual focus is off or no listener is set.
        val isAutoFocus = (uiUpdateListener as MainActivityCallbacks2?)?.activity?.isManualFocus == true

        binding.ivManualFocus.setImageResource(
            when {
                !isAutoFocus -> 2131755066
                currentParameter == 4 -> 2131755067
                else -> 2131755065
            }
        )
    }

    /**
     * Before the panel appears, the settings panel is closed if open and any shown popup is
     * dismissed.
     */
    fun openParameterPanel(animated: Boolean) {
        if (!isParameterPanelOpen) {
            uiUpdateListener?.let {
                val activity = (it as MainActivityCallbacks2).activity
                app.logging.RenderRegistry.helper.log("onBeforeParameterPanelOpen ${activity.isSettingsPanelOpen}")
                if (activity.isSettingsPanelOpen) {
                    activity.closeSettingsPanel()
                }
                val popup = activity.currentPopup
                if (popup != null && popup.isShow()) {
                    activity.currentPopup?.dismiss()
                }
            }
            binding.cameraSettingContainer.visibility = View.VISIBLE
            // When animated, the container starts one full width to the left and the 300 ms
            // animation below slides it to 0; a container that has not been measured yet has width
            // 0, so it starts at 0.
            if (animated) {
                binding.cameraSettingContainer.translationX =
                    -binding.cameraSettingContainer.width.toFloat()
            } else {
                binding.cameraSettingContainer.translationX = 0f
            }
            // The panel always opens in list mode: the parameter list shows, and the reset button
            // and seekbar area are hidden.
            binding.llParamSetting.visibility = View.VISIBLE
            binding.ivReduction.visibility = View.GONE
            binding.parameterSeekbarLl.visibility = View.GONE
            binding.llColorTemperatureTone.visibility =
                if (isColorTempSupported) View.VISIBLE else View.GONE
            if (animated) {
                binding.cameraSettingContainer.animate().translationX(0f).setDuration(300).start()
            }

            isParameterPanelOpen = true
            isInParameterMode = false
            // The icon refreshes run after the flags change because each of them reads
            // isInParameterMode and currentParameter.
            syncCurrentParameters()
            updateReductionIcon()
            updateSettingIcon()
        }
    }

    fun closeParameterPanel() {
        if (isParameterPanelOpen) {
            stopRealTimeParameterMonitoring()
            // Unlike opening, closing leaves the container visible and in place; only the seekbar
            // area is hidden and the list is restored.
            binding.cameraSettingContainer.visibility = View.VISIBLE
            binding.cameraSettingContainer.translationX = 0f
            binding.parameterSeekbarLl.visibility = View.GONE
            binding.llParamSetting.visibility = View.VISIBLE
            binding.ivReduction.visibility = View.GONE
            isInParameterMode = false
            currentParameter = -1
            setCurrentParameter(-1)
            syncCurrentParameters()
            updateReductionIcon()
            updateSettingIcon()
            parameterController.updateAutoState()
        }
    }

    fun enterExposureCompensation() {
        // Each enter method keeps this order: select the parameter (which refreshes icons), swap
        // the list for the reset button and the right input, show the seekbar area, set parameter
        // mode, then configure the input in a posted runnable.
        setCurrentParameter(0)
        binding.llParamSetting.visibility = View.GONE
        binding.ivReduction.visibility = View.VISIBLE
        binding.colorTemperatureLl.visibility = View.GONE
        binding.horizontalWheelView.visibility = View.VISIBLE
        showSeekbarWithAnimation()

        isInParameterMode = true
        updateSettingIcon()

        // Deferred with post so the wheel, just made visible, is configured after the current UI
        // pass.
        binding.horizontalWheelView.post(WheelSetupRunnable(this, 3))
        updateReductionIcon()
    }

    fun enterColorTemperature() {
        // Returns before any state changes, so on unsupported devices the panel stays as it was.
        if (!isColorTempSupported) {
            app.logging.RenderRegistry.helper.log(
                "CameraParameterUIHelper: color temperature entry is disabled for current device"
            )
            return
        }
        stopRealTimeParameterMonitoring()
        setCurrentParameter(1)
        binding.llParamSetting.visibility = View.GONE
        binding.ivReduction.visibility = View.VISIBLE
        binding.horizontalWheelView.visibility = View.GONE
        binding.colorTemperatureLl.visibility = View.VISIBLE
        showSeekbarWithAnimation()

        isInParameterMode = true
        updateSettingIcon()

        // The slider is configured after it becomes visible; the kind argument differs per
        // parameter: 1 here, 3 for exposure, 0 for shutter speed and 2 for ISO.
        binding.colorTemperatureSlider.post(WheelSetupRunnable(this, 1))
        updateColorTempButtons()
        updateReductionIcon()
    }

    fun updateColorTempButtons() {
        // Does nothing unless colour temperature is the parameter being edited, so calls from
        // syncCurrentParameters in list mode leave the buttons untouched.
        if (!isInParameterMode || currentParameter != 1) {
            return
        }

        val currentTemp = parameterController.cameraSettings.whiteBalance
        // Only the two presets can light a button. For example, whiteBalance 3200 selects the 3200
        // button, while 4500 maps to -1 and leaves both plain; 0 (automatic) also leaves both
        // plain.
        val effectiveTemp = when (currentTemp) {
            0, 3200, 5600 -> currentTemp
            else -> -1
        }

        binding.btnColorTemp3200.setImageResource(
            if (effectiveTemp == 3200) 2131755181 else 2131755180
        )
        binding.btnColorTemp5600.setImageResource(
            if (effectiveTemp == 5600) 2131755174 else 2131755173
        )
    }

    fun enterShutterSpeed() {
        stopRealTimeParameterMonitoring()
        setCurrentParameter(2)
        binding.llParamSetting.visibility = View.GONE
        binding.ivReduction.visibility = View.VISIBLE
        binding.colorTemperatureLl.visibility = View.GONE
        binding.horizontalWheelView.visibility = View.VISIBLE
        showSeekbarWithAnimation()
        isInParameterMode = true
        updateSettingIcon()
        binding.horizontalWheelView.post(WheelSetupRunnable(this, 0))
        updateReductionIcon()

        // Live readings start only while shutter speed is automatic;
        // startRealTimeParameterMonitoring repeats the same check.
        if (parameterController.isAutoShutter()) {
            startRealTimeParameterMonitoring(2)
        }
    }

    fun enterIso() {
        stopRealTimeParameterMonitoring()
        setCurrentParameter(3)
        binding.llParamSetting.visibility = View.GONE
        binding.ivReduction.visibility = View.VISIBLE
        binding.colorTemperatureLl.visibility = View.GONE
        binding.horizontalWheelView.visibility = View.VISIBLE
        showSeekbarWithAnimation()

        isInParameterMode = true
        updateSettingIcon()

        binding.horizontalWheelView.post(WheelSetupRunnable(this, 2))
        updateReductionIcon()

        if (parameterController.isAutoIso()) {
            startRealTimeParameterMonitoring(3)
        }
    }

    /**
     * currentProgress is placed on the wheel only after the wheel has been given the 0 to 100
     * range.
     */
    fun enterManualFocus(currentProgress: Int) {
        stopRealTimeParameterMonitoring()
        setCurrentParameter(4)
        binding.llParamSetting.visibility = View.GONE
        binding.ivReduction.visibility = View.VISIBLE
        binding.colorTemperatureLl.visibility = View.GONE
        binding.horizontalWheelView.visibility = View.VISIBLE
        showSeekbarWithAnimation()

        isInParameterMode = true
        updateSettingIcon()

        binding.horizontalWheelView.post {
            // Manual focus is a percent, 0 to 100.
            binding.horizontalWheelView.setRange(0f, 100f)
            setWheelValue(currentProgress.toFloat())
        }
        updateReductionIcon()

        // Monitoring starts unless the activity reports manual focus. A missing listener counts as
        // not auto.
        if ((uiUpdateListener as MainActivityCallbacks2?)?.activity?.isManualFocus != true) {
            startRealTimeParameterMonitoring(4)
        }
    }

    /**
     * Returns at once when no parameter is selected, so calling it from list mode does nothing.
     */
    fun resetCurrentParameter() {
        if (currentParameter == -1) return

        app.logging.RenderRegistry.helper.log(
            "CameraParameterUIHelper: resetCurrentParameter: $currentParameter"
        )

        when (currentParameter) {
            0 -> {
                // Exposure compensation and the wheel both go back to 0; setCurrentParameter is
                // called again so the icons reflect the reset value.
                parameterController.resetExposureCompensation()
                setWheelValue(0f)
                setCurrentParameter(0)
                updateReductionIcon()
            }

            1 -> {
                parameterController.resetWhiteBalance()
                // The controller's white balance is reset, then the slider is moved to 5000 with
                // the flag raised for the duration of the set.
                suppressColorTempSliderCallback = true
                try {
                    binding.colorTemperatureSlider.setValueSilently(5000f)
                } finally {
                    suppressColorTempSliderCallback = false
                }
                updateColorTempButtons()
                updateReductionIcon()
            }

            2 -> {
                // Shutter speed and ISO are reset together in this branch and the next; the wheel
                // goes to 50 for shutter speed and to 100 for ISO.
                parameterController.resetShutterSpeed()
                parameterController.resetIso()
                setWheelValue(50f)
                setCurrentParameter(2)
                updateReductionIcon()
            }

            3 -> {
                parameterController.resetIso()
                parameterController.resetShutterSpeed()
                setWheelValue(100f)
                setCurrentParameter(3)
                updateReductionIcon()
            }

            // Focus is not reset in the controller; only the wheel returns to 0, and monitoring
            // restarts when the activity does not report manual focus.
            4 -> {
                setWheelValue(0f)
                updateReductionIcon()
                if ((uiUpdateListener as MainActivityCallbacks2?)?.activity?.isManualFocus != true) {
                    startRealTimeParameterMonitoring(4)
                }
            }
        }
    }

    /**
     * Refreshes the five parameter icons and then the preset buttons; the buttons change only
     * while colour temperature is being edited.
     */
    fun syncCurrentParameters() {
        app.logging.RenderRegistry.helper.log(
            "CameraParameterUIHelper: syncCurrentParameters - refreshing all parameter states"
        )
        updateParameterIcons()
        updateColorTempButtons()
        val exposureValue = parameterController.getNormalizedExposure()
        if (isColorTempSupported) {
            val temperature = parameterController.cameraSettings.whiteBalance
        }
        val isAutoShutter = parameterController.isAutoShutter()
        val isAutoIso = parameterController.isAutoIso()
        val isAutoFocus = (uiUpdateListener as MainActivityCallbacks2?)?.activity?.isManualFocus
    }

    /**
     * Used by the reset and enter paths to put a value on the wheel with
     * suppressColorTempSliderCallback raised for the duration of the write.
     */
    fun setWheelValue(value: Float) {
        suppressColorTempSliderCallback = true
        try {
            binding.horizontalWheelView.setValueSilently(value)
        } finally {
            suppressColorTempSliderCallback = false
        }
    }

    /**
     * Each parameter keeps at most one listener in the controller, and the previous one is removed
     * before the new one is added, so repeated calls do not stack listeners. Values reach the
     * wheel through ParameterCallback kind 0.
     */
    fun startRealTimeParameterMonitoring(parameter: Int) {
        app.logging.RenderRegistry.helper.log(
            "CameraParameterUIHelper: startRealTimeMonitoring for parameter: $parameter"
        )
        val controller = parameterController
        val camera = controller.cameraApi
        when (parameter) {
            // Live values go straight to the wheel; each listener forwards only changed values.
            2 -> if (controller.isAutoShutter()) {
                // Automatic exposure is switched on before the listener is registered; shutter
                // speed listens with kind 1 and ISO with kind 0, and both forward through
                // ParameterCallback kind 0.
                camera.setAutoExposure(true)
                val listener = CaptureParamListener(ParameterCallback(this, 0), 1)
                controller.shutterListener?.let { camera.removeOnCaptureResultListener(it) }
                controller.shutterListener = listener
                camera.addOnCaptureResultListener(listener)
            }

            3 -> if (controller.isAutoIso()) {
                camera.setAutoExposure(true)
                val listener = CaptureParamListener(ParameterCallback(this, 0), 0)
                controller.isoListener?.let { camera.removeOnCaptureResultListener(it) }
                controller.isoListener = listener
                camera.addOnCaptureResultListener(listener)
            }

            // Nothing starts if manual focus is unsupported or a manual focus is already set.
            4 -> if (camera.supportsManualFocus() && !camera.isManualFocusSet()) {
                // The reference starts null, so the first reading is always forwarded.
                val listener = FocusDistanceListener(controller, Ref.ObjectRef(), ParameterCallback(this, 0))
                controller.focusListener?.let { camera.removeOnFocusDistanceListener(it) }
                controller.focusListener = listener
                camera.addOnFocusDistanceListener(listener)
            }
        }
    }

    /**
     * Clearing is left entirely to the controller, which holds the shutter, ISO and focus listener
     * references.
     */
    fun stopRealTimeParameterMonitoring() {
        app.logging.RenderRegistry.helper.log("CameraParameterUIHelper: stopRealTimeMonitoring")
        parameterController.clearListeners()
    }

    // Turns the colour temperature presets with the screen; the panel's icons are turned by the
    // activity's orientation listener.
    fun updateOrientation(rotation: Int) {
        binding.btnColorTemp3200.rotation = rotation.toFloat()
        binding.btnColorTemp5600.rotation = rotation.toFloat()
    }

    /**
     * Every change made through this method refreshes the five parameter icons at once, since each
     * icon's selected state depends on currentParameter.
     */
    fun setCurrentParameter(parameter: Int) {
        currentParameter = parameter
        updateParameterIcons()
    }

    fun showSeekbarWithAnimation() {
        // Sets VISIBLE only when the area is not already shown, and runs no animation; isShown is
        // also false when an ancestor is hidden.
        if (!binding.parameterSeekbarLl.isShown) {
            binding.parameterSeekbarLl.visibility = View.VISIBLE
        }
    }

    fun updateReductionIcon() {
        // In parameter mode the icon reflects only the selected parameter; in list mode it
        // reflects all five together.
        val iconRes = when {
            isInParameterMode && currentParameter != -1 -> {
                when (currentParameter) {
                    0 -> {
                        // Exposure compensation and focus use the pair 2131755071 and 2131755072,
                        // while colour temperature, shutter speed and ISO use 2131755058 and
                        // 2131755057.
                        val autoExposure = parameterController.cameraApi.getExposureCompensation() == 0
                        if (autoExposure) 2131755071
                        else 2131755072
                    }

                    1 -> {
                        val isAutoTone = parameterController.cameraSettings.whiteBalance == 0
                        if (isAutoTone) 2131755058
                        else 2131755057
                    }

                    2 -> {
                        if (parameterController.isAutoShutter()) 2131755058
                        else 2131755057
                    }

                    3 -> {
                        if (parameterController.isAutoIso()) 2131755058
                        else 2131755057
                    }

                    4 -> {
                        // The same test as in updateParameterIcons: true only when the activity
                        // reports manual focus, which picks 2131755072.
                        val isAutoFocus =
                            (uiUpdateListener as MainActivityCallbacks2?)?.activity?.isManualFocus == true
                        if (isAutoFocus) 2131755072
                        else 2131755071
                    }

                    else -> 2131755071
                }
            }
            else -> {
                val isAutoExposure = parameterController.cameraApi.getExposureCompensation() == 0
                val isAutoShutter = parameterController.isAutoShutter()
                val isAutoIso = parameterController.isAutoIso()
                val isAutoColorTemp = parameterController.cameraSettings.whiteBalance == 0
                val isAutoFocus =
                    (uiUpdateListener as MainActivityCallbacks2?)?.activity?.isManualFocus == true
                // allAuto needs exposure compensation 0, automatic shutter speed and ISO, white
                // balance 0, and no reported manual focus; for example, compensation 1 with
                // everything else automatic picks 2131755072.
                val allAuto = isAutoExposure && isAutoShutter && isAutoIso && isAutoColorTemp && !isAutoFocus
                if (allAuto) 2131755071
                else 2131755072
            }
        }
        binding.ivReduction.setImageResource(iconRes)
    }

    /**
     * Every use of the listener in this class casts it to MainActivityCallbacks2.
     */
    fun setOnUIUpdateListener(listener: CameraUiCallback) {
        uiUpdateListener = listener
    }
}
