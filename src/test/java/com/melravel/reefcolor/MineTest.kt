package com.melravel.reefcolor

import app.device.MmkvHolder
import com.melravel.reefcolor.MineScreens.idle
import com.melravel.reefcolor.MineScreens.open
import com.melravel.reefcolor.MineScreens.shown
import com.melravel.reefcolor.MineScreens.tap
import com.melravel.reefcolor.ui.MineActivity
import com.melravel.reefcolor.ui.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Mine lists its rows in their cards, and the shutter sound style row opens its choices. */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own: Compose's main dispatcher does not outlive a stuck test elsewhere.
@Config(instrumentedPackages = ["com.melravel.reefcolor.ui.feedback"], qualifiers = "h1000dp")
class MineTest {
    companion object {
        // Before the first App of the sandbox boots, which reads the base URL once.
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            StubServer.server
        }
    }

    @Test
    fun mineListsItsRowsAndTheShutterSoundStyleOpensItsChoices() {
        val controller = Robolectric.buildActivity(MineActivity::class.java).setup()
        val mine = controller.get().also { idle() }
        val rows = listOf(
            R.string.login_tip, R.string.app_language, R.string.setting_frame_album, R.string.photo_location_recording,
            R.string.shutter_sound, R.string.shutter_sound_mode, R.string.shutter_sound_mode_mechanical,
            R.string.app_feedback, R.string.app_about, R.string.app_eula, R.string.app_policy,
        ).map { mine.getString(it) } + listOf("Camera API", "CameraX")
        assertTrue(shown(mine).containsAll(rows))

        tap(mine, mine.getString(R.string.shutter_sound_mode))
        val style = open(mine, SettingsActivity::class.java)
        val choices = listOf(R.string.shutter_sound_option_fnc, R.string.shutter_sound_option_c90d, R.string.shutter_sound_option_hassx).map { style.getString(it) }
        assertTrue(shown(style).containsAll(choices))
        // The choice is kept where the camera's shutter sound reads it, and Mine shows it on return.
        tap(style, choices[1])
        assertEquals(1, MmkvHolder.mmkvStore.getInt("shutter_sound_type", 0))
        controller.pause().resume()
        idle()
        assertTrue(mine.getString(R.string.shutter_sound_mode_soft) in shown(mine))
    }
}
