/*
 * Opens MainActivity against StubServer and waits for its update prompt to appear as an AlertPop
 * among the decor view's direct children. The title must name the offered version. Confirming must
 * start a VIEW intent to the store page for the app's own package and remove the prompt.
 */
package com.melravel.reefcolor

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** MainActivity asks the API stand-in for the app version; its offered update opens the store. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            // Evaluated only for its effect of bringing up the server before the activity is
            // built.
            StubServer.server
        }
    }

    @Test
    fun offeredUpdateShowsThePromptAndConfirmOpensTheMarket() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val decor = activity.window.decorView as ViewGroup
        // Only direct children of the decor view are searched. The result is null until the prompt
        // is added, and null again once it is removed.
        fun prompt() = (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<AlertPop>().firstOrNull()
        // The stand-in offers 2.5.0 to the app's 2.4.4; the answer comes back on the main looper.
        val deadline = System.currentTimeMillis() + 10_000
        // The version answer arrives asynchronously. Idling the main looper delivers it, the sleep
        // lets the network thread run, and after 10 s the loop stops and the non-null check fails.
        while (prompt() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val pop = prompt()
        assertNotNull(pop)
        assertEquals("New version available: 2.5.0", pop!!.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        // Drains every activity started so far, so the next read returns only the one started by
        // the confirm click.
        while (shadowOf(activity).nextStartedActivity != null) Unit
        pop.findViewById<TextView>(R.id.tvConfirm)!!.performClick()
        val market = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals(Uri.parse("market://details?id=${activity.packageName}"), market.data)
        // After the confirm click, the prompt must no longer be a child of the decor view.
        assertNull(prompt())
    }
}
