package com.melravel.reefcolor

import android.content.ClipboardManager
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import com.melravel.reefcolor.MineScreens.idle
import com.melravel.reefcolor.MineScreens.textNode
import com.melravel.reefcolor.MineScreens.shown
import com.melravel.reefcolor.MineScreens.tap
import com.melravel.reefcolor.ui.about.AboutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** About shows the version, opens the website and copies the contact address on a long press. */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own: Compose's main dispatcher does not outlive a stuck test elsewhere.
@Config(instrumentedPackages = ["com.melravel.reefcolor.ui.feedback"])
class AboutTest {
    companion object {
        // Before the first App of the sandbox boots, which reads the base URL once.
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            StubServer.server
        }
    }

    @Test
    fun aboutShowsTheVersionOpensTheWebsiteAndCopiesTheAddress() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get().also { idle() }
        assertTrue("V2.4.4(866)" in shown(about))

        tap(about, "www.vendor.example")
        val site = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, site.action)
        assertEquals("https://www.vendor.example", site.dataString)

        // A long press on the e-mail address: down, held past the long-press timeout, up.
        val mail = textNode(about, "appdeveloper@vendor.example")
        fun root(v: View): View? = if (v is ViewRootForTest) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
        val compose = root(about.window.decorView)!!
        val at = mail.positionInRoot.let { it.x + 4f to it.y + 4f }
        val down = SystemClock.uptimeMillis()
        compose.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.first, at.second, 0))
        repeat(20) { Thread.sleep(50); idle() }
        compose.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at.first, at.second, 0))
        idle()
        val clip = about.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("contact@studio.example", clip.getItemAt(0).text.toString())
    }
}
