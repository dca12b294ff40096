/*
 * Opens screens the way a user would: clicking a view or tapping a Compose item, then building the
 * target activity from the intent Robolectric recorded for that start. Each screen is checked by
 * looking for a known text. Texts come from two sources: visible TextViews and the merged
 * semantics tree of the first Compose host found. Recorded intents are consumed one at a time, so
 * the clicks and opens must come in the same order. Results from other apps, such as the media
 * picker, are fed back by hand with receiveResult.
 */
package com.melravel.reefcolor

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import app.device.DeviceRegistry
import app.device.MmkvHolder
import com.melravel.reefcolor.ui.DeviceListFragment
import com.melravel.reefcolor.ui.DevicePageActivity
import com.melravel.reefcolor.ui.MineActivity
import com.melravel.reefcolor.ui.PhotoDetailActivity
import com.melravel.reefcolor.ui.SelectionListActivity
import com.melravel.reefcolor.ui.WatermarkSettingsActivity
import com.melravel.reefcolor.ui.about.AboutActivity
import com.melravel.reefcolor.ui.account.LoginActivity
import com.melravel.reefcolor.ui.feedback.FeedbackActivity
import com.melravel.reefcolor.utils.AppLanguage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Each screen opens from the control that starts it in the running app: the activity is built from
 * the very intent the app started, and shows its content.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp") // Mine's cards all within the screen
class ScreensTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            // This line only reads the property, so whatever it sets up on first access happens
            // before the first test builds MainActivity.
            StubServer.server
        }
    }

    @Before
    fun cameraScreenSeenBefore() {
        // Storing KEY_FIRST as true makes the splash treat the agreement as accepted. These values
        // are rewritten before each test, so each test starts the same.
        MmkvHolder.mmkvStore.encode("KEY_FIRST", true)
        MmkvHolder.mmkvStore.encode("key_first_launch_main", false)
    }

    /**
     * Runs every task now due on the paused main looper without moving the clock. Clicks and
     * lifecycle steps post work there, so this is needed before asserting.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() runs create, start and resume. The idle that follows lets work posted during those
     * steps finish before the caller looks at the screen.
     */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** Builds the activity that [from] started last, from that intent, and checks its class. */
    private fun <T : Activity> open(from: Activity, screen: Class<T>): T {
        // nextStartedActivity removes the intent from the recorded queue. A second open therefore
        // reads the next start, and with none left the typed variable fails on null.
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent.component?.className)
        return Robolectric.buildActivity(screen, intent).setup().get().also { idle() }
    }

    private fun nodes(activity: Activity): List<SemanticsNode> {
        // This is a depth-first search that returns the first view implementing ViewRootForTest,
        // which is the Compose host. With no host, nodes returns an empty list.
        fun find(v: View): ViewRootForTest? =
            v as? ViewRootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Passing true asks for the merged tree, so a clickable item's node also carries its
        // children's Text. tap relies on this to find the click action by label.
        return find(activity.window.decorView)?.semanticsOwner?.getAllSemanticsNodes(true).orEmpty()
    }

    /** The texts on the screen: shown TextViews and composed Text. */
    private fun shown(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            // isShown also requires every ancestor to be visible, so texts in hidden panels are
            // left out. Compose texts below are not filtered this way.
            if (v is TextView && v.isShown) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        nodes(activity).forEach { node -> node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text } }
        return texts
    }

    private fun tap(activity: Activity, text: String) {
        // The text must equal a whole entry in the node's Text list. If no node matches, first
        // throws, and a node without a click action fails on the `!!`.
        val node = nodes(activity).first { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    @Test
    fun theCameraScreenControlsOpenTheirScreens() {
        val camera = main()
        val noDevices = camera.getString(R.string.no_device_list_tip)
        // Both the add-device control and the connection state open the device page and its list.
        for (control in listOf(camera.binding.lvAddEquipment, camera.binding.ivConnectState)) {
            control.performClick()
            val page = open(camera, DevicePageActivity::class.java)
            assertTrue(page.supportFragmentManager.fragments.any { it is DeviceListFragment })
            assertTrue(noDevices in shown(page))
        }

        camera.binding.llFrameWatermark.performClick()
        assertTrue(camera.getString(R.string.editor_tab_watermark) in shown(open(camera, WatermarkSettingsActivity::class.java)))

        camera.binding.llMore.performClick()
        assertTrue(camera.getString(R.string.app_feedback) in shown(open(camera, MineActivity::class.java)))

        // The album: with the media permissions held, the picker's answer opens the photo detail.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        // The Uri returned here is what the fake picker result carries, and it is what the detail
        // screen must end up showing.
        val photo = camera.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "reef.jpg")
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        })!!
        camera.binding.ivAlbum.performClick()
        idle() // the held permissions answer on the next turn of the main loop
        // The first recorded start is the picker. Answering it with RESULT_OK and the photo's Uri
        // makes the app start the detail, which open then pops.
        shadowOf(camera).receiveResult(shadowOf(camera).nextStartedActivity, Activity.RESULT_OK, Intent().setData(photo))
        val detail = open(camera, PhotoDetailActivity::class.java)
        assertEquals(photo, detail.mediaUri)
        assertTrue(detail.viewBinding.ivPreview.isShown)
    }

    @Test
    fun mineOpensTheScreenOfEachItem() {
        val camera = main()
        camera.binding.llMore.performClick()
        val mine = open(camera, MineActivity::class.java)
        // Each call taps one Mine item by its localized label. The open that follows consumes the
        // start that the tap recorded.
        fun item(label: Int) = tap(mine, mine.getString(label))

        item(R.string.login_tip)
        assertTrue(mine.getString(R.string.phone_hint) in shown(open(mine, LoginActivity::class.java)))

        item(R.string.app_language)
        assertTrue(AppLanguage.values().first().displayName in shown(open(mine, SelectionListActivity::class.java)))

        item(R.string.setting_frame_album)
        assertTrue(mine.getString(R.string.editor_tab_watermark) in shown(open(mine, WatermarkSettingsActivity::class.java)))

        item(R.string.app_feedback)
        assertTrue(mine.getString(R.string.feedback_type_title) in shown(open(mine, FeedbackActivity::class.java)))

        item(R.string.app_about)
        assertTrue(mine.getString(R.string.opensourcelicense) in shown(open(mine, AboutActivity::class.java)))

        item(R.string.app_eula)
        // Both the agreement and the policy use the same WebView activity, so each one is told
        // apart only by the URL it loaded.
        val agreement = open(mine, WebViewActivity::class.java)
        assertEquals(DeviceRegistry.getUserAgreementUrl(), shadowOf(agreement.viewBinding.webview).lastLoadedUrl)

        item(R.string.app_policy)
        val policy = open(mine, WebViewActivity::class.java)
        assertEquals(DeviceRegistry.getPrivacyPolicyUrl(), shadowOf(policy.viewBinding.webview).lastLoadedUrl)
    }
}
