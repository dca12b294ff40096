package com.melravel.reefcolor

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.device.MmkvHolder
import com.melravel.reefcolor.Accessories.camera
import com.melravel.reefcolor.Accessories.frame
import com.melravel.reefcolor.Accessories.frames
import com.melravel.reefcolor.Accessories.idle
import android.view.ViewGroup
import android.widget.TextView
import app.device.DeviceRegistry
import com.melravel.reefcolor.model.entity.DeviceIdentity
import com.melravel.reefcolor.ui.components.LightSettingsPopup
import com.melravel.reefcolor.ui.components.LightTypeSelectionPopup
import com.melravel.reefcolor.ui.components.LightSettingsPopup2
import com.melravel.reefcolor.utils.FlashLightParams
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ble.BleAccessory

/**
 * Light control from the camera screen: the flash light's popup and the zoom fill light's panel,
 * each change written to the light and kept per device; the zoom light's battery on the screen.
 */
@RunWith(RobolectricTestRunner::class)
class LightControlTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            StubServer.server
        }
    }

    private val store = MmkvHolder.mmkvStore

    @Before
    fun cameraScreenSeen() {
        store.encode("KEY_FIRST", true)
        store.encode("key_first_launch_main", false)
        store.encode("key_has_shown_zoom_light_popup", false)
        store.encode("light_focus_mode", 0) // each test's zoom light starts in manual focus
    }

    @After
    fun close() = CameraScreen.close()

    /** Drags a slider to its right end. */
    private fun slideToEnd(slider: View) {
        val x = slider.width - 1f
        val y = slider.height / 2f
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            slider.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        }
    }

    private fun unsigned(bytes: ByteArray) = bytes.map { it.toInt() and 0xFF }

    /** Starts the app with a flash light and a zoom light bonded, the zoom light's first tip already seen. */
    private fun startWithAFlashAndAZoomLight(flashAddress: String, zoomAddress: String): Triple<BleAccessory, BleAccessory, MainActivity> {
        store.encode("key_has_shown_zoom_light_popup", true)
        val flash = BleAccessory.install("MELRAVEL_FS01", flashAddress)
        val zoom = BleAccessory.install("Melravel AuraLight", zoomAddress)
        flash.bond()
        zoom.bond()
        Accessories.startApp()
        val camera = camera()
        idle(2_000)
        return Triple(flash, zoom, camera)
    }

    @Test
    fun theFlashLightPopupWritesEachSettingToTheLightAndKeepsItPerDevice() {
        val light = BleAccessory.install("MELRAVEL_FS01", "C0:FF:EE:00:02:01")
        light.bond()
        Accessories.startApp()
        // The flash parameters come from the API stand-in (its default profile: 200 ms).
        repeat(100) { if (FlashLightParams.getParamsForDevice().flashDurationMs != 200) Thread.sleep(50) }
        val camera = camera()
        idle(2_000)
        assertTrue(camera.binding.flashlightBtn.isShown && camera.binding.ivFlashlightBtnTip.isShown)
        camera.binding.flashlightBtn.performClick()
        idle(100)
        val popup = camera.currentPopup as LightSettingsPopup
        val views = popup.binding
        assertEquals(200f, views.horizontalWheelFlashTime.getValue())
        val address = light.address
        fun lastFrame() = light.writes(BleAccessory.PROTOCOL_WRITE).frames().last()

        views.btnColorTempCold.performClick()
        assertEquals(frame(0x25, 1), lastFrame())
        assertEquals(1, store.getInt("fill_light_mode_$address", -1))
        assertEquals(1, FlashLightParams.getFlashMode(address))
        assertEquals(R.drawable.bg_color_temp_cold_selected, shadowOf(views.btnColorTempCold.background).createdFromResId)
        assertEquals(R.drawable.bg_color_temp_warm, shadowOf(views.btnColorTempWarm.background).createdFromResId)

        slideToEnd(views.colorTemperatureSliderBrightness)
        assertEquals(frame(0x24, 100), lastFrame())
        assertEquals(100, store.getInt("supple_light_brightness_$address", -1))

        views.btnFlashLight.performClick()
        assertEquals(frame(0x25, 3), lastFrame())
        assertEquals(3, FlashLightParams.getFlashMode(address))
        idle(100) // the flash panel, hidden until now, is laid out before its slider is dragged
        slideToEnd(views.colorTemperatureSliderFlashBrightness)
        assertEquals(frame(0x28, 100), lastFrame())
        assertEquals(100, store.getInt("flash_light_brightness_$address", -1))
        views.horizontalWheelFlashTime.onValueChanged!!(600f, true)
        assertEquals(600, FlashLightParams.getFlashDuration(address))

        // Back to the fill light: the light takes the colour last chosen for it (cold), not the flash.
        views.btnFillLight.performClick()
        assertEquals(frame(0x25, 1), lastFrame())
        assertEquals(1, FlashLightParams.getFlashMode(address))
    }

    @Test
    fun withNoLightTheCameraScreenShowsNoLightEntryNorItsTipAlsoAfterAPhoto() {
        Accessories.startApp()
        val camera = CameraScreen.open()
        assertFalse(camera.binding.flashlightBtn.isShown)
        assertFalse(camera.binding.ivFlashlightBtnTip.isShown)
        // A photo puts the controls back; the light entry only with a light connected.
        camera.binding.ivTakePic.performClick()
        CameraScreen.waitFor("the photo") { CameraScreen.photos().size == 1 && !camera.captureRequested }
        assertFalse(camera.binding.flashlightBtn.isShown)
    }

    @Test
    fun aLightThatGoesAwayClosesItsPopupAndHidesTheLightEntry() {
        val light = BleAccessory.install("Melravel AuraLight", "C0:FF:EE:00:02:08")
        light.bond()
        Accessories.startApp()
        val camera = camera()
        idle(2_000)
        val popup = camera.currentPopup as LightSettingsPopup2
        assertTrue(popup.isShow)
        light.goAway()
        idle(2_000)
        assertFalse(popup.isShow)
        assertFalse(camera.binding.flashlightBtn.isShown)
    }

    @Test
    fun theZoomLightPanelOpensOnConnectAndItsBrightnessPowerAndFocalLengthGoToTheLight() {
        val light = BleAccessory.install("Melravel AuraLight", "C0:FF:EE:00:02:02")
        light.bond()
        Accessories.startApp()
        val camera = CameraScreen.open()
        idle(2_000)
        val popup = camera.currentPopup as LightSettingsPopup2
        fun lastState() = unsigned(light.writes(BleAccessory.ZOOM_LIGHT_WRITE).last())

        // Brightness 100 % is level 20; colour 10, widest beam 200, on (0) and the battery follow.
        popup.binding.arcBrightness.onProgressChanged!!(100f, true)
        idle(100)
        assertEquals(listOf(20, 10, 200, 0, 100), lastState())
        assertEquals(100, camera.viewModel.zoomFillLightState.value!!.brightness)

        popup.binding.btnPower.performClick()
        idle(100)
        assertEquals(listOf(20, 10, 200, 1, 100), lastState())

        // A tap on the preview focuses the camera; in manual focus (mode 0) the beam stays put.
        camera.dismissPopups()
        val preview = camera.binding.aspectRatioFrameLayout
        fun tapPreview(x: Float, y: Float) {
            val now = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                preview.dispatchTouchEvent(MotionEvent.obtain(now, now, action, preview.width * x, preview.height * y, 0))
            }
            idle(200)
        }
        val sent = light.writes(BleAccessory.ZOOM_LIGHT_WRITE).size
        tapPreview(0.3f, 0.4f)
        assertEquals(sent, light.writes(BleAccessory.ZOOM_LIGHT_WRITE).size)

        // Following the camera (mode 1, set with the popup's focus button): 200 ms after a tap the
        // beam takes the camera's focus distance, 90 % (raw 20).
        camera.binding.flashlightBtn.performClick()
        idle(100)
        (camera.currentPopup as LightSettingsPopup2).binding.btnFocusMode.performClick()
        camera.dismissPopups()
        tapPreview(0.7f, 0.6f)
        assertEquals(20, lastState()[2])

        // The light's battery shows on the camera screen.
        light.setBattery(42)
        idle()
        assertEquals(42, camera.binding.cbBatteryIndicator.progress)
    }

    @Test
    fun theZoomLightPopupsFocusButtonShowsTheModeItSwitchesTo() {
        store.encode("key_has_shown_zoom_light_popup", true)
        BleAccessory.install("Melravel AuraLight", "C0:FF:EE:00:02:07").bond()
        Accessories.startApp()
        val camera = camera()
        idle(2_000)
        fun open(): LightSettingsPopup2 {
            camera.binding.flashlightBtn.performClick()
            idle(100)
            return camera.currentPopup as LightSettingsPopup2
        }
        fun picture(popup: LightSettingsPopup2) = shadowOf(popup.binding.btnFocusMode.drawable).createdFromResId
        var popup = open()
        assertEquals(R.mipmap.ic_focus_mode_default, picture(popup))
        popup.binding.btnFocusMode.performClick()
        assertEquals(R.mipmap.ic_focus_mode_1, picture(popup))
        // Opened again, the popup shows the mode already set; a second tap goes back to manual.
        camera.dismissPopups()
        popup = open()
        assertEquals(R.mipmap.ic_focus_mode_1, picture(popup))
        popup.binding.btnFocusMode.performClick()
        assertEquals(R.mipmap.ic_focus_mode_default, picture(popup))
    }

    @Test
    fun withAFlashAndAZoomLightTheEntryAsksWhichLightToControl() {
        val (flash, _, camera) = startWithAFlashAndAZoomLight("C0:FF:EE:00:02:05", "C0:FF:EE:00:02:06")
        camera.binding.flashlightBtn.performClick()
        val choice = camera.currentPopup as LightTypeSelectionPopup
        val title = camera.getString(DeviceRegistry.getDeviceInfo(DeviceIdentity(flash.device)).title)
        val items = mutableListOf<TextView>()
        fun collect(v: View) {
            if (v is TextView && v.id == R.id.tvDevice) items += v
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(choice)
        assertEquals(2, items.size)
        (items.first { it.text == title }.parent as View).performClick()
        idle(100)
        assertTrue(camera.currentPopup is LightSettingsPopup)
        assertEquals(flash.address, camera.viewModel.flashLightDeviceAddress.value)
    }

    @Test
    fun aClosedFlashLightPopupLeavesTheZoomLightPanelToTheZoomLight() {
        val (flash, zoom, camera) = startWithAFlashAndAZoomLight("C0:FF:EE:00:02:09", "C0:FF:EE:00:02:0A")
        fun choose(light: BleAccessory) {
            camera.binding.flashlightBtn.performClick()
            val title = camera.getString(DeviceRegistry.getDeviceInfo(DeviceIdentity(light.device)).title)
            fun find(v: View): View? = if (v is TextView && v.id == R.id.tvDevice && v.text == title) v.parent as View
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            find(camera.currentPopup!!)!!.performClick()
            idle(100)
        }
        choose(flash)
        camera.dismissPopups()
        // The closed flash popup does not take the light chosen next back to the flash light.
        choose(zoom)
        assertTrue(camera.currentPopup is LightSettingsPopup2)
        assertEquals(zoom.address, camera.viewModel.flashLightDeviceAddress.value)
        // Nor does the closed zoom panel query the flash light for a zoom light's state.
        camera.dismissPopups()
        choose(flash)
        idle(1_500)
        assertFalse(frame(0x50) in flash.writes(BleAccessory.PROTOCOL_WRITE).frames())
    }

    @Test
    fun withMultiControlOnEveryZoomLightTakesTheBrightness() {
        val lights = listOf("C0:FF:EE:00:02:03", "C0:FF:EE:00:02:04").map { BleAccessory.install("Melravel AuraLight", it) }
        lights.forEach { it.bond() }
        Accessories.startApp()
        val camera = camera()
        idle(2_000)
        val popup = camera.currentPopup as LightSettingsPopup2
        popup.binding.btnMultiDeviceControl.performClick()
        popup.binding.arcBrightness.onProgressChanged!!(50f, true)
        idle(100)
        // 50 % is level 11 on both lights.
        for (light in lights) assertEquals(11, unsigned(light.writes(BleAccessory.ZOOM_LIGHT_WRITE).last())[0])
    }
}
