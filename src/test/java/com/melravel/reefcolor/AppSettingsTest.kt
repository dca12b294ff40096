/*
 * Drives the settings switches of MineActivity and the hidden switch in AboutActivity, then reads
 * the values they leave in MMKV. Compose switches are found through semantics nodes and clicked
 * through their OnClick action. Classic views are found by a walk of the View tree. Permission
 * answers come from Robolectric's shadows. Each assertion that a value is off reads it with a
 * default of true, so a missing key fails the check.
 */
package com.melravel.reefcolor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import app.device.MmkvHolder
import com.melravel.reefcolor.MineScreens.idle
import com.melravel.reefcolor.MineScreens.nodes
import com.melravel.reefcolor.MineScreens.textNode
import com.melravel.reefcolor.MineScreens.shown
import com.melravel.reefcolor.MineScreens.tap
import com.melravel.reefcolor.ui.MineActivity
import com.melravel.reefcolor.ui.about.AboutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The app settings of Mine and About, each kept in MMKV under the key the camera reads. */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own: Compose's main dispatcher does not outlive a stuck test elsewhere.
@Config(instrumentedPackages = ["com.melravel.reefcolor.ui.feedback"], qualifiers = "h1000dp")
class AppSettingsTest {
    companion object {
        // Before the first App of the sandbox boots, which reads the base URL once.
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            // Evaluated only for its effect of bringing up the server before this sandbox's App is
            // created.
            StubServer.server
        }
    }

    /** Taps the switch in the row of [label]. */
    private fun flip(activity: Activity, label: String) {
        // The label's bounds in the root define the row. The switch is taken as the first
        // clickable node without text whose vertical centre lies within that row. If there is no
        // such node, first throws.
        val row = textNode(activity, label).boundsInRoot
        val switch = nodes(activity).first { SemanticsActions.OnClick in it.config && SemanticsProperties.Text !in it.config && it.boundsInRoot.center.y in row.top..row.bottom }
        // The semantics click action is invoked directly, not through touch events, and the idle
        // then lets recomposition settle.
        switch.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    private fun click(activity: Activity, text: String) {
        // A depth-first search from the decor view for a shown TextView whose text is exactly
        // equal. If none is found, the !! at the call fails.
        fun find(v: View): View? = if (v is TextView && v.isShown && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(activity.window.decorView)!!.performClick()
        idle()
    }

    @Test
    fun theSwitchesOfMineAreKeptWhereTheCameraReadsThem() {
        // The controller is kept so the test can pause and resume the activity later.
        val controller = Robolectric.buildActivity(MineActivity::class.java).setup()
        val mine = controller.get().also { idle() }
        val location = mine.getString(R.string.photo_location_recording)
        // Location recording asks for the permission first: refused, it stays off; once granted, it
        // is on; taken back in the system settings, it is off again on return to Mine.
        flip(mine, location)
        val request = shadowOf(mine).lastRequestedPermission
        // A refusal is built as one PERMISSION_DENIED per requested permission, sized to match the
        // request, and is handed straight to the activity's callback.
        mine.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
        assertFalse(MmkvHolder.mmkvStore.getBoolean("location_recording_enabled", false))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Granted before the second flip, so no permission dialog stands between the tap and the
        // stored value.
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        flip(mine, location)
        assertTrue(MmkvHolder.mmkvStore.getBoolean("location_recording_enabled", false))
        app.denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Pausing and resuming makes Mine check the permission again on return, and the check now
        // finds it revoked.
        controller.pause().resume()
        // The default is true here, so the assertion passes only if false was actually written.
        assertFalse(MmkvHolder.mmkvStore.getBoolean("location_recording_enabled", true))

        flip(mine, mine.getString(R.string.shutter_sound))
        assertFalse(MmkvHolder.mmkvStore.getBoolean("shutter_sound_enabled", true))
        // Turning the shutter sound off also hides its mode row from the visible texts.
        assertFalse(mine.getString(R.string.shutter_sound_mode) in shown(mine))
    }

    @Test
    fun changingTheCameraApiAsksToRestartTheCameraScreenOnIt() {
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get().also { idle() }
        tap(mine, "Camera API")
        // A single tap on the Camera API row is expected to store CAMERA2, and the shown texts
        // must then include the new value and the change dialog's title.
        assertEquals(AppConfig.Camera.ApiType.CAMERA2, AppConfig.Camera.apiType)
        assertTrue(shown(mine).containsAll(listOf("Camera2", "Camera API / Mode Changed")))

        click(mine, mine.getString(R.string.restart_now))
        val restart = shadowOf(mine).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component?.className)
        // The flags are compared exactly, so any extra flag on the restart intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
        assertTrue(mine.isFinishing)
    }

    @Test
    fun twentyTapsOnAboutsCopyrightSwitchCameraXStabilisation() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get().also { idle() }
        val copyright = about.getString(R.string.copyright)
        // Nineteen taps must leave the key off, so the twentieth tap is the one that turns
        // stabilisation on.
        repeat(19) { tap(about, copyright) }
        assertFalse(MmkvHolder.mmkvStore.getBoolean("key_enable_camera_x_stabilization", false))
        tap(about, copyright)
        assertTrue(MmkvHolder.mmkvStore.getBoolean("key_enable_camera_x_stabilization", false))
        assertEquals("camera stabilization enable", ShadowToast.getTextOfLatestToast())
    }
}
