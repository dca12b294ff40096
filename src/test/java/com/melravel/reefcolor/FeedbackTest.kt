package com.melravel.reefcolor

import androidx.compose.ui.semantics.SemanticsActions
import com.melravel.reefcolor.MineScreens.idle
import com.melravel.reefcolor.MineScreens.node
import com.melravel.reefcolor.MineScreens.tap
import com.melravel.reefcolor.MineScreens.toast
import com.melravel.reefcolor.MineScreens.type
import com.melravel.reefcolor.ui.feedback.FeedbackActivity
import com.melravel.reefcolor.ui.feedback.SentFeedbackState
import com.melravel.reefcolor.ui.feedback.SubmittingFeedbackState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Feedback goes to the stub server's feedback endpoint with its type, content and contact. */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own: Compose's main dispatcher does not outlive a stuck test elsewhere.
@Config(instrumentedPackages = ["com.melravel.reefcolor.ui.feedback"])
class FeedbackTest {
    companion object {
        // Before the first App of the sandbox boots, which reads the base URL once.
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            StubServer.server
        }
    }

    @Test
    fun feedbackIsSentWithItsTypeContentAndContact() {
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get().also { idle() }
        val submit = feedback.getString(R.string.submit)
        val before = StubServer.server.feedbackCount()

        // An empty content is refused before anything is sent.
        tap(feedback, submit)
        assertEquals(feedback.getString(R.string.error_message_is_mandatory), toast())
        assertEquals(before, StubServer.server.feedbackCount())

        tap(feedback, feedback.getString(R.string.feedback_chip_bug))
        type(feedback, 0, "The zoom key repeats")
        type(feedback, 1, "diver@example.org")
        node(feedback, submit).config[SemanticsActions.OnClick].action!!.invoke()
        // The tap itself starts the submit: it is under way, or already sent where the stub server
        // answered before the request suspended, which a loaded machine lets happen.
        val state = feedback.viewModel.uiState.value
        assertTrue(state is SubmittingFeedbackState || state is SentFeedbackState && StubServer.server.feedbackCount() == before + 1)
        repeat(100) { if (!feedback.isFinishing) { Thread.sleep(50); idle() } }

        assertTrue(feedback.isFinishing)
        assertEquals(feedback.getString(R.string.thank_for_feedback), toast())
        val sent = StubServer.server.lastFeedback()
        assertEquals(before + 1, StubServer.server.feedbackCount())
        assertEquals("The zoom key repeats", sent.get("content").asString)
        assertEquals("diver@example.org", sent.get("contact").asString)
        assertEquals("bug", sent.get("issue_type").asString)
        assertFalse(sent.get("issue_name").asString.isEmpty())
    }
}
