package com.melravel.reefcolor

import android.app.Application
import androidx.compose.runtime.mutableIntStateOf
import com.melravel.reefcolor.data.LogPreferencesManager
import com.melravel.reefcolor.ui.about.LogcatTapAction
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The hidden log switch: twenty taps on About toggle the stored log_enabled that App reads at start. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogSwitchTest {
    @Test
    fun twentiethTapTogglesTheStoredSwitch() {
        val context = RuntimeEnvironment.getApplication()
        val count = mutableIntStateOf(0)
        // Each batch of taps runs in a scope that waits for the save the taps launch.
        fun taps(n: Int) = runBlocking {
            val tap = LogcatTapAction(this, count, LogPreferencesManager(context), context)
            repeat(n) { tap() }
        }
        assertFalse(LogPreferencesManager(context).getLogEnabledSync())
        taps(19)
        assertFalse(LogPreferencesManager(context).getLogEnabledSync())
        taps(1)
        assertTrue(LogPreferencesManager(context).getLogEnabledSync())
        assertEquals(0, count.intValue)
        taps(20)
        assertFalse(LogPreferencesManager(context).getLogEnabledSync())
    }
}
