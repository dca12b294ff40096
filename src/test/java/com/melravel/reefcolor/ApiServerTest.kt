/*
 * Checks, under Robolectric, that the app reaches StubServer through its own Hilt-built API
 * service. A flashlight-params fetch through the app's repository must return a result and leave a
 * cached copy in MMKV. A feedback submitted through FeedbackViewModel must turn its state from
 * submitting to sent and add exactly one feedback to the server's count. The server is reached
 * once per class, before the test builds anything on the App.
 */
package com.melravel.reefcolor

import android.os.Looper
import app.device.MmkvHolder
import com.melravel.reefcolor.model.request.FeedbackRequest
import com.melravel.reefcolor.ui.feedback.FeedbackViewModel
import com.melravel.reefcolor.ui.feedback.SubmittingFeedbackState
import com.melravel.reefcolor.ui.feedback.SentFeedbackState
import dagger.hilt.EntryPoints
import di.ApiEntryPoint
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The API stand-in answers the calls the app makes through its own Hilt-built Retrofit service. */
@RunWith(RobolectricTestRunner::class)
class ApiServerTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            // Evaluated only for its effect of bringing up the server before any test in the class
            // runs.
            StubServer.server
        }
    }

    @Test
    fun serverAnswersTheAppsCalls() {
        val app = RuntimeEnvironment.getApplication() as App
        // GET flashlight config: parsed and cached by the app's repository.
        assertNotNull(runBlocking { app.flashParamsRepository.fetchFlashParams() })
        // Non-null here means the fetch wrote its result under this key as well as returning it.
        assertNotNull(MmkvHolder.mmkvStore.getString("flashlight_params_cache", null))
        // POST feedback: the server keeps it and the screen's state turns to sent.
        val feedback = FeedbackViewModel(EntryPoints.get(app, ApiEntryPoint::class.java).api())
        // The count is read first, so feedback left by earlier tests does not change the expected
        // total.
        val before = StubServer.server.feedbackCount()
        feedback.submitFeedback(FeedbackRequest("diver@example.com", "blue cast", "colour", "photo"))
        val deadline = System.currentTimeMillis() + 10_000
        // The submission finishes off the test thread. Idling the main looper delivers posted
        // state changes, and the sleep lets other threads run. Identity is compared against the
        // singleton submitting state. After 10 s the loop gives up, and the assertion below then
        // fails.
        while (feedback.uiState.value === SubmittingFeedbackState.INSTANCE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(SentFeedbackState.INSTANCE, feedback.uiState.value)
        assertEquals(before + 1, StubServer.server.feedbackCount())
    }
}
