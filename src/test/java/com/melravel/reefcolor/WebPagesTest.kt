package com.melravel.reefcolor

import android.view.View
import com.melravel.reefcolor.MineScreens.idle
import com.melravel.reefcolor.MineScreens.open
import com.melravel.reefcolor.ui.DeviceDetailActivity
import com.melravel.reefcolor.ui.DeviceDetailClickListener
import com.melravel.reefcolor.ui.MineActionHandler
import com.melravel.reefcolor.ui.MineActivity
import com.melravel.reefcolor.ui.SettingItem
import com.melravel.reefcolor.ui.SettingItemType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The sharing list and the device help page open in WebViewActivity under their titles. */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    companion object {
        // Before the first App of the sandbox boots, which reads the base URL once.
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            StubServer.server
        }
    }

    @Test
    fun theSharingListAndTheDeviceHelpOpenWithTheirTitles() {
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get().also { idle() }
        MineActionHandler(mine, 1)(SettingItem(SettingItemType.UnityName, ""))
        val sharing = open(mine, WebViewActivity::class.java)
        assertEquals(mine.getString(R.string.mine_setting_sharing_list), sharing.viewBinding.tvTitle.text.toString())
        assertEquals(RegionInfo.getRegionCode() + "h5/sharinglist/index.html?language=en&theme=black", shadowOf(sharing.viewBinding.webview).lastLoadedUrl)

        val detail = Robolectric.buildActivity(DeviceDetailActivity::class.java).setup().get().also { idle() }
        DeviceDetailClickListener(detail, 2).onClick(View(detail))
        val help = open(detail, WebViewActivity::class.java)
        assertEquals(detail.getString(R.string.device_help_and_support), help.viewBinding.tvTitle.text.toString())
        val page = "file:///android_asset/connect_device_help.html"
        assertEquals(page, shadowOf(help.viewBinding.webview).lastLoadedUrl)
        assertTrue(help.assets.open(page.removePrefix("file:///android_asset/")).reader().readText().contains("<h2>Connect a device</h2>"))
    }
}
