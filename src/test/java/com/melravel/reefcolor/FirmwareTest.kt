/*
 * Drives the app under Robolectric against a stub API server and stub BLE accessories to check
 * firmware handling. It covers how a newer firmware is found, where that finding is recorded, and
 * how an update runs through each back end. Each test installs and bonds an accessory with a set
 * version, starts the app and then walks from the camera screen to the device page, the detail
 * page and the update sheet. The walk uses the private helpers in the order the app navigates,
 * because open takes whichever screen the previous one started last. Most steps involve real
 * threads and the main looper, so every step waits with waitFor. Results are read from MMKV keys,
 * views, the latest toast and the version the stub accessory reports afterwards.
 */
package com.melravel.reefcolor

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import app.device.MmkvHolder
import app.ota2.WsOtaController
import com.melravel.reefcolor.Accessories.camera
import com.melravel.reefcolor.Accessories.find
import com.melravel.reefcolor.Accessories.idle
import com.melravel.reefcolor.ui.DeviceDetailActivity
import com.melravel.reefcolor.ui.DeviceListFragment
import com.melravel.reefcolor.ui.DevicePageActivity
import com.melravel.reefcolor.ui.DeviceUpdatePop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ota.WsotaLib
import stubs.api.ApiServer
import stubs.ble.BleAccessory

/**
 * Firmware: the check at cold start and from the device list, and the update from the device
 * detail page through each of the three back ends.
 */
@RunWith(RobolectricTestRunner::class)
class FirmwareTest {
    /**
     * Touching StubServer.server once per class, before any test starts the app, is all this does;
     * the value read is discarded.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            StubServer.server
        }
    }

    /**
     * Runs before each test, so every test starts with these two keys as set here, whatever an
     * earlier test stored.
     */
    @Before
    fun cameraScreenSeen() {
        MmkvHolder.mmkvStore.encode("KEY_FIRST", true)
        MmkvHolder.mmkvStore.encode("key_first_launch_main", false)
    }

    // The check and the update run on real threads (HTTP, timers) and on the main looper: both
    // are let run until the condition holds.
    private fun waitFor(timeoutMs: Long = 30_000, done: () -> Boolean) {
        // The deadline is wall-clock time, and it is tested only after the condition came out
        // false; a condition already true returns at once without idling, otherwise each round
        // idles 100 ms and sleeps 20 ms until the check throws IllegalStateException "timed out".
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle(100)
            Thread.sleep(20)
        }
    }

    // The app's toasts carry their text in their own view.
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_msg)?.text?.toString()

    private fun <T : Activity> open(from: Activity, screen: Class<T>): T {
        // nextStartedActivity takes the intent off the shadow's queue, so each start the app made
        // is opened once and in order.
        val intent: Intent = shadowOf(from).nextStartedActivity
        // The class-name check makes a wrong navigation fail here rather than at a later cast or
        // view lookup.
        assertEquals(screen.name, intent.component?.className)
        // setup() takes the activity through create, start and resume with the very intent the app
        // sent, so its extras reach the screen; idle() then runs what those callbacks posted.
        return Robolectric.buildActivity(screen, intent).setup().get().also { idle() }
    }

    /**
     * first() throws NoSuchElementException when the page holds no DeviceListFragment.
     */
    private fun list(page: DevicePageActivity) =
        page.supportFragmentManager.fragments.filterIsInstance<DeviceListFragment>().first()

    private fun row(page: DevicePageActivity, index: Int): View {
        val recycler = list(page).binding.recyclerView
        // The RecyclerView only has child views after a measure and layout; a fixed 1080 × 1920
        // pass lays out the rows that fit.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        // index counts laid-out children, which matches the adapter position only while the list
        // is unscrolled, as it is after this layout.
        return recycler.getChildAt(index)
    }

    @Test
    fun aNewerFirmwareFoundAtColdStartSetsTheRedDotAndTheHintKeys() {
        val grip = BleAccessory.install("Melravel SurgeGrip", "C0:FF:EE:00:02:01")
        grip.setFirmwareVersion("1.3")
        grip.bond()
        Accessories.startApp()
        val camera = camera()
        val mmkv = MmkvHolder.mmkvStore
        // A failed try (e.g. the device still connecting) leaves the device queued for the next.
        waitFor { grip.address in camera.firmwareUpdateUseCase!!.shownDevices }
        // Lets the UI work posted after the check, such as the red dot, run before the asserts.
        idle()
        // The false default makes this fail when the key was never written, and the key is per
        // address, so each test's own address keeps it apart.
        assertTrue(mmkv.getBoolean("firmware_has_update_${grip.address}", false))
        // The stub server's latest version for this grip is 3.1, above the installed 1.3.
        assertEquals("3.1", mmkv.getString("firmware_latest_version_${grip.address}", null))
        assertTrue(camera.binding.ivUpdateRedPoint.isVisible)
    }

    @Test
    fun anEqualFirmwareSetsNeitherTheRedDotNorTheHintKeys() {
        val grip = BleAccessory.install("Melravel SurgeGrip", "C0:FF:EE:00:02:02")
        grip.setFirmwareVersion("3.1")
        grip.bond()
        Accessories.startApp()
        val camera = camera()
        val mmkv = MmkvHolder.mmkvStore
        waitFor { grip.address in camera.firmwareUpdateUseCase!!.shownDevices }
        idle()
        // With a true default this passes only when the key is stored as false, not when it is
        // missing.
        assertFalse(mmkv.getBoolean("firmware_has_update_${grip.address}", true))
        // For an equal version the latest-version key is not written at all.
        assertFalse(mmkv.contains("firmware_latest_version_${grip.address}"))
        assertFalse(camera.binding.ivUpdateRedPoint.isVisible)
    }

    @Test
    fun theDeviceListMarksTheConnectedDeviceThatHasANewerFirmware() {
        val grip = BleAccessory.install("Melravel SurgeGrip", "C0:FF:EE:00:02:03")
        grip.setFirmwareVersion("1.3")
        grip.bond()
        Accessories.startApp()
        val camera = camera()
        camera.binding.lvAddEquipment.performClick()
        val page = open(camera, DevicePageActivity::class.java)
        // The wait ends once this grip's entry in addressFlags is true.
        waitFor { list(page).deviceAdapter.addressFlags[grip.address] == true }
        // Row 0 is the grip, the only bonded device in this test.
        assertTrue(row(page, 0).findViewById<View>(R.id.swipe_switch)!!.isVisible)
    }

    // The device page's row opens the detail page, which reads the version and asks the server.
    private fun devicePage(): DevicePageActivity {
        // Starts a fresh app on each call, so detail(...) without a page argument pays for a full
        // start.
        Accessories.startApp()
        val camera = camera()
        camera.binding.lvAddEquipment.performClick()
        return open(camera, DevicePageActivity::class.java)
    }

    private fun detail(accessory: BleAccessory, page: DevicePageActivity = devicePage()): DeviceDetailActivity {
        // The wait keeps indexOfFirst below from returning -1, which would reach row as
        // getChildAt(-1).
        waitFor { list(page).deviceAdapter.items.any { it.address == accessory.address } }
        row(page, list(page).deviceAdapter.items.indexOfFirst { it.address == accessory.address }).performClick()
        val detail = open(page, DeviceDetailActivity::class.java)
        waitFor { detail.viewModel.firmwareInfo.value != null }
        return detail
    }

    private fun updatePop(detail: DeviceDetailActivity): DeviceUpdatePop {
        detail.viewBinding.tvUpgrade.performClick()
        // find runs again after the wait because the wait's lambda yields only true or false.
        waitFor { find(detail.window.decorView, DeviceUpdatePop::class.java) != null }
        return find(detail.window.decorView, DeviceUpdatePop::class.java)!!
    }

    @Test
    fun aVersionQueryTheGripNeverAnswersTakesTheLoadingPopupOffTheDetailPage() {
        val grip = BleAccessory.install("Melravel SurgeGrip", "C0:FF:EE:00:02:19")
        // The handler swallows every OTA write, so no version answer ever comes back.
        grip.onWrite(BleAccessory.OTA_WRITE) { _, _ -> }
        grip.bond()
        val page = devicePage()
        waitFor { list(page).deviceAdapter.items.any { it.address == grip.address } }
        row(page, list(page).deviceAdapter.items.indexOfFirst { it.address == grip.address }).performClick()
        val detail = open(page, DeviceDetailActivity::class.java)
        // The loading popup is up right after the page opens; it must drop within waitFor's 30 s
        // while firmwareInfo stays null.
        assertTrue(detail.getLoadingPopup().isShow)
        waitFor { !detail.getLoadingPopup().isShow }
        assertEquals(null, detail.viewModel.firmwareInfo.value)
    }

    @Test
    fun aGripIsUpdatedThroughTheWsLibrary() {
        val grip = BleAccessory.install("Melravel SurgeGrip", "C0:FF:EE:00:02:11")
        grip.setFirmwareVersion("1.3")
        grip.bond()
        val page = devicePage()
        val detail = detail(grip, page)
        val pop = updatePop(detail)
        pop.viewBinding.tvUpdateNow.performClick()
        // 60 s instead of the default 30, to cover the WS library's whole transfer.
        waitFor(60_000) { toast() == detail.getString(R.string.device_update_success) }
        assertEquals("3.1", grip.firmwareVersion())
        // The page that just updated shows the version as v.3.1, while a freshly opened page reads
        // v3.1 below.
        assertEquals("v.3.1", detail.viewBinding.tvFirmwareVersion.text.toString())
        // Opened again, the page reads the new version from the grip and offers no update.
        detail.finish()
        // Reusing page means a new row tap on the same device page, whose next started intent open
        // reads.
        val again = detail(grip, page)
        assertEquals("v3.1", again.viewBinding.tvFirmwareVersion.text.toString())
        assertFalse(again.viewBinding.tvUpgrade.isVisible)
    }

    @Test
    fun aForcedUpdateFoundAtColdStartOpensTheDetailPageThatUpdatesTheGripByItself() {
        // A different grip name, whose server entries differ from SurgeGrip's: the update here
        // goes to 1.2.
        val grip = BleAccessory.install("MELRAVEL_MG", "C0:FF:EE:00:02:17")
        grip.setFirmwareVersion("1.0")
        grip.bond()
        Accessories.startApp()
        val camera = camera()
        // The server serves no version below 1.1 without a forced update: the camera screen asks.
        val decor = camera.window.decorView as ViewGroup
        // Only direct children of the decor view are searched, and an AlertPop counts only with
        // that title text.
        fun prompt() = (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<AlertPop>()
            .firstOrNull { it.findViewById<TextView>(R.id.tvTitle)?.text.toString() == "Assistant grip 1.2" }
        waitFor { prompt() != null }
        // Confirming the prompt starts the detail page from the camera screen, so open reads the
        // camera's next intent.
        prompt()!!.findViewById<View>(R.id.tvConfirm)!!.performClick()
        val detail = open(camera, DeviceDetailActivity::class.java)
        waitFor(60_000) { toast() == detail.getString(R.string.device_update_success) }
        assertEquals("1.2", grip.firmwareVersion())
        // The page it opened by itself closes with the sheet.
        assertTrue(detail.isFinishing)
    }

    @Test
    fun aRemoteIsUpdatedThroughTheRealtekDfu() {
        val remote = BleAccessory.install("MELRAVEL_RC1", "C0:FF:EE:00:02:12")
        remote.setFirmwareVersion("1.3")
        remote.bond()
        val detail = detail(remote)
        // This back end's page shows three version parts (v1.3.0) for the 1.3 set on the remote.
        assertEquals("v1.3.0", detail.viewBinding.tvFirmwareVersion.text.toString())
        val pop = updatePop(detail)
        pop.viewBinding.tvUpdateNow.performClick()
        waitFor { toast() == detail.getString(R.string.device_update_success) }
        assertEquals("1.4", remote.firmwareVersion())
        // The DFU's steps showed on the sheet before the success.
        assertEquals(detail.getString(R.string.device_updating), pop.viewBinding.tvDownloadStatus.text.toString())
        // The bar stands at 90 when checked, after the success toast.
        assertEquals(90, pop.viewBinding.progress.progress)
    }

    @Test
    fun theRealtekDfuRefusingTheImageShowsTheUpdateFailure() {
        val remote = BleAccessory.install("MELRAVEL_RC1", "C0:FF:EE:00:02:16")
        remote.setFirmwareVersion("1.3")
        remote.bond()
        val detail = detail(remote)
        // Pointing the page's download url at a PNG gives the DFU an image it refuses.
        detail.deviceAddress = System.getProperty("reefcolor.base_url") + "files/notice.png"
        val pop = updatePop(detail)
        pop.viewBinding.tvUpdateNow.performClick()
        waitFor { toast() == detail.getString(R.string.device_update_failed) }
        // After the failure the sheet is back on its version view.
        assertTrue(pop.viewBinding.clVersion.isVisible)
        assertEquals("1.3", remote.firmwareVersion())
    }

    @Test
    fun anRcRemoteIsUpdatedThroughFreqchipsPagedUpload() {
        val remote = BleAccessory.install("MELRAVEL_RC2", "C0:FF:EE:00:02:13")
        remote.setFirmwareVersion("2.3")
        remote.bond()
        val detail = detail(remote)
        // This remote's page shows two version parts, v2.3.
        assertEquals("v2.3", detail.viewBinding.tvFirmwareVersion.text.toString())
        val pop = updatePop(detail)
        pop.viewBinding.tvUpdateNow.performClick()
        waitFor { toast() == detail.getString(R.string.device_update_success) }
        // The success shows once the last page is written; the remote takes the image when the
        // reboot command that follows reaches it.
        waitFor { remote.firmwareVersion() == "2.4" }
    }

    @Test
    fun aFailedDownloadClosesTheUpdateSheet() {
        val grip = BleAccessory.install("Melravel SurgeGrip", "C0:FF:EE:00:02:14")
        grip.setFirmwareVersion("1.3")
        grip.bond()
        val detail = detail(grip)
        // The check's download url (kept in deviceAddress) names an image the server no longer has.
        detail.deviceAddress = System.getProperty("reefcolor.base_url") + "firmware/withdrawn.bin"
        val pop = updatePop(detail)
        pop.viewBinding.tvUpdateNow.performClick()
        // No toast is awaited here: the sheet leaving the decor view is the sign of the failure.
        waitFor { find(detail.window.decorView, DeviceUpdatePop::class.java) == null }
        // Nothing was flashed, so the grip still reports 1.3.
        assertEquals("1.3", grip.firmwareVersion())
    }

    @Test
    fun aRefusedImageAfterAGoodUpdateIsNotFlashedAndTheUpdateFailureShows() {
        val updated = BleAccessory.install("Melravel SurgeGrip", "C0:FF:EE:00:02:18")
        updated.setFirmwareVersion("1.3")
        updated.bond()
        val grip = BleAccessory.install("Melravel SurgeGrip", "C0:FF:EE:00:02:15")
        grip.setFirmwareVersion("1.3")
        grip.bond()
        // A good update first: the WS library still holds its image afterwards.
        val page = devicePage()
        val first = detail(updated, page)
        updatePop(first).viewBinding.tvUpdateNow.performClick()
        waitFor(60_000) { toast() == first.getString(R.string.device_update_success) }
        assertEquals("3.1", updated.firmwareVersion())
        // The second detail page is opened from the same device page as the first, in the same
        // running app.
        val detail = detail(grip, page)
        // The download url serves a picture, not a firmware image.
        detail.deviceAddress = System.getProperty("reefcolor.base_url") + "files/notice.png"
        val pop = updatePop(detail)
        pop.viewBinding.tvUpdateNow.performClick()
        waitFor { toast() == detail.getString(R.string.device_update_failed) }
        assertTrue(pop.viewBinding.clVersion.isVisible)
        // The sheet shows its version view with the download view hidden.
        assertFalse(pop.viewBinding.clDownload.isVisible)
        assertEquals("1.3", grip.firmwareVersion())
    }

    @Test
    fun theWsImageTrailerIsCheckedBeforeTheImageIsTaken() {
        // parseFirmware returns null for an image it accepts and an error string otherwise, and
        // the accepted parse's results are read from WsotaLib.state.
        val controller = WsOtaController(RuntimeEnvironment.getApplication())
        val image = ApiServer.firmwareImage("melravel_surgegrip", "3.1")
        assertEquals(null, controller.parseFirmware(image))
        // Worked out: the firmware part is the image less 8 × 32 + 16 = 272 bytes.
        assertEquals(image.size - 8 * 32 - 16, WsotaLib.state.firmware.size)
        assertEquals(0x0031, WsotaLib.state.feedback.minVersion)
        assertEquals("frimUpdInf", WsotaLib.state.images[7].name)

        // clone keeps image itself untouched; raising the single byte at offset 100 by one is
        // enough for the format error.
        val damaged = image.clone().also { it[100] = (it[100] + 1).toByte() }
        val app = RuntimeEnvironment.getApplication()
        assertEquals(app.getString(R.string.ota_firmware_format_error), controller.parseFirmware(damaged))
        // Eight bytes, far fewer than the 272 stripped above, give the length error instead.
        assertEquals(app.getString(R.string.ota_firmware_length_error), controller.parseFirmware(ByteArray(8)))
    }
}
