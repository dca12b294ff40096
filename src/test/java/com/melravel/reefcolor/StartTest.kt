/*
 * Covers start-up in two parts. The first is what App's onCreate leaves in place when Robolectric
 * boots the application. The second is what SplashActivity does depending on the stored KEY_FIRST
 * flag. With the flag absent, the splash shows the agreement and starts nothing until the user
 * confirms or cancels. Confirming writes true, starts MainActivity and finishes; with the flag
 * already true, the splash goes straight to MainActivity during setup.
 */
package com.melravel.reefcolor

import android.content.Intent
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.isVisible
import app.device.DeviceRegistry
import app.device.LinkSpan
import app.device.MmkvHolder
import com.melravel.reefcolor.utils.GlobalDeviceConnectionManager
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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

/** The start: App boots with its whole onCreate, then the launcher SplashActivity's jobs. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            // This line only reads the property, so whatever it sets up on first access is in
            // place before the application-level checks and the splash tests run.
            StubServer.server
        }
    }

    @Before
    fun freshInstall() {
        // Removing the key puts the splash in its first-start state for every test. The last test
        // writes the key back to true itself before building.
        MmkvHolder.mmkvStore.removeValueForKey("KEY_FIRST")
    }

    /**
     * Nothing idles the looper here, so the asserts see what happened synchronously during create,
     * start and resume.
     */
    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun startedClass(intent: Intent?) = intent?.component?.className

    @Test
    fun appBootsWithItsWholeOnCreate() {
        val app = RuntimeEnvironment.getApplication() as App
        assertSame(app.applicationContext, App.appContext)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // The crash reporter's device id and the first-launch flag are written to MMKV.
        assertNotNull(MmkvHolder.mmkv.getString("device_id", null))
        // The default of true means this check passes only if onCreate actually wrote false.
        assertFalse(MMKV.defaultMMKV().getBoolean("is_first_launch", true))
        // The Hilt graph injected the managers App hands on.
        assertSame(app.firmwareVersionManager, GlobalDeviceConnectionManager.getInstance(app).firmwareVersionManager)
    }

    @Test
    fun firstStartShowsTheAgreementWithBothLinksColoured() {
        val activity = splash()
        val binding = activity.viewBinding
        assertTrue(binding.viewMask.isVisible && binding.lyUseragree.isVisible)
        val text = binding.tvContent.text as Spanned
        // Exactly two link spans are expected. Each one must be covered by exactly one colour span
        // of the given value, because single() fails on zero or on several.
        val links = text.getSpans(0, text.length, LinkSpan::class.java)
        assertEquals(2, links.size)
        for (link in links) {
            val colour = text.getSpans(text.getSpanStart(link), text.getSpanEnd(link), ForegroundColorSpan::class.java)
            assertEquals(0xFF1F71FF.toInt(), colour.single().foregroundColor)
        }
        // While the agreement is up, nothing may be started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun tappingALinkOpensItsPage() {
        val activity = splash()
        val text = activity.viewBinding.tvContent.text as Spanned
        // Sorting by start offset makes first() the link that comes earliest in the text. The
        // assertion shows that this link leads to the user agreement URL.
        val links = text.getSpans(0, text.length, LinkSpan::class.java).sortedBy { text.getSpanStart(it) }
        // Calling onClick directly skips touch handling and only tests where the span leads.
        links.first().onClick(activity.viewBinding.tvContent)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, startedClass(intent))
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals(DeviceRegistry.getUserAgreementUrl(), shadowOf(page.viewBinding.webview).lastLoadedUrl)
    }

    @Test
    fun cancelCloses() {
        val activity = splash()
        activity.viewBinding.tvCancel.performClick()
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
        // decodeBool with a default of false passes whether KEY_FIRST was left absent or written
        // as false, so cancelling must not store true.
        assertFalse(MmkvHolder.mmkvStore.decodeBool("KEY_FIRST", false))
    }

    @Test
    fun confirmRemembersTheChoiceAndOpensTheCamera() {
        val activity = splash()
        activity.viewBinding.tvConfirm.performClick()
        assertTrue(MmkvHolder.mmkvStore.decodeBool("KEY_FIRST", false))
        assertEquals(MainActivity::class.java.name, startedClass(shadowOf(activity).nextStartedActivity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun laterStartGoesStraightToTheCamera() {
        // With the agreement already accepted, the start happens during setup with no tap at all.
        MmkvHolder.mmkvStore.encode("KEY_FIRST", true)
        val activity = splash()
        assertEquals(MainActivity::class.java.name, startedClass(shadowOf(activity).nextStartedActivity))
        assertTrue(activity.isFinishing)
    }
}
