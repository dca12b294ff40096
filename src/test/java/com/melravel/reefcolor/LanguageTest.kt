package com.melravel.reefcolor

import android.app.LocaleManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.device.DeviceRegistry
import com.melravel.reefcolor.MineScreens.idle
import com.melravel.reefcolor.MineScreens.shown
import com.melravel.reefcolor.MineScreens.tap
import com.melravel.reefcolor.ui.MineActivity
import com.melravel.reefcolor.ui.SelectionListActivity
import com.melravel.reefcolor.utils.AppLanguage
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The language picked in Mine's list is kept, and the app restarts in it. */
@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    companion object {
        // Before the first App of the sandbox boots, which reads the base URL once.
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            StubServer.server
        }
    }

    @Test
    fun theChosenLanguageIsKeptAndTheAppRestartsInIt() {
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get().also { idle() }
        tap(mine, mine.getString(R.string.app_language))
        val request = shadowOf(mine).nextStartedActivity
        val list = Robolectric.buildActivity(SelectionListActivity::class.java, request).setup().get().also { idle() }
        assertTrue(shown(list).containsAll(AppLanguage.values().map { it.displayName }))

        // The list answers with the choice, and Mine asks to restart in it.
        tap(list, AppLanguage.JA.displayName)
        assertTrue(list.isFinishing)
        shadowOf(mine).receiveResult(request, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        idle()
        assertTrue(mine.getString(R.string.restart_title) in shown(mine))
        fun find(v: View): View? = if (v is TextView && v.isShown && v.text == mine.getString(R.string.restart_now)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(mine.window.decorView)!!.performClick()
        idle()

        assertEquals("ja", MMKV.defaultMMKV().getString("selected_language", null))
        assertEquals("ja", mine.getSystemService(LocaleManager::class.java)!!.applicationLocales.toLanguageTags())
        val restart = shadowOf(mine).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
        // The next screens follow it: the web pages open in that language.
        assertTrue(DeviceRegistry.getUserAgreementUrl().contains("language=ja&"))
    }
}
