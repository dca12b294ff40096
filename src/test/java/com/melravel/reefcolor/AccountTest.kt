package com.melravel.reefcolor

import account.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.device.MmkvHolder
import com.melravel.reefcolor.ui.MineActivity
import com.melravel.reefcolor.ui.account.LoginActivity
import com.melravel.reefcolor.ui.account.RegisterActivity
import com.melravel.reefcolor.ui.account.UserInfoActivity
import com.melravel.reefcolor.ui.account.VerificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The account jobs, each from Mine's account item through the screens a user sees, against the API
 * stand-in: the codes the stand-in prints are read from it the way a user reads them.
 */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            StubServer.server
        }
    }

    @Before
    fun cameraScreenSeenBefore() {
        MmkvHolder.mmkvStore.encode("KEY_FIRST", true)
        MmkvHolder.mmkvStore.encode("key_first_launch_main", false)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Turns the main loop until [done] holds: the requests run on OkHttp's threads. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            idle()
        }
    }

    private fun <T : Activity> open(from: Activity, screen: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent.component?.className)
        return Robolectric.buildActivity(screen, intent).setup().get().also { idle() }
    }

    private fun <T : Activity> waitAndOpen(from: Activity, screen: Class<T>): T {
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        return open(from, screen)
    }

    private fun nodes(root: View): List<SemanticsNode> {
        fun find(v: View): ViewRootForTest? =
            v as? ViewRootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(root)?.semanticsOwner?.getAllSemanticsNodes(true).orEmpty()
    }

    private fun nodes(activity: Activity) = nodes(activity.window.decorView)

    private fun texts(activity: Activity): List<String> =
        nodes(activity).flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    private fun tap(nodes: List<SemanticsNode>, text: String) {
        val node = nodes.first { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    private fun tap(activity: Activity, text: String) = tap(nodes(activity), text)

    /** Types into the [index]th text field of the screen. */
    private fun type(activity: Activity, index: Int, text: String) {
        val field = nodes(activity).filter { SemanticsActions.SetText in it.config }[index]
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        idle()
    }

    private fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(2131362771)?.text?.toString()

    private fun mine(): MineActivity {
        val camera = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        camera.binding.llMore.performClick()
        return open(camera, MineActivity::class.java)
    }

    /** Mine's account item: the login screen while signed out. */
    private fun login(mine: MineActivity): LoginActivity {
        tap(mine, mine.getString(R.string.login_tip))
        return open(mine, LoginActivity::class.java)
    }

    /** Sends a login code to [phone] from the login screen, agreeing to the terms in the dialog. */
    private fun sendLoginCode(login: LoginActivity, phone: String): VerificationActivity {
        type(login, 0, phone)
        tap(login, login.getString(R.string.send_code))
        tap(nodes(ShadowDialog.getLatestDialog().window!!.decorView), login.getString(R.string.agree_and_continue))
        return waitAndOpen(login, VerificationActivity::class.java)
    }

    private fun enterCode(verification: VerificationActivity, code: String) {
        type(verification, 0, code)
        tap(verification, verification.getString(R.string.TwoStepContinue))
    }

    @Test
    fun logInWithACodeKeepsTheTokenAndSendsItOnLaterCalls() {
        val mine = mine()
        val accounts: AccountManager = mine.accountManager
        val login = login(mine)
        val verification = sendLoginCode(login, "13800000001")
        enterCode(verification, StubServer.server.lastCode("+8613800000001"))
        waitFor { verification.isFinishing }
        assertTrue(accounts.isLoggedIn())
        assertNotNull(accounts.tokenInfo!!.access_token)
        // The profile came with the token as Bearer: the masked number is the display name.
        waitFor { accounts.getDisplayName().isNotEmpty() }
        assertEquals("1380000****", accounts.getDisplayName())
    }
}
