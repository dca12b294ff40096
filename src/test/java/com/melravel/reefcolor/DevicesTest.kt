package com.melravel.reefcolor

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import app.device.MmkvHolder
import com.melravel.reefcolor.Accessories.camera
import com.melravel.reefcolor.Accessories.find
import com.melravel.reefcolor.Accessories.frame
import com.melravel.reefcolor.Accessories.frames
import com.melravel.reefcolor.Accessories.idle
import com.melravel.reefcolor.model.entity.DeviceIdentity
import com.melravel.reefcolor.ui.ConfigItem
import com.melravel.reefcolor.ui.DeviceDetailActivity
import com.melravel.reefcolor.ui.DeviceFoundPop
import com.melravel.reefcolor.ui.DeviceListFragment
import com.melravel.reefcolor.ui.DevicePageActivity
import com.melravel.reefcolor.ui.SettingsActivity
import com.melravel.reefcolor.ui.SettingsFactory
import com.melravel.reefcolor.utils.GlobalDeviceConnectionManager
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
import stubs.ble.BleAccessory
import com.chauthai.swipereveallayout.SwipeRevealLayout

/**
 * The device page: the scans, the found-device popup, pairing, the paired list, removing a device,
 * and a device's detail page with its settings.
 */
@RunWith(RobolectricTestRunner::class)
class DevicesTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            // Read for its side effect only, before any test in the class starts the app.
            StubServer.server
        }
    }

    /**
     * Both flags are written before each test, because the MMKV store persists between tests.
     */
    @Before
    fun cameraScreenSeen() {
        MmkvHolder.mmkvStore.encode("KEY_FIRST", true)
        MmkvHolder.mmkvStore.encode("key_first_launch_main", false)
    }

    /**
     * nextStartedActivity takes the newest started intent off from's queue, so each started screen
     * can be opened only once. The class-name check fails fast when a click started a different
     * screen. setup() runs the new activity up to resumed, and idling follows.
     */
    private fun <T : Activity> open(from: Activity, screen: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent.component?.className)
        return Robolectric.buildActivity(screen, intent).setup().get().also { idle() }
    }

    /**
     * Each call opens a fresh camera screen and reaches the device page through its add-equipment
     * button, as a user would.
     */
    private fun devicePage(): DevicePageActivity {
        val camera = camera()
        camera.binding.lvAddEquipment.performClick()
        return open(camera, DevicePageActivity::class.java)
    }

    /**
     * Fails with NoSuchElementException if the page holds no DeviceListFragment yet.
     */
    private fun list(page: DevicePageActivity) =
        page.supportFragmentManager.fragments.filterIsInstance<DeviceListFragment>().first()

    private fun listed(page: DevicePageActivity) = list(page).deviceAdapter.items.map { it.address }

    /**
     * A RecyclerView creates no child views until it is measured and laid out, so it is given a
     * 1080×1920 window first. index counts laid-out children, which matches the adapter position
     * only while the list is scrolled to its top.
     */
    private fun row(page: DevicePageActivity, index: Int): View {
        val recycler = list(page).binding.recyclerView
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        return recycler.getChildAt(index)
    }

    /**
     * Searches depth-first for the first Compose root under the decor view, then finds the first
     * merged semantics node whose text equals text exactly and which has a click action. It
     * invokes that action directly. The !! and first() fail the test when either is missing.
     */
    private fun tapText(activity: Activity, text: String) {
        fun root(v: View): ViewRootForTest? =
            v as? ViewRootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
        val node = root(activity.window.decorView)!!.semanticsOwner.getAllSemanticsNodes(true)
            .first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true && SemanticsActions.OnClick in n.config }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    @Test
    fun theColdStartScanFindsTheGripConnectPairsItAndItStaysListed() {
        Accessories.startApp()
        // Installed before the device page opens, so the page's first scan can find it.
        val grip = BleAccessory.install("MELRAVEL_IP", "C0:FF:EE:00:01:01")
        val page = devicePage()
        assertEquals(page.getString(R.string.searching_device), list(page).binding.tvTip.text)
        // The found-device popup sits under the page's decor view and carries the address of the
        // grip it found.
        val pop = find(page.window.decorView, DeviceFoundPop::class.java)!!
        assertEquals(grip.address, pop.deviceInfo.address)

        pop.findViewById<TextView>(R.id.tvConnect)!!.performClick()
        // Two seconds for bonding, connecting and the protocol start before all three are checked.
        idle(2_000)
        assertEquals(BluetoothDevice.BOND_BONDED, grip.device.bondState)
        // Linked, the grip is connected by the app's connection manager and its protocol runs.
        assertTrue(GlobalDeviceConnectionManager.getInstance(page).getManager(grip.address)!!.commandSender!!.connected)
        assertEquals(listOf(grip.address), listed(page))
        // The row shows the linked device as connected.
        assertEquals(page.getString(R.string.connecting), row(page, 0).findViewById<TextView>(R.id.connect_state)!!.text)

        // The next time the page opens, the bonded grip is still listed.
        page.finish()
        // devicePage() starts from a new camera screen, so the grip can only come back into this
        // list through its bond.
        assertEquals(listOf(grip.address), listed(devicePage()))
    }

    @Test
    fun theAutoScanEndsAfter15sAndAManualScanReportsNothingFoundAfter10s() {
        Accessories.allowBluetooth()
        val page = devicePage()
        val fragment = list(page)
        // One second short of the 15 s auto-scan, the tip still says searching; the next second
        // ends the scan.
        idle(14_000)
        assertEquals(page.getString(R.string.searching_device), fragment.binding.tvTip.text)
        idle(1_000)
        assertEquals(page.getString(R.string.no_device_list_tip), fragment.binding.tvTip.text)
        assertFalse(fragment.deviceModel.isScanning.value!!)

        // A manual scan starts at once and stops 10 s later, then shows the popup with its
        // not-found title.
        fragment.binding.connectLl.performClick()
        assertTrue(fragment.deviceModel.isScanning.value!!)
        idle(10_000)
        assertFalse(fragment.deviceModel.isScanning.value!!)
        val pop = find(page.window.decorView, DeviceFoundPop::class.java)!!
        assertEquals(page.getString(R.string.device_not_found_message), pop.findViewById<TextView>(R.id.tvTitle)!!.text)
    }

    @Test
    fun aPairedGripConnectsAtStartAndKeepsAHeartbeat() {
        val grip = BleAccessory.install("MELRAVEL_IP", "C0:FF:EE:00:01:04")
        grip.bond()
        Accessories.startApp()
        val camera = camera()
        // The connection starts 1 s after the camera screen shows; 500 ms after the services are
        // found the grip counts as connected and the heartbeat (AA 2B 00 00 CC) runs every 300 ms.
        idle(1_500)
        assertTrue(camera.binding.ivConnectState.isSelected)
        // The heartbeat frames sent so far, counted before a 3 s wait.
        val beats = grip.writes(BleAccessory.PROTOCOL_WRITE).frames().count { it == frame(0x2B) }
        idle(3_000)
        // 3000 ms at one beat every 300 ms adds exactly 10 frames; one more or one less fails the
        // equality.
        assertEquals(beats + 10, grip.writes(BleAccessory.PROTOCOL_WRITE).frames().count { it == frame(0x2B) })
    }

    @Test
    fun aGripThatGoesAwayShowsDisconnectedAndConnectedAgainWhenItComesBack() {
        val grip = BleAccessory.install("MELRAVEL_IP2", "C0:FF:EE:00:01:06")
        grip.bond()
        Accessories.startApp()
        val camera = camera()
        idle(1_500)
        val icon = camera.binding.ivConnectState
        assertTrue(icon.isSelected)
        // Two seconds without the grip leave the icon neither selected nor activated. Bonding the
        // grip again must bring back the selected state within two seconds.
        grip.goAway()
        idle(2_000)
        assertFalse(icon.isSelected)
        assertFalse(icon.isActivated)
        grip.bond()
        idle(2_000)
        assertTrue(icon.isSelected)
    }

    @Test
    fun aConnectedDeviceIsDisconnectedAndUnpairedFromItsRow() {
        Accessories.allowBluetooth()
        val remote = BleAccessory.install("MELRAVEL_RC1", "C0:FF:EE:00:01:02")
        // Bonded before the page opens, so the device is listed from the start.
        remote.bond()
        val page = devicePage()
        assertEquals(listOf(remote.address), listed(page))

        // Tapping the state of a connected row slides out its disconnect action.
        val row = row(page, 0) as SwipeRevealLayout
        row.findViewById<View>(R.id.state_switch_ll)!!.performClick()
        assertTrue(row.isOpened)
        assertEquals(page.getString(R.string.disconnect), row.findViewById<TextView>(R.id.swipe_switch_state)!!.text)
        // install_btn is the revealed action's button; pressing it must leave the device both
        // disconnected and unbonded.
        row.findViewById<TextView>(R.id.install_btn)!!.performClick()
        idle()
        // isConnected is not public SDK API on BluetoothDevice, so it is called by reflection.
        assertFalse(BluetoothDevice::class.java.getMethod("isConnected").invoke(remote.device) as Boolean)
        assertEquals(BluetoothDevice.BOND_NONE, remote.device.bondState)
        // After two seconds, the emptied list shows its no-device view and hides the recycler.
        idle(2_000)
        assertTrue(list(page).binding.noDeviceLl.isShown)
        assertFalse(list(page).binding.recyclerView.isShown)
    }

    @Test
    fun aDeviceFoundInItsUpdateModeIsReset() {
        Accessories.allowBluetooth()
        val stuck = BleAccessory.install("WS8100_OTA", "C0:FF:EE:00:01:05")
        // Opening the page is all that is needed, because its scan finds the device in update mode
        // on its own.
        devicePage()
        // Found by the scan, it is connected and sent the reset command a second after its
        // services are found.
        idle(1_500)
        // Exactly one write reaches the OTA characteristic. Each byte is masked with 0xFF so that
        // 0xD7 compares as 215 and not as a negative byte.
        assertEquals(listOf(9, 0xD7, 0, 0, 0x63, 0x69), stuck.writes(BleAccessory.OTA_WRITE).single().map { it.toInt() and 0xFF })
    }

    @Test
    fun theDetailPageReadsTheFirmwareVersionOpensHelpAndKeepsTheWheelSettingSentToTheGrip() {
        val grip = BleAccessory.install("Melravel SurgeGrip", "C0:FF:EE:00:01:03")
        grip.setFirmwareVersion("1.3")
        grip.bond()
        Accessories.startApp()
        val page = devicePage()
        // Two seconds let the paired grip's row appear before it is tapped.
        idle(2_000)
        row(page, 0).performClick()
        val detail = open(page, DeviceDetailActivity::class.java)
        idle(1_000)
        val views = detail.viewBinding
        assertEquals(detail.getString(detail.deviceInfo!!.title), views.tvTitle.text)
        assertNotNull(views.ivIcon.drawable)
        assertEquals("v1.3", views.tvFirmwareVersion.text)

        views.tutorialBeginnersLl.performClick()
        val help = open(detail, WebViewActivity::class.java)
        assertEquals("file:///android_asset/connect_device_help.html", shadowOf(help.viewBinding.webview).lastLoadedUrl)

        // The wheel setting: zoom is kept for this grip and sent to it as the focus mode.
        views.wheelFunctionLl.performClick()
        val settings = open(detail, SettingsActivity::class.java)
        // The option whose value is 6 comes from the same factory the settings page is built from,
        // so its title matches what the page shows.
        val zoom = SettingsFactory.createDialOptions(DeviceIdentity(grip.device)).first { it.value == 6 }
        tapText(settings, settings.getString(zoom.titleRes))
        // Read with -1 as the default, so an unsaved setting fails. The key carries the grip's
        // address, which keeps the setting per grip.
        assertEquals(6, MmkvHolder.mmkvStore.getInt("dial_function_${grip.address}", -1))
        assertEquals(frame(0x40, 1), grip.writes(BleAccessory.PROTOCOL_WRITE).frames().last())

        // The shutter sound is kept for the camera's shutter.
        views.shutterSoundLl.performClick()
        val sounds = open(detail, SettingsActivity::class.java)
        // The second option of the first radio group on the sound page; its index, 1, is what
        // shutter_sound_type must then hold.
        val second = (sounds.config.sections[0].items[0] as ConfigItem.RadioGroup).options[1]
        tapText(sounds, sounds.getString(second.titleRes))
        assertEquals(1, MmkvHolder.mmkvStore.getInt("shutter_sound_type", -1))
    }
}
