/*
 * Checks each toggle on the camera screen in steps: tap it, then read the MMKV value it wrote and
 * the view it changed. Most tests then build a second MainActivity and check that it starts from
 * the stored value. The keys are cleared before each test, so each activity begins from defaults.
 * Each tap drains the main looper, so posted work has run before the assertions.
 */
package com.melravel.reefcolor

import android.os.Looper
import android.view.View
import androidx.core.view.isVisible
import app.device.MmkvHolder
import com.melravel.reefcolor.camera.CameraApi.FlashMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The settings panel's toggles on the camera screen, kept in MMKV and restored on the next start. */
@RunWith(RobolectricTestRunner::class)
class SettingsPanelTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            StubServer.server
        }
    }

    /**
     * All activities and assertions share one store instance, which is how a value written by one
     * activity reaches the next one.
     */
    private val store = MmkvHolder.mmkvStore

    @Before
    fun clearSettings() {
        // capture_mode is cleared too, so only the video test puts the screen in video mode, and
        // it does so by writing the key before building.
        for (key in listOf("grid_type", "timer_mode", "flash_status", "photoRatioType", "videoRatioType", "capture_mode"))
            store.removeValueForKey(key)
    }

    /**
     * Each call builds a new activity from whatever is stored at that moment. Calling it again
     * after a tap is how restoring is checked.
     */
    private fun camera() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun tap(view: View) {
        // performClick returns true only if a click listener handled the tap, so a control left
        // unwired fails here.
        assertTrue(view.performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun gridTogglesAndIsRestored() {
        val activity = camera()
        assertFalse(activity.binding.gridView.isVisible)
        tap(activity.binding.llGrid)
        assertEquals(1, store.getInt("grid_type", 0))
        assertTrue(activity.binding.gridView.isVisible)
        // The second activity is built while grid_type is 1 and must show the grid straight away.
        assertTrue(camera().binding.gridView.isVisible)
        tap(activity.binding.llGrid)
        assertEquals(0, store.getInt("grid_type", -1))
        assertFalse(activity.binding.gridView.isVisible)
    }

    @Test
    fun timerCyclesThroughThreeAndSixSecondsAndIsRestored() {
        val activity = camera()
        val label = activity.binding.tvTimer
        // From the cleared store, taps go 3, 6 and then back to 0, saved as seconds. The label
        // shows 3s, 6s and OFF.
        tap(activity.binding.llTimer)
        assertEquals(3 to "3s", store.getInt("timer_mode", 0) to label.text.toString())
        tap(activity.binding.llTimer)
        assertEquals(6 to "6s", store.getInt("timer_mode", 0) to label.text.toString())
        assertEquals("6s", camera().binding.tvTimer.text.toString())
        tap(activity.binding.llTimer)
        assertEquals(0 to "OFF", store.getInt("timer_mode", -1) to label.text.toString())
    }

    @Test
    fun flashCyclesOnAutoOffAndIsRestored() {
        val activity = camera()
        // From the cleared store, taps give ON, then AUTO, then OFF. Each mode is saved by its
        // enum name, and the new activity is built while AUTO is stored.
        for (mode in listOf(FlashMode.ON, FlashMode.AUTO)) {
            tap(activity.binding.llFlash)
            assertEquals(mode.name, store.decodeString("flash_status"))
            assertEquals(mode, activity.flashMode)
        }
        assertEquals(FlashMode.AUTO, camera().flashMode)
        tap(activity.binding.llFlash)
        assertEquals(FlashMode.OFF.name, store.decodeString("flash_status"))
    }

    @Test
    fun photoRatioIsKeptAndRestored() {
        val activity = camera()
        tap(activity.binding.ivRatio11)
        // The 1:1 button stores 2, and only one ratio button may be selected at a time.
        assertEquals(2, store.getInt("photoRatioType", 0))
        assertTrue(activity.binding.ivRatio11.isSelected && !activity.binding.ivRatio34.isSelected)
        assertTrue(camera().binding.ivRatio11.isSelected)
    }

    @Test
    fun videoRatioIsKeptApartFromThePhotoRatio() {
        store.encode("capture_mode", MainActivity.CaptureMode.VIDEO.ordinal)
        val activity = camera()
        tap(activity.binding.ivRatio916)
        // In video mode the choice goes to its own key, while photoRatioType keeps reading its
        // default of 0.
        assertEquals(1, store.getInt("videoRatioType", 0))
        assertEquals(0, store.getInt("photoRatioType", 0))
        assertTrue(camera().binding.ivRatio916.isSelected)
    }

    @Test
    fun levelIndicatorToggles() {
        // The level reads the activity's display, which Robolectric gives only to activity contexts.
        System.setProperty("robolectric.createActivityContexts", "true")
        // The property is cleared in finally, so later tests in the same JVM build ordinary
        // contexts even if building this activity throws.
        val activity = try { camera() } finally { System.clearProperty("robolectric.createActivityContexts") }
        val level = activity.cameraDomainFacade.levelIndicator
        tap(activity.binding.llLevel)
        assertTrue(level.isEnabled && activity.binding.levelIndicator.isVisible)
        tap(activity.binding.llLevel)
        assertFalse(level.isEnabled || activity.binding.levelIndicator.isVisible)
    }
}
