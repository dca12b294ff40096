package com.melravel.reefcolor

import app.device.MmkvHolder
import com.melravel.reefcolor.Accessories.camera
import com.melravel.reefcolor.Accessories.idle
import com.melravel.reefcolor.camera.domain.FocusState
import com.melravel.reefcolor.ui.MainViewModel.RemoteKeyEvent
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ble.BleAccessory

/** Keys pressed on a connected grip reach the camera screen. */
@RunWith(RobolectricTestRunner::class)
class RemoteKeysTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            // This line only reads the property, so whatever it sets up on first access is in
            // place before any test here builds the app.
            StubServer.server
        }
    }

    @Before
    fun cameraScreenSeen() {
        // These values are written before every test, so each test starts from the same stored
        // state. KEY_FIRST set to true is the value the splash's confirm writes.
        MmkvHolder.mmkvStore.encode("KEY_FIRST", true)
        MmkvHolder.mmkvStore.encode("key_first_launch_main", false)
    }

    @Test
    fun shutterFocusAndZoomKeysReachTheCameraScreen() {
        val grip = BleAccessory.install("MELRAVEL_IP", "C0:FF:EE:00:03:01")
        grip.bond()
        Accessories.startApp()
        val camera = camera()
        idle(2_000)

        grip.sendCommand(0x02, 0)
        idle()
        // The `!!` makes a missing event fail with an exception rather than a failed assertion.
        assertEquals(RemoteKeyEvent.TAKE_PHOTO, camera.viewModel.remoteKeyEvent.value!!.event)
        // The photo is also tied to the grip that sent it: its address must match the device
        // recorded for the shot.
        assertEquals(grip.address, camera.takePhotoDevice!!.address)

        // A half press locks exposure and focus once it is held for 500 ms.
        camera.focusState = FocusState.IDLE
        grip.sendCommand(0x2E, 0)
        // Idling 499 ms and then 1 ms straddles the hold threshold. The state must still be IDLE
        // one millisecond short, and it changes only once the full 500 ms has passed.
        idle(499)
        assertEquals(FocusState.IDLE, camera.focusState)
        idle(1)
        assertEquals(FocusState.AF_AE_LOCKED, camera.focusState)

        grip.sendCommand(0x13, 0)
        idle()
        assertEquals(RemoteKeyEvent.ZOOM_IN_FAST, camera.viewModel.remoteKeyEvent.value!!.event)

        // The Fn key switches to the function set for this grip on its detail page.
        MmkvHolder.mmkvStore.putInt("fn_key_function_${grip.address}", 4)
        // The function number is stored before the press, so the key must read it at press time.
        // The tooltip must then name the function that the stored number selects.
        grip.sendCommand(0x2A, 0)
        idle()
        assertEquals(camera.getString(R.string.function_switched, camera.getString(R.string.function_adjust_iso)),
            camera.binding.tooltipBubble.currentText)
    }
}
