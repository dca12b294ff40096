/*
 * Builds MainActivity with Robolectric, either directly or from the intent the splash started,
 * then taps its views and checks what it shows and what it writes to the MMKV store. The store
 * outlives each activity, so freshInstall clears the keys these tests touch before every test, and
 * a second main() in the same test reads back what the first instance wrote, standing in for the
 * next start. Each build idles the main looper so that work the activity posts has run before
 * anything is asserted.
 */
package com.melravel.reefcolor

import android.Manifest
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.core.view.isVisible
import app.device.MmkvHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The camera screen MainActivity, opened from the splash, with CameraX finding no camera. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            // Only reads StubServer.server, so whatever its initialization does happens before the
            // first activity of this class is built.
            StubServer.server
        }
    }

    /**
     * A getter, so each use reads MmkvHolder.mmkvStore again rather than keeping one reference.
     */
    private val store get() = MmkvHolder.mmkvStore

    @Before
    fun freshInstall() {
        // Without this, a mode, guide flag or toggle saved by an earlier test would leak into the
        // next one through the shared store.
        listOf("KEY_FIRST", "capture_mode", "key_first_launch_main", "live_photo_home_toggle_enabled")
            .forEach { store.removeValueForKey(it) }
    }

    private fun main(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // setup() has already run the lifecycle up to resume; idling then runs the work the
        // activity posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun confirmOnTheSplashOpensTheCameraScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.viewBinding.tvConfirm.performClick()
        // The intent the confirm click started, so MainActivity is built the way the splash
        // launches it.
        val intent = shadowOf(splash).nextStartedActivity
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(activity, App.mainActivity)
        assertTrue(activity.binding.root.isShown && activity.binding.ivTakePic.isShown)
        // It asks for the camera and the microphone in PermissionsPop; allowed, the pop closes and the tip goes.
        CameraScreen.allowPermissions(activity)
        assertNull(CameraScreen.permissionsPop(activity))
        assertFalse(activity.binding.llNoPreviewTip.isVisible)
    }

    @Test
    fun captureModeIsStoredAndRestoredOnTheNextStart() {
        val activity = main()
        activity.binding.tvModeVideo.performClick()
        assertEquals(MainActivity.CaptureMode.VIDEO, activity.captureMode)
        // The stored int follows the mode: video writes 1 here, live 2 and photo 0 below.
        assertEquals(1, store.getInt("capture_mode", -1))
        assertTrue(activity.binding.ivRecordVideo.isVisible && !activity.binding.ivTakePic.isVisible)
        activity.binding.tvModeLive.performClick()
        assertEquals(2, store.getInt("capture_mode", -1))
        activity.binding.tvModePhoto.performClick()
        assertEquals(0, store.getInt("capture_mode", -1))
        // The mode sector opened by a long press: releasing on its left half picks video.
        activity.binding.modeSwitchContainer.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sector = activity.binding.ivModeSectorPopup
        sector.layout(0, 0, 200, 100) // the rebuilt layout's sector image has no picture, hence no size
        // With the 200 by 100 layout, the release lands at x 50, y 50, in the left half, which is
        // why the next start comes back in video mode.
        sector.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, sector.width / 4f, sector.height / 2f, 0))
        assertFalse(activity.binding.modeSectorPopupContainer.isVisible)

        // A new instance reading the same store acts as the next app start.
        val next = main()
        assertEquals(MainActivity.CaptureMode.VIDEO, next.captureMode)
        assertTrue(next.binding.ivRecordVideo.isVisible && !next.binding.ivTakePic.isVisible)
    }

    @Test
    fun theNewbieGuideShowsOnTheFirstLaunchOnly() {
        val guide = main().binding.newbieGuide
        assertTrue(guide.isVisible)
        // The flag is written false as soon as the guide shows, which is why the last main() in
        // this test shows no guide.
        assertFalse(store.decodeBool("key_first_launch_main", true))
        // Next steps through the guide; on its last step it fades out.
        val next = guide.findViewById<View>(R.id.btn_next)!!
        next.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, guide.currentStep)
        // The first click reached step 1; three more clicks pass the last step, and each
        // one-second idle lets the fade finish.
        repeat(3) {
            next.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        assertFalse(guide.isVisible)
        assertFalse(main().binding.newbieGuide.isVisible)
    }

    @Test
    fun thePermissionTipShowsOnlyWithoutTheCameraPermission() {
        assertTrue(main().binding.llNoPreviewTip.isVisible)
        // Until this grant the camera permission is not held, so the tip showed; only a newly
        // built activity is checked afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        assertFalse(main().binding.llNoPreviewTip.isVisible)
    }
}
