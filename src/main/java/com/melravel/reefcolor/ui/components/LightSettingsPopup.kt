/*
 * Bottom popup for choosing between fill-light and flash modes on a flash light device and
 * adjusting brightness, color temperature and flash duration, with MainViewModel holding all
 * state. onCreate() first asks the view model to select a flash-only device for deviceId and
 * closes if there is none. It then wires buttons, sliders and the duration wheel so user edits go
 * into the view model, and observes the view model's LiveData so stored values flow back into the
 * controls without re-triggering them. Later device-address changes go through
 * checkDeviceConnection(), which either dismisses the popup or redraws everything from the view
 * model. onModeChanged is invoked after user-driven mode and color temperature changes.
 */
package com.melravel.reefcolor.ui.components

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.lxj.xpopup.core.BottomPopupView
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.R
import app.callbacks2.LightLabelClickListener
import app.callbacks2.LightValueListener
import com.melravel.reefcolor.camera.ui.ColorTemperatureSlider
import com.melravel.reefcolor.databinding.LightSettingsPopupBinding
import com.melravel.reefcolor.ui.MainViewModel
import com.melravel.reefcolor.utils.FlashLightParams
import logging.Logger as AppLogger

/**
 * The MainActivity serves both as the popup's context and as the scope of the shared view model.
 * deviceId is passed to initializeFlashLightDevices, and onModeChanged may be null, in which case
 * mode changes notify nobody.
 */
@SuppressLint("ViewConstructor")
class LightSettingsPopup(
    activity: MainActivity,
    private val deviceId: String,
    private val onModeChanged: (() -> Unit)?
) : BottomPopupView(activity) {

    lateinit var binding: LightSettingsPopupBinding
    /**
     * Set to false only at the end of onCreate(). While it is true, the device-address observer skips
     * checkDeviceConnection(), so an emission arriving during setup cannot restore the mode or
     * dismiss the popup halfway through building it.
     */
    internal var initializing = true
    /**
     * Resolved lazily against the activity, so the popup reads and writes the same MainViewModel
     * instance that any other ViewModelProvider(activity) lookup gets, rather than owning one.
     */
    private val viewModel: MainViewModel by lazy {
        ViewModelProvider(activity)[MainViewModel::class.java]
    }

    /**
     * Address of the device the popup opened for or last switched to. It is null when the view
     * model's address is null or blank, and checkDeviceConnection() runs its offline test only
     * when it is non-null.
     */
    private var boundDeviceAddress: String? = null

    companion object {
        /**
         * Fill-light color temperature used when fillLightMode has no value;
         * updateColorTempSelection maps 0 to warm, 1 to cold and everything else, including this
         * 2, to medium.
         */
        private const val DEFAULT_MODE = 2
        /**
         * Labels handed to LightLabelClickListener. resetBrightness compares only against FLASH,
         * so any other label resets fill brightness.
         */
        private const val FILL = "fill"
        private const val FLASH = "flash"

        // The brightness sliders (LightValueListener) and their reset buttons (LightLabelClickListener).
        @JvmStatic
        fun onFillBrightnessChanged(popup: LightSettingsPopup, value: Int) {
            // Stores the value first, so the refreshed reset buttons see the new
            // default/non-default state.
            popup.viewModel.setFillLightBrightness(value)
            popup.updateResetButtons()
        }

        @JvmStatic
        fun onFlashBrightnessChanged(popup: LightSettingsPopup, value: Int) {
            popup.viewModel.setFlashLightBrightness(value)
            popup.updateResetButtons()
        }

        @JvmStatic
        fun resetBrightness(label: String, slider: ColorTemperatureSlider, popup: LightSettingsPopup) {
            // Moves the slider back to 50 through setValueSilently; the view model reset that
            // follows is what changes the stored brightness.
            slider.setValueSilently(50)
            if (label == FLASH) popup.viewModel.resetFlashLightBrightness() else popup.viewModel.resetFillLightBrightness()
            popup.updateResetButtons()
        }
    }

    override fun getImplLayoutId() = R.layout.light_settings_popup

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        // popupImplView is the layout inflated from getImplLayoutId(). Every other method reads
        // binding, so it must be assigned before anything else here.
        binding = LightSettingsPopupBinding.bind(popupImplView)

        // Init flash device selection
        if (!viewModel.initializeFlashLightDevices(deviceId, MainViewModel.LightDeviceFilter.FLASH_ONLY)) {
            AppLogger.info("No flash light device connected")
            // Returning right after dismiss() leaves the rest of onCreate() undone: no listeners
            // or observers are installed and initializing stays true.
            dismiss()
            return
        }
        // Captured before the address observer exists, so later offline checks compare against the
        // device selected when the popup opened.
        refreshBoundDevice()

        // Mode buttons
        binding.btnFillLight.setOnClickListener { updateFillLightMode(notifyModeChanged = true) }
        binding.btnFlashLight.setOnClickListener { updateFlashLightMode(notifyModeChanged = true) }

        // Color temperature buttons
        binding.btnColorTempCold.setOnClickListener { view -> onColorTempColdClicked(view) }
        binding.btnColorTempMedium.setOnClickListener { view -> onColorTempMediumClicked(view) }
        binding.btnColorTempWarm.setOnClickListener { view -> onColorTempWarmClicked(view) }

        // Fill light brightness slider
        binding.colorTemperatureSliderBrightness.run {
            val btn = binding.btnBrightnessReset

            setOnValueChangedListener(LightValueListener(this@LightSettingsPopup, 1) as (Int) -> Unit)
            // The reset button gets FILL and this slider, so resetBrightness moves this slider to
            // 50 and resets fill brightness.
            btn.setOnClickListener(LightLabelClickListener(FILL, this, this@LightSettingsPopup))
        }

        // Flash light brightness slider
        binding.colorTemperatureSliderFlashBrightness.run {
            val btn = binding.btnFlashBrightnessReset

            setOnValueChangedListener(LightValueListener(this@LightSettingsPopup, 0) as (Int) -> Unit)
            // Same wiring with FLASH, so this button resets flash brightness.
            btn.setOnClickListener(LightLabelClickListener(FLASH, this, this@LightSettingsPopup))
        }

        // Flash duration horizontal wheel; only user changes are applied
        binding.horizontalWheelFlashTime.apply {
            // Wheel changes that do not come from the user, such as setValue from the duration
            // observer or resetFlashDuration(), are ignored here and so are not written back to
            // the view model.
            onValueChanged = { value, fromUser ->
                if (fromUser) {
                    viewModel.setFlashLightDuration(value.toInt())
                    updateResetButtons()
                }
            }
        }

        // Flash duration reset button
        binding.btnFlashTimeReset.setOnClickListener { resetFlashDuration() }

        // Initialize UI selection based on current ViewModel mode
        updateColorTempSelection()

        // Observe ViewModel changes to update UI
        (context as? Activity)?.apply {
            // The popup itself is the LifecycleOwner, so the observers follow the popup's
            // lifecycle rather than the activity's. They are registered only when context is an
            // Activity.
            val owner: LifecycleOwner = this@LightSettingsPopup
            // Each value observer pushes non-null values into its control, then refreshes the
            // reset buttons, which it does even when the value is null.
            viewModel.fillLightBrightness.observe(owner) { value ->
                if (value != null) binding.colorTemperatureSliderBrightness.setValueSilently(value)
                updateResetButtons()
            }
            viewModel.flashLightBrightness.observe(owner) { value ->
                if (value != null) binding.colorTemperatureSliderFlashBrightness.setValueSilently(value)
                updateResetButtons()
            }
            viewModel.flashLightDuration.observe(owner) { value ->
                if (value != null) binding.horizontalWheelFlashTime.setValue(value.toFloat())
                updateResetButtons()
            }
            viewModel.flashLightDeviceAddress.observe(owner) {
                // Any address emission that arrives before initializing is cleared is ignored,
                // because the popup is still being built.
                if (!initializing) checkDeviceConnection()
            }
        }

        // Device switch button
        updateFlashSwitchButton()

        // Initialize UI based on saved mode
        restoreFlashLightMode()
        // Cleared last, after the mode is restored, so only address changes from here on trigger
        // checkDeviceConnection().
        initializing = false
    }

    /**
     * Restore flash light mode based on saved ViewModel mode
     */
    @SuppressLint("SetTextI18n")
    private fun restoreFlashLightMode() {
        // Saved modes 3 and 4 are flash modes. Any other value, including a fill color temperature
        // of 0, 1 or 2, is passed to switchToFillLightMode.
        val savedMode = viewModel.getSavedFlashLightMode()

        if (savedMode == 3 || savedMode == 4)
            // Restore flash light mode
            updateFlashLightMode(savedMode)
        else
            // Restore fill light mode (default)
            updateFillLightMode(savedColorTempMode = savedMode)

    }

    /**
     * switchMode=false skips the view model switch; switchToFillLightTab uses it after switching
     * locally. notifyModeChanged is true only from the fill button click, so restores and tab
     * switches do not call onModeChanged.
     */
    fun updateFillLightMode(
        switchMode: Boolean = true,
        savedColorTempMode: Int? = null,
        notifyModeChanged: Boolean = false
    ) {
        if (switchMode) {
            viewModel.switchToFillLightMode(savedColorTempMode)
        }
        if (notifyModeChanged) {
            onModeChanged?.invoke()
        }
        binding.btnFillLight.isSelected = true
        binding.btnFlashLight.isSelected = false

        // Expand the fill light button with icon and label
        binding.btnFillLight.layoutParams = binding.btnFillLight.layoutParams.apply {
            // Widths are in dp scaled by density. At density 2.0 the fill button becomes 220 px
            // wide with 32 px side padding, and the flash button shrinks to 96 px.
            width = (110 * resources.displayMetrics.density).toInt()
        }
        binding.btnFillLight.setBackgroundResource(2131231050)
        val padding = (16 * resources.displayMetrics.density).toInt()
        binding.btnFillLight.setPadding(padding, 0, padding, 0)
        binding.btnFillLight.gravity = Gravity.CENTER
        binding.btnFillLight.text = binding.root.context.getString(2131951885)
        binding.btnFillLight.setCompoundDrawablesWithIntrinsicBounds(2131755140, 0, 0, 0)
        binding.btnFillLight.compoundDrawableTintList = null

        // Collapse the flash light button to an icon
        binding.btnFlashLight.layoutParams = binding.btnFlashLight.layoutParams.apply {
            width = (48 * resources.displayMetrics.density).toInt()
        }
        binding.btnFlashLight.text = ""
        binding.btnFlashLight.gravity = Gravity.CENTER
        binding.btnFlashLight.setPadding(0, 0, 0, 0)
        binding.btnFlashLight.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        // The collapsed button shows only its background, because text and compound drawables were
        // cleared above.
        binding.btnFlashLight.setBackgroundResource(2131755144)

        binding.fillLightPanel.visibility = View.VISIBLE
        binding.flashLightPanel.visibility = View.GONE
        // Re-layout the slider once its panel is visible
        binding.colorTemperatureSliderBrightness.postDelayed({
            binding.colorTemperatureSliderBrightness.requestLayout()
        }, 50L)
    }

    /**
     * Unlike updateFillLightMode, this always calls the view model switch, passing 3 or 4 from
     * restoreFlashLightMode or null from the flash button click.
     */
    fun updateFlashLightMode(savedFlashMode: Int? = null, notifyModeChanged: Boolean = false) {
        viewModel.switchToFlashLightMode(savedFlashMode)
        if (notifyModeChanged) {
            onModeChanged?.invoke()
        }
        binding.btnFillLight.isSelected = false
        binding.btnFlashLight.isSelected = true

        // Collapse the fill light button to an icon
        binding.btnFillLight.layoutParams = binding.btnFillLight.layoutParams.apply {
            width = (48 * resources.displayMetrics.density).toInt()
        }
        binding.btnFillLight.text = ""
        binding.btnFillLight.gravity = Gravity.CENTER
        binding.btnFillLight.setPadding(0, 0, 0, 0)
        binding.btnFillLight.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        // Collapsing mirrors the fill case: text, padding and compound drawables are cleared, so
        // only the background remains visible.
        binding.btnFillLight.setBackgroundResource(2131755143)

        // Expand the flash light button with icon and label
        binding.btnFlashLight.setBackgroundResource(2131231050)
        binding.btnFlashLight.layoutParams = binding.btnFlashLight.layoutParams.apply {
            width = (110 * resources.displayMetrics.density).toInt()
        }
        val padding = (16 * resources.displayMetrics.density).toInt()
        binding.btnFlashLight.setPadding(padding, 0, padding, 0)
        binding.btnFlashLight.gravity = Gravity.CENTER
        binding.btnFlashLight.text = binding.root.context.getString(2131951886)
        binding.btnFlashLight.setCompoundDrawablesWithIntrinsicBounds(2131755142, 0, 0, 0)
        binding.btnFlashLight.compoundDrawableTintList = null

        // The fill panel becomes INVISIBLE here rather than GONE, so it keeps its layout space
        // while hidden.
        binding.fillLightPanel.visibility = View.INVISIBLE
        binding.flashLightPanel.visibility = View.VISIBLE
        // Re-layout the slider once its panel is visible
        binding.colorTemperatureSliderFlashBrightness.postDelayed({
            binding.colorTemperatureSliderFlashBrightness.requestLayout()
        }, 50L)
    }

    /**
     * Repaints every passed button, including the selected one. Each known id has its own selected
     * and unselected background, while an unknown id gets a fixed background whatever its
     * selection. The icon is also reassigned by id on each call. selectedButton is compared with
     * ==, so it only shows as selected if it is one of the passed buttons.
     */
    private fun updateColorTempButtons(selectedButton: AppCompatImageButton, vararg buttons: AppCompatImageButton) {
        for (button in buttons) {
            val isSelected = button == selectedButton
            AppLogger.debug("updateButtonSelection isSelected = $isSelected")
            val background = when (button.id) {
                2131361926 -> if (isSelected) 2131230978 else 2131230977
                2131361927 -> if (isSelected) 2131230980 else 2131230979
                2131361928 -> if (isSelected) 2131230982 else 2131230981
                else -> 2131230979
            }
            button.setBackgroundResource(background)
            button.setImageResource(
                when (button.id) {
                    2131361926 -> 2131755111
                    2131361928 -> 2131755112
                    else -> 2131755113
                }
            )
        }
    }

    private fun refreshBoundDevice() {
        // A blank address counts as no device, which makes checkDeviceConnection() skip its
        // offline test.
        boundDeviceAddress = viewModel.flashLightDeviceAddress.value?.takeUnless { it.isBlank() }
        AppLogger.debug("LightSettingsPopup绑定目标设备 address=$boundDeviceAddress")
    }

    @SuppressLint("SetTextI18n")
    fun checkDeviceConnection() {
        val bound = boundDeviceAddress
        // The popup closes in two cases: the bound device reports disconnected, or
        // refreshFlashLightDevices finds no flash-only device. For example, if the popup opened
        // for address A and A drops, the first check closes it even if the view model already
        // points at another device.
        val offline = bound != null && !viewModel.isFlashLightDeviceConnected(bound)
        if (offline) {
            AppLogger.debug("LightSettingsPopup绑定设备已离线，自动关闭 bound=$boundDeviceAddress current=${viewModel.flashLightDeviceAddress.value}")
            dismiss()
            return
        }

        if (!viewModel.refreshFlashLightDevices(MainViewModel.LightDeviceFilter.FLASH_ONLY)) {
            dismiss()
            return
        }

        // Otherwise the whole UI is redrawn from the view model: color temperature and slider
        // values first, then the mode tab, then the switch button.
        updateColorTempSelection()
        restoreFlashLightMode()
        updateFlashSwitchButton()
        return
    }

    private fun updateFlashSwitchButton() {
        // The listener is set again on each call, replacing the previous one, so repeated calls do
        // not stack click handlers.
        if (viewModel.shouldShowFlashLightDeviceSwitchButton()) {
            binding.flashlightDeviceSwitchBtn.visibility = View.VISIBLE
            binding.flashlightDeviceMac.text = viewModel.getCurrentFlashLightDeviceMacLastFour()
            binding.flashlightDeviceSwitchBtn.setOnClickListener { onFlashDeviceSwitchClicked() }
        } else
            binding.flashlightDeviceSwitchBtn.visibility = View.GONE

    }

    fun onColorTempColdClicked(view: View?) {
        // Cold, medium and warm store fill modes 1, 2 and 0. The clicked view becomes the selected
        // button, and onModeChanged fires on every click, even when the mode is unchanged.
        viewModel.setFillLightMode(1)
        updateColorTempButtons(view as AppCompatImageButton, binding.btnColorTempCold, binding.btnColorTempMedium, binding.btnColorTempWarm)
        onModeChanged?.invoke()
    }

    fun onColorTempMediumClicked(view: View?) {
        viewModel.setFillLightMode(2)
        updateColorTempButtons(view as AppCompatImageButton, binding.btnColorTempCold, binding.btnColorTempMedium, binding.btnColorTempWarm)
        onModeChanged?.invoke()
    }

    fun onColorTempWarmClicked(view: View?) {
        viewModel.setFillLightMode(0)
        updateColorTempButtons(view as AppCompatImageButton, binding.btnColorTempCold, binding.btnColorTempMedium, binding.btnColorTempWarm)
        onModeChanged?.invoke()
    }

    fun resetFlashDuration() {
        val params = FlashLightParams.defaultParams()
        // The wheel is set to the default directly instead of waiting for the duration observer.
        // The view model reset follows, and the reset buttons are refreshed last.
        binding.horizontalWheelFlashTime.setValue(params.flashDurationMs.toFloat())
        viewModel.resetFlashLightDuration()
        updateResetButtons()
    }

    fun onFlashDeviceSwitchClicked() {
        viewModel.switchToNextFlashLightDevice()
        // Rebinding after the switch points later offline checks at the new device. The popup then
        // redraws values and mode for it, but the switch button's visibility is not recomputed.
        refreshBoundDevice()
        binding.flashlightDeviceMac.text = viewModel.getCurrentFlashLightDeviceMacLastFour()
        updateColorTempSelection()
        restoreFlashLightMode()
    }

    fun switchToFillLightTab() {
        // This can be called before onCreate() has bound the views. Without this guard the lateinit
        // binding would throw.
        if (!this::binding.isInitialized) return
        // Changes only the tab locally in the view model. Fill mode is then drawn with
        // switchMode=false, so switchToFillLightMode is not called again and onModeChanged does
        // not fire.
        viewModel.switchToFillLightTabLocally()
        updateColorTempSelection()
        updateFillLightMode(switchMode = false, notifyModeChanged = false)
    }

    /**
     * Update color temperature selection UI based on current ViewModel mode
     */
    @SuppressLint("SetTextI18n")
    internal fun updateColorTempSelection() {
        // A missing mode falls back to DEFAULT_MODE, which selects the medium button.
        val currentMode = viewModel.fillLightMode.value ?: DEFAULT_MODE

        val selectedButton = when (currentMode) {
            0 -> binding.btnColorTempWarm
            1 -> binding.btnColorTempCold
            else -> binding.btnColorTempMedium
        }

        updateColorTempButtons(selectedButton, binding.btnColorTempCold, binding.btnColorTempMedium, binding.btnColorTempWarm)

        // Update fill light brightness
        val fillBrightness = viewModel.fillLightBrightness.value ?: 50
        binding.colorTemperatureSliderBrightness.run {
            // Range, gradient and formatter are reapplied on every call. Brightness falls back to
            // 50 when unset, so an empty view model shows "50%".
            setRange(5f, 100f)
            setGradientColors(intArrayOf(Color.BLACK, Color.WHITE))
            setLabelFormatter { "$it%" }
            setValueSilently(fillBrightness)
        }

        // Update flash light brightness
        val flashBrightness = viewModel.flashLightBrightness.value ?: 50
        binding.colorTemperatureSliderFlashBrightness.run {
            setRange(5f, 100f)
            setGradientColors(intArrayOf(Color.BLACK, Color.WHITE))
            setLabelFormatter { "$it%" }
            setValueSilently(flashBrightness)
        }

        // Update flash light duration wheel
        val params = FlashLightParams.defaultParams()
        // A missing duration falls back to the FlashLightParams default, the same value
        // resetFlashDuration() uses.
        val flashDuration = viewModel.flashLightDuration.value ?: params.flashDurationMs

        binding.horizontalWheelFlashTime.apply {
            // The wheel spans 100 to 1000. The formatter truncates to Int, so a stored 300 shows
            // as "300ms".
            setRange(100f, 1000f, 50f, 50f)
            valueFormatter = { "${it.toInt()}ms" }
            setValue(flashDuration.toFloat())
        }

        updateResetButtons()
    }

    /**
     * Each of the three reset buttons gets one of two backgrounds, depending on whether the view
     * model reports its value as default. Every edit, reset and observer path calls this, so the
     * buttons stay in step with the view model.
     */
    internal fun updateResetButtons() {
        binding.btnBrightnessReset.setBackgroundResource(
            if (viewModel.isFillBrightnessDefault()) 2131755071 else 2131755072
        )
        binding.btnFlashBrightnessReset.setBackgroundResource(
            if (viewModel.isFlashBrightnessDefault()) 2131755071 else 2131755072
        )
        binding.btnFlashTimeReset.setBackgroundResource(
            if (viewModel.isFlashDurationDefault()) 2131755071 else 2131755072
        )
    }

}
