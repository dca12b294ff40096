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
import account.AccountEvents
import com.melravel.reefcolor.ui.account.DeleteAccountActivity
import com.melravel.reefcolor.ui.account.LoginActivity
import com.melravel.reefcolor.ui.account.ResetPasswordActivity
import com.melravel.reefcolor.ui.account.RegisterActivity
import com.melravel.reefcolor.ui.account.UserInfoActivity
import com.melravel.reefcolor.ui.account.VerificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * The account jobs, each from Mine's account item through the screens a user sees, against the API
 * stand-in: the codes the stand-in prints are read from it the way a user reads them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["account"]) // a sandbox of its own: Compose's main dispatcher does not outlive a stuck test elsewhere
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
        signedOut()
    }

    /**
     * Signed out, no countdown running (the store outlives a test). Also after each test: the next
     * app's first request may read the account on a network thread before that test's @Before runs.
     */
    private fun signedOut() {
        for (key in listOf("account_token_info", "account_user_profile", "key_countdown_expiry_login", "key_countdown_expiry_register")) {
            MmkvHolder.mmkvStore.removeValueForKey(key)
        }
    }

    /** Runs the main loop with the clock moved one frame on, so that Compose draws the next one. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS)

    /** Turns the main loop until [done] holds: the requests run on OkHttp's threads. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            idle()
        }
    }

    private val started = mutableListOf<ActivityController<*>>()

    private fun <T : Activity> build(screen: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(screen, intent).setup().also { started += it }.get().also { idle() }

    /** Builds the screen that [from] started last, from that intent (the system's permission requests skipped). */
    private fun <T : Activity> open(from: Activity, screen: Class<T>): T {
        var intent: Intent = shadowOf(from).nextStartedActivity
        while (intent.component == null && intent.action == "android.content.pm.action.REQUEST_PERMISSIONS") intent = shadowOf(from).nextStartedActivity
        assertEquals(intent.toString(), screen.name, intent.component?.className)
        return build(screen, intent)
    }

    /**
     * The screens go, and their running effects (the resend countdowns) with them: a tick that came
     * after the test would leave Compose's main dispatcher waiting on a message the next test never
     * sees.
     */
    @After
    fun closeTheScreens() {
        started.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        idle()
        signedOut()
    }

    private fun <T : Activity> waitAndOpen(from: Activity, screen: Class<T>): T {
        waitFor {
            val next = shadowOf(from).peekNextStartedActivity()
            if (next?.action == "android.content.pm.action.REQUEST_PERMISSIONS") shadowOf(from).nextStartedActivity
            next?.component != null
        }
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
        val node = nodes.firstOrNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
            ?: throw AssertionError("no \"$text\" in " + nodes.flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } })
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
        val camera = build(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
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

    /** Sign-up from the login screen's link: the form filled, the agreement accepted; the code screen follows. */
    private fun register(login: LoginActivity, email: String, password: String): VerificationActivity {
        tap(login, login.getString(R.string.register_sign_up))
        val register = open(login, RegisterActivity::class.java)
        type(register, 0, email)
        type(register, 1, password)
        tap(register, register.getString(R.string.register_sign_up))
        tap(nodes(ShadowDialog.getLatestDialog().window!!.decorView), register.getString(R.string.agree_and_continue))
        return waitAndOpen(register, VerificationActivity::class.java)
    }

    private fun enterCode(verification: VerificationActivity, code: String) {
        type(verification, 0, code)
        tap(verification, verification.getString(R.string.TwoStepContinue))
    }

    /** Signs [phone] in with a code from Mine's login screen; Mine is left open. */
    private fun signIn(phone: String): MineActivity {
        val mine = mine()
        val verification = sendLoginCode(login(mine), phone)
        enterCode(verification, StubServer.server.lastCode("+86$phone"))
        waitFor { mine.accountManager.isLoggedIn() }
        return mine
    }

    /** Signs in, then takes the deletion steps from the user-info screen up to the last warning. */
    private fun toTheDeleteWarning(phone: String): Pair<MineActivity, DeleteAccountActivity> {
        val mine = signIn(phone)
        val info = userInfo()
        tap(info, info.getString(R.string.btn_delete_account))
        val delete = open(info, DeleteAccountActivity::class.java)
        type(delete, 0, phone)
        tap(delete, delete.getString(R.string.send_code))
        waitFor { delete.getString(R.string.validate_code) in texts(delete) }
        type(delete, 0, StubServer.server.lastCode("+86$phone"))
        tap(delete, delete.getString(R.string.account_verify))
        waitFor { delete.getString(R.string.account_delete_warning) in texts(delete) }
        return mine to delete
    }

    /** Mine's account item while signed in: the user info screen, its profile fetched. */
    private fun userInfo(): UserInfoActivity {
        val again = mine()
        waitFor { again.accountManager.getDisplayName().isNotEmpty() }
        tap(again, again.accountManager.getDisplayName())
        val info = open(again, UserInfoActivity::class.java)
        waitFor { again.accountManager.getDisplayName() in texts(info) }
        return info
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

    @Test
    fun registerWithACodeFromTheLoginScreen() {
        val mine = mine()
        val verification = register(login(mine), "Reef@Example.com", "reefpass1")
        assertEquals("register", verification.intent.getStringExtra("extra_scene"))
        enterCode(verification, StubServer.server.lastCode("reef@example.com"))
        waitFor { verification.isFinishing }
        assertTrue(mine.accountManager.tokenInfo!!.is_new_user)
        waitFor { mine.accountManager.getDisplayName() == "Re****@Example.com" }
    }

    @Test
    fun theResendCountdownOfEachSceneOutlivesTheScreen() {
        val login = login(mine())
        val verification = sendLoginCode(login, "13800000002")
        fun countingDown(screen: Activity) = texts(screen).any { it.startsWith("Send a new code in ") }
        assertTrue(countingDown(verification))
        assertEquals(60, MmkvHolder.mmkvStore.getInt("key_countdown_time_login", 0))
        verification.finish()
        // A new screen of the same scene, as after a restart, goes on counting from the kept expiry.
        val again = build(VerificationActivity::class.java, verification.intent)
        assertTrue(countingDown(again))
        // Another scene has its own countdown, not started yet: its resend link is open.
        val register = build(VerificationActivity::class.java, Intent(login, VerificationActivity::class.java).putExtra("extra_scene", "register"))
        assertFalse(countingDown(register))
        assertTrue(register.getString(R.string.SendNewCode) in texts(register))
    }

    @Test
    fun resetThePasswordWithACodeThenLogInWithIt() {
        val mine = mine()
        val login = login(mine)
        val registering = register(login, "diver@example.com", "firstpass1")
        enterCode(registering, StubServer.server.lastCode("diver@example.com"))
        waitFor { mine.accountManager.isLoggedIn() }

        // No screen of the app opens the reset screen: it is started as its intent says.
        val reset = build(ResetPasswordActivity::class.java, Intent(login, ResetPasswordActivity::class.java).putExtra("extra_prefill_account", "diver@example.com"))
        type(reset, 1, "secondpass2")
        tap(reset, reset.getString(R.string.sign_up_reset))
        val verification = waitAndOpen(reset, VerificationActivity::class.java)
        assertEquals("forgot_password", verification.intent.getStringExtra("extra_scene"))
        enterCode(verification, StubServer.server.lastCode("diver@example.com"))
        waitFor { verification.isFinishing }
        // The reset ends the session on the device too.
        assertFalse(mine.accountManager.isLoggedIn())

        // The login screen's own view model logs in with the new password (no screen has a password field).
        val viewModel = login.accountViewModelLazy.value
        viewModel.login(null, "diver@example.com", "firstpass1", null)
        waitFor { lastToast() == login.getString(R.string.fail, 1004) }
        assertFalse(mine.accountManager.isLoggedIn())
        viewModel.login(null, "diver@example.com", "secondpass2", null)
        waitFor { mine.accountManager.isLoggedIn() }
    }

    @Test
    fun userInfoShowsTheProfileAndLogOutClearsTheToken() {
        val mine = signIn("13800000003")
        val info = userInfo()
        tap(info, info.getString(R.string.item_log_out))
        // The confirmation popup: its yes button logs out.
        val yes = info.window.decorView.findViewById<TextView>(R.id.tvConfirm)!!
        assertEquals(info.getString(R.string.sign_up_confirm_yes), yes.text)
        yes.performClick()
        waitFor { !mine.accountManager.isLoggedIn() }
        waitFor { info.isFinishing }
        assertEquals("", mine.accountManager.getDisplayName())
    }

    @Test
    fun logOutWithTheServerUnreachableStillSignsOut() {
        val mine = signIn("13800000007")
        val info = userInfo()
        tap(info, info.getString(R.string.item_log_out))
        val port = java.net.URI(System.getProperty("reefcolor.base_url")).port
        StubServer.server.stop()
        try {
            info.window.decorView.findViewById<TextView>(R.id.tvConfirm)!!.performClick()
            waitFor { !mine.accountManager.isLoggedIn() }
            waitFor { info.isFinishing }
        } finally {
            StubServer.server.start(port)
        }
    }

    @Test
    fun deleteTheAccountInItsSteps() {
        val (mine, delete) = toTheDeleteWarning("13800000004")
        tap(delete, delete.getString(R.string.delete_account))
        waitFor { delete.getString(R.string.account_deleted) in texts(delete) }
        assertFalse(mine.accountManager.isLoggedIn())
        tap(delete, delete.getString(R.string.mark_complete))
        assertTrue(delete.isFinishing)
    }

    @Test
    fun aDeletionThatCannotReachTheServerEndsOnTheFailedResult() {
        val (mine, delete) = toTheDeleteWarning("13800000008")
        val port = java.net.URI(System.getProperty("reefcolor.base_url")).port
        StubServer.server.stop()
        try {
            tap(delete, delete.getString(R.string.delete_account))
            waitFor { delete.getString(R.string.delete_account_failed) in texts(delete) }
        } finally {
            StubServer.server.start(port)
        }
        assertTrue(mine.accountManager.isLoggedIn())
        tap(delete, delete.getString(R.string.mark_complete))
        assertTrue(delete.isFinishing)
    }

    @Test
    fun anExpiredTokenIsRefreshedAndAFailedRefreshInvalidatesTheAccount() {
        val mine = signIn("13800000005")
        val accounts = mine.accountManager
        val held = accounts.tokenInfo!!
        // The access token goes stale: the server answers 1001, the interceptor refreshes and retries.
        accounts.saveToken(held.copy(access_token = "stale"))
        val info = userInfo()
        waitFor { accounts.tokenInfo!!.access_token != "stale" }
        val refreshed = accounts.tokenInfo!!
        assertTrue(refreshed.access_token != held.access_token && refreshed.access_token != "stale")
        assertTrue(refreshed.refresh_token != held.refresh_token)

        // With the refresh token stale too, the refresh fails: the account is invalid everywhere.
        var invalid = false
        AccountEvents.accountInvalid.observeForever { invalid = true }
        invalid = false
        accounts.saveToken(refreshed.copy(access_token = "stale", refresh_token = "stale"))
        info.vm.fetchProfile()
        waitFor { invalid }
        assertFalse(accounts.isLoggedIn())
        assertTrue(info.isFinishing)
    }

    @Test
    fun theFormsRefuseEmptyFieldsAndTheServerErrorsShow() {
        val login = login(mine())
        val send = nodes(login).first { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == login.getString(R.string.send_code) } == true }
        assertTrue(SemanticsProperties.Disabled in send.config)
        type(login, 0, "12345678901")
        tap(login, login.getString(R.string.send_code))
        assertEquals(login.getString(R.string.invalid_phone), lastToast())

        val verification = sendLoginCode(login, "13800000006")
        val code = StubServer.server.lastCode("+8613800000006")
        val continueButton = nodes(verification).first { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == verification.getString(R.string.TwoStepContinue) } == true }
        assertTrue(SemanticsProperties.Disabled in continueButton.config)
        enterCode(verification, if (code == "0000") "1111" else "0000")
        waitFor { lastToast() == verification.getString(R.string.fail, 1000) }
        assertFalse(verification.isFinishing)
    }
}
