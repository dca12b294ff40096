package com.melravel.reefcolor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Helpers of the Mine tests: screens built from the intents the app starts, read and tapped through Compose semantics. */
object MineScreens {
    /** Runs the main loop past the next frames, so changed state is composed again. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Builds the activity that [from] started last, from that intent, and checks its class. */
    fun <T : Activity> open(from: Activity, screen: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent.component?.className)
        return Robolectric.buildActivity(screen, intent).setup().get().also { idle() }
    }

    fun nodes(activity: Activity): List<SemanticsNode> {
        fun find(v: View): ViewRootForTest? =
            v as? ViewRootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(activity.window.decorView)?.semanticsOwner?.getAllSemanticsNodes(true).orEmpty()
    }

    /** The texts on the screen: shown TextViews and composed Text. */
    fun shown(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView && v.isShown) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        nodes(activity).forEach { node -> node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text } }
        return texts
    }

    /** The node that shows [text]. */
    fun textNode(activity: Activity, text: String): SemanticsNode =
        nodes(activity).first { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }

    /** The clickable node that holds [text] (the text itself or the row around it). */
    fun node(activity: Activity, text: String): SemanticsNode =
        generateSequence(textNode(activity, text)) { it.parent }.first { SemanticsActions.OnClick in it.config }

    fun tap(activity: Activity, text: String) {
        node(activity, text).config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Types [text] into the [index]th text field of the screen. */
    fun type(activity: Activity, index: Int, text: String) {
        nodes(activity).filter { SemanticsActions.SetText in it.config }[index].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        idle()
    }

    /** The texts of the last toast shown. */
    fun toast(): String {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        ShadowToast.getLatestToast()?.view?.let { walk(it) }
        return texts.joinToString(" ")
    }
}
