/*
 * Bottom sheet that controls one zoom fill light through MainViewModel. Three arc sliders push
 * brightness, focal length and colour temperature into the view model, and LiveData observers feed
 * device state back through applyState, which redraws only the fields that differ from lastState.
 * onCreate must succeed in initializeFlashLightDevices, or the popup dismisses itself. After that
 * it registers the observers, pins boundAddress and runs refreshDeviceBinding. refreshUi starts
 * the view model's state sync and onDetachedFromWindow stops it, and the popup closes itself when
 * the pinned device loses its command connection or goes offline.
 */
package com.melravel.reefcolor.ui.components

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.lxj.xpopup.core.BottomPopupView
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.R
import app.callbacks2.LightSettingsClickListener2
import app.callbacks2.LightSettingsPopup2Callback3
import com.melravel.reefcolor.databinding.LightSettingsPopup2Binding
import com.melravel.reefcolor.ui.MainViewModel
import app.device.AppUtils
import app.device.ZoomFillLightState
import app.logging.RenderRegistry

/**
 * addressOverride is handed unchanged to initializeFlashLightDevices, and onFocusModeChanged, when
 * not null, receives every focus mode this popup sets or toggles.
 */
@SuppressLint("ViewConstructor")
class LightSettingsPopup2(
    context: MainActivity,
    private val addressOverride: String?,
    private val onFocusModeChanged: ((Int) -> Unit)?
) : BottomPopupView(context) {

    /**
     * ViewModelProvider keyed on the activity returns the activity-scoped MainViewModel, so this
     * popup reads and writes the same instance as the activity.
     */
    private val viewModel: MainViewModel by lazy { ViewModelProvider(context)[MainViewModel::class.java] }
    /**
     * Assigned only in onCreate, so any method that touches it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var binding: LightSettingsPopup2Binding
    /**
     * Diff baseline for applyState and source of overlay intensity in onColorTemperatureChanged;
     * it stays null until the first state arrives.
     */
    var lastState: ZoomFillLightState? = null
    var lastAddress: String? = null
    /**
     * Once set to a non-blank address it never changes. While it is null,
     * isBoundDeviceDisconnected reports false, so no auto-close happens.
     */
    internal var boundAddress: String? = null

    /**
     * Caps the overlay alpha that comes from temperature alone: a value of 100 gives 1.0 × 0.4 =
     * 0.4 before the brightness factor is applied.
     */
    private val COLOR_TEMP_ALPHA_SCALE = 0.4f

    /**
     * Null LiveData values count as false. An unavailable control shows the _n icon at 0.65 alpha
     * whatever the enabled flag says. Available and enabled shows _p, and available but off shows
     * the plain icon.
     */
    internal fun updateMultiControlIcon() {
        val available = viewModel.zoomFillLightMultiControlAvailable.value == true
        val enabled = viewModel.zoomFillLightMultiControlEnabled.value == true
        val iconRes = when {
            !available -> R.mipmap.zoom_icon_signle_n
            enabled -> R.mipmap.zoom_icon_signle_p
            else -> R.mipmap.zoom_icon_signle
        }
        binding.btnMultiDeviceControl.setImageResource(iconRes)
        binding.btnMultiDeviceControl.alpha = if (available) 1f else 0.65f
    }

    internal fun onBrightnessChanged(progress: Float) {
        // Values are truncated and floored at 5. A drag to 3.7 becomes 3, so the slider snaps back
        // to 5 and the view model gets 5, while 42.9 is sent as 42.
        var safeProgress = progress.toInt()
        if (safeProgress < 5) {
            binding.arcBrightness.progress = 5f
            safeProgress = 5
        }
        viewModel.setCurrentZoomFillLightBrightness(safeProgress)
    }

    internal fun onFocalLengthChanged(progress: Float) {
        val focalLength = progress.toInt()
        val currentMode = viewModel.currentLightFocusMode.value
        // A manual focal drag forces focus mode 0. The host callback is told only when the mode
        // was something else, including null, since null != 0.
        if (currentMode != 0) {
            viewModel.setLightFocusMode(0)
            onFocusModeChanged?.invoke(0)
        }
        viewModel.setCurrentZoomFillLightFocalLength(focalLength)
        // Preview progress is the inverse of focal length: focal 30 gives 0.7 and focal 100 gives
        // 0.0.
        binding.ivLightPreview.progress = (100 - focalLength) / 100f
    }

    internal fun onColorTemperatureChanged(progress: Float) {
        val value = progress.toInt()
        // Same formula as applyState. A value of 50, with power on at brightness 60, gives 0.2 ×
        // (0.3 + 0.42) = 0.144, and the same value with power off gives 0.2 × 0.2 = 0.04. With no
        // lastState the overlay is left untouched, but the value is still sent.
        val strength = (value.coerceIn(0, 100) / 100f) * COLOR_TEMP_ALPHA_SCALE
        val intensity = lastState?.let { state ->
            if (state.isPowerOn) {
                0.3f + 0.7f * (state.brightness / 100f)
            } else {
                0.2f
            }
        }
        if (intensity != null) {
            binding.ivColorTemperatureOverlay.alpha = strength * intensity
        }
        viewModel.setCurrentZoomFillLightColorTemperature(value)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.light_settings_popup_2
    }

    override fun onCreate() {
        binding = LightSettingsPopup2Binding.bind(implView)
        binding.viewDebugCircles.visibility = View.GONE
        RenderRegistry.helper.debug("ZOOM_FILL_LIGHT链路: LightSettingsPopup2 onCreate addressOverride=$addressOverride")
        // With no ZOOM_ONLY device the popup dismisses before any slider, button or observer is
        // set up; only binding has been assigned at that point.
        if (!viewModel.initializeFlashLightDevices(addressOverride, MainViewModel.LightDeviceFilter.ZOOM_ONLY)) {
            RenderRegistry.helper.warn("ZOOM_FILL_LIGHT链路: LightSettingsPopup2初始化失败，无ZOOM_FILL_LIGHT设备，关闭弹窗")
            dismiss()
            return
        }
        // Progress drawing is off, so only the thumb bitmap marks the position over the
        // black-to-white track. Drags go to onBrightnessChanged.
        binding.arcBrightness.apply {
            startAngle = 140.575f
            sweepAngle = 88.85f
            controlBackgroundColor = Color.parseColor("#373941")
            setControlBackgroundGradientColors(null)
            showTrackBackground = true
            setTrackBackgroundGradientColors(intArrayOf(Color.parseColor("#000000"), Color.parseColor("#ffffff")))
            showProgress = false
            thumbRadius = dpToPx(16f)
            thumbBitmap = BitmapFactory.decodeResource(resources, R.mipmap.zoom_progress2)
            onProgressChanged = { progress, _ -> onBrightnessChanged(progress) }
        }
        // The track tapers from 3dp to 10dp scaled by density d. At density 2 that is 6px to 20px.
        binding.arcFlash.apply {
            val d = context.resources.displayMetrics.density
            startAngle = 310.575f
            sweepAngle = 88.85f
            controlBackgroundColor = Color.parseColor("#373941")
            setControlBackgroundGradientColors(null)
            showTrackBackground = true
            startTrackBackgroundWidth = 3f * d
            endTrackBackgroundWidth = 10f * d
            setTrackBackgroundGradientColors(intArrayOf(Color.parseColor("#909093"), Color.parseColor("#e1e2e3")))
            showProgress = false
            thumbRadius = dpToPx(16f)
            thumbBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_focus)
            onProgressChanged = { progress, _ -> onFocalLengthChanged(progress) }
        }
        // A negative sweep runs the arc the opposite way. This arc has no background or track,
        // only its thumb.
        binding.arcColorTemp.apply {
            startAngle = 134.425f
            sweepAngle = -88.85f
            setControlBackgroundGradientColors(null)
            controlBackgroundColor = Color.TRANSPARENT
            showTrackBackground = false
            showProgress = false
            thumbRadius = dpToPx(13f)
            thumbBitmap = BitmapFactory.decodeResource(resources, R.mipmap.zoom_progress0)
            onProgressChanged = { progress, _ -> onColorTemperatureChanged(progress) }
        }
        // Each button gets its own LightSettingsClickListener2 with a distinct index.
        binding.btnPower.setOnClickListener(LightSettingsClickListener2(this, 0))
        binding.btnMultiDeviceControl.setOnClickListener(LightSettingsClickListener2(this, 1))
        binding.btnFocusMode.visibility = View.VISIBLE
        binding.btnFocusMode.setOnClickListener(LightSettingsClickListener2(this, 2))
        (context as? Activity)?.let { _ ->
            val owner: LifecycleOwner = this@LightSettingsPopup2
            viewModel.currentFlashLightDevice.observe(owner) {
                refreshUi()
            }
            // The icon always updates. A full refresh runs only when multi-control turns on and a
            // state already exists, so switching it off changes just the icon.
            viewModel.zoomFillLightMultiControlEnabled.observe(owner) { enabled ->
                updateMultiControlIcon()
                if (!enabled) return@observe
                if (viewModel.zoomFillLightState.value != null) {
                    refreshUi()
                }
            }
            viewModel.zoomFillLightMultiControlAvailable.observe(owner) {
                updateMultiControlIcon()
            }
            viewModel.zoomFillLightConnectedCount.observe(owner) {
                updateMultiControlIcon()
            }
            // After the callback handles the mode, the focus arc is re-enabled at full opacity
            // whatever the mode is.
            viewModel.currentLightFocusMode.observe(owner) { mode ->
                LightSettingsPopup2Callback3(this, 6)(mode)
                binding.arcFlash.isEnabled = true
                binding.arcFlash.alpha = 1f
            }
            // Null states are ignored, so the last drawn values stay on screen.
            viewModel.zoomFillLightState.observe(owner) { state ->
                if (state != null) {
                    applyState(state)
                }
            }
        }
        // The address is pinned first so that refreshDeviceBinding's disconnect checks have a
        // target.
        bindDeviceAddress()
        refreshDeviceBinding()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        RenderRegistry.helper.debug("ZOOM_FILL_LIGHT链路: LightSettingsPopup2 detached，停止状态同步")
        // Pairs with the startZoomFillLightStateSync call in refreshUi.
        viewModel.stopZoomFillLightStateSync()
    }

    fun applyState(state: ZoomFillLightState) {
        val previous = lastState
        // With no previous state, previous?.x is null and never equals a real value, so the first
        // call marks all five flags changed.
        val brightnessChanged = previous?.brightness != state.brightness
        val colorTemperatureChanged = previous?.colorTemperature != state.colorTemperature
        val focalLengthChanged = previous?.focalLength != state.focalLength
        val powerChanged = previous?.isPowerOn != state.isPowerOn
        val batteryChanged = previous?.batteryLevel != state.batteryLevel
        // When nothing changed, the new state is still stored so the next comparison uses it, but
        // the redraw is skipped.
        if (
            !brightnessChanged &&
            !colorTemperatureChanged &&
            !focalLengthChanged &&
            !powerChanged &&
            !batteryChanged
        ) {
            lastState = state
            RenderRegistry.helper.debug("ZOOM_FILL_LIGHT链路: LightSettingsPopup2 UI状态未变化，跳过UI刷新 $state")
            return
        }
        lastState = state
        RenderRegistry.helper.debug(
            "ZOOM_FILL_LIGHT链路: LightSettingsPopup2 UI字段变化 brightness=$brightnessChanged colorTemperature=$colorTemperatureChanged focalLength=$focalLengthChanged power=$powerChanged battery=$batteryChanged state=$state"
        )
        if (brightnessChanged) {
            binding.arcBrightness.progress = state.brightness.toFloat()
        }
        if (focalLengthChanged) {
            binding.arcFlash.progress = state.focalLength.toFloat()
            binding.ivLightPreview.progress = (100 - state.focalLength) / 100f
        }
        if (colorTemperatureChanged) {
            binding.arcColorTemp.progress = state.colorTemperature.toFloat()
        }
        if (batteryChanged) {
            binding.ivBattery.progress = state.batteryLevel
        }
        // With power off the factor is 0.2. With power on it runs from 0.3 at brightness 0 to 1.0
        // at 100; brightness 50 gives 0.65.
        val brightnessFactor = if (state.isPowerOn) 0.3f + 0.7f * (state.brightness / 100f) else 0.2f
        if (brightnessChanged || powerChanged) {
            binding.ivLightPreview.alpha = brightnessFactor
            // When power is off, the zoom light view uses 0.45 instead of the 0.2 factor.
            val viewAlpha = if (state.isPowerOn) brightnessFactor else 0.45f
            binding.viewZoomLight.alpha = viewAlpha
        }
        if (brightnessChanged || colorTemperatureChanged || powerChanged) {
            // With power on, temperature 80 gives 0.32, which is then multiplied by the factor.
            // With power off the overlay gets a fixed 0.35 × 0.2 = 0.07.
            val colorAlpha = if (state.isPowerOn) {
                (state.colorTemperature.coerceIn(0, 100) / 100f) * COLOR_TEMP_ALPHA_SCALE
            } else {
                0.35f
            }
            binding.ivColorTemperatureOverlay.alpha = colorAlpha * brightnessFactor
        }
        if (powerChanged) {
            binding.btnPower.alpha = if (state.isPowerOn) 1f else 0.35f
        }
    }

    fun refreshUi() {
        RenderRegistry.helper.debug("ZOOM_FILL_LIGHT链路: LightSettingsPopup2 refreshUi hasState=${viewModel.zoomFillLightState.value != null}")
        // The power button is reset to enabled at full opacity on each refresh; applyState dims it
        // only when power actually changes.
        binding.btnPower.isEnabled = true
        binding.btnPower.alpha = 1f
        // Started on each refresh and stopped in onDetachedFromWindow.
        viewModel.startZoomFillLightStateSync()
        if (isBoundDeviceDisconnected()) {
            autoClose("绑定设备指令连接断开")
            return
        }
        val state = viewModel.zoomFillLightState.value
        // Without a state the battery indicator is set to 0.
        if (state != null) {
            if (isBoundDeviceDisconnected()) {
                autoClose("绑定设备指令连接断开")
                return
            }
            applyState(state)
        }
        else binding.ivBattery.progress = 0
    }

    fun bindDeviceAddress() {
        // A non-blank address stays bound. Null or blank counts as unbound, so later calls can
        // retry.
        if (!boundAddress.isNullOrBlank()) {
            return
        }
        // A blank address is stored as null rather than as an empty binding.
        boundAddress = viewModel.flashLightDeviceAddress.value.takeIf { !it.isNullOrBlank() }
        RenderRegistry.helper.debug("ZOOM_FILL_LIGHT链路: LightSettingsPopup2绑定目标设备 address=$boundAddress")
    }

    fun isBoundDeviceDisconnected(): Boolean {
        val address = boundAddress ?: return false
        return !viewModel.isZoomFillLightCommandConnected(address)
    }

    /**
     * Every auto-close logs the reason together with the bound and current addresses, then
     * dismisses.
     */
    fun autoClose(reason: String) {
        RenderRegistry.helper.debug("ZOOM_FILL_LIGHT链路: LightSettingsPopup2自动关闭 reason=$reason bound=$boundAddress current=${viewModel.flashLightDeviceAddress.value}")
        dismiss()
    }

    /**
     * Checks run in order: command connection, then device connection, then a device list refresh.
     * The first failure dismisses the popup and skips the rest.
     */
    internal fun refreshDeviceBinding() {
        if (isBoundDeviceDisconnected()) {
            autoClose("绑定设备指令连接断开")
            return
        }
        val bound = boundAddress
        // This is a separate device-level check, so a device can pass the command check above and
        // still close the popup here.
        if (bound != null && !viewModel.isZoomFillLightDeviceConnected(bound)) {
            autoClose("绑定设备离线")
            return
        }
        if (!viewModel.refreshFlashLightDevices(MainViewModel.LightDeviceFilter.ZOOM_ONLY)) {
            RenderRegistry.helper.debug("ZOOM_FILL_LIGHT链路: LightSettingsPopup2刷新后无ZOOM_FILL_LIGHT设备，关闭弹窗")
            dismiss()
            return
        }
        // Retries the binding in case no address was available during onCreate, then redraws.
        bindDeviceAddress()
        RenderRegistry.helper.debug("ZOOM_FILL_LIGHT链路: LightSettingsPopup2刷新设备成功，刷新UI")
        refreshUi()
        updateMultiControlIcon()
    }

    // The power, multi-control and focus mode buttons (LightSettingsClickListener2).
    companion object {
        @JvmStatic
        fun onPowerClick(popup: LightSettingsPopup2) {
            popup.viewModel.toggleCurrentZoomFillLightPower()
        }

        @JvmStatic
        fun onMultiControlClick(popup: LightSettingsPopup2) {
            val viewModel = popup.viewModel
            val context = popup.context
            // When multi-control is unavailable, a guide toast is shown and the icon refreshed,
            // with no toggle.
            val available = viewModel.zoomFillLightMultiControlAvailable.value == true
            if (!available) {
                val guideText = context.getString(
                    R.string.zoom_light_connect_multi_guide_format,
                    context.getString(R.string.zoom_light)
                )
                AppUtils.showToast(
                    guideText,
                    R.mipmap.success_white,
                    true
                )
                popup.updateMultiControlIcon()
                return
            }
            val enabled = viewModel.zoomFillLightMultiControlEnabled.value == true
            // Flips the current flag; a null value counts as false, so the first tap enables it.
            viewModel.setZoomFillLightMultiControlEnabled(!enabled)
            popup.updateMultiControlIcon()
        }

        @JvmStatic
        fun onFocusModeClick(popup: LightSettingsPopup2) {
            val result = popup.viewModel.toggleLightFocusMode()
            // A null toggle result leaves the host callback uncalled.
            if (result != null) {
                popup.onFocusModeChanged?.invoke(result)
            }
        }
    }
}
