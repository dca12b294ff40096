/*
 * Drives the camera permission flow of MainActivity through CameraScreen helpers, in a fixed
 * order: the camera is refused in the start pop, refused again from the record button, then
 * granted together with the microphone. The no-preview tip is checked after each step.
 */
package com.melravel.reefcolor

import android.Manifest
import androidx.core.view.isVisible
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The record button of the camera screen tapped without the camera permission. */
@RunWith(RobolectricTestRunner::class)
class RecordPermissionTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            // Only reads StubServer.server before the activity is built.
            StubServer.server
        }
    }

    @Test
    fun refusedCameraKeepsTheTipGrantedCameraAsksTheMicrophoneThenShowsThePreview() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The start shows PermissionsPop; the camera refused there and the pop closed, the no-preview tip shows.
        val pop = CameraScreen.permissionsPop(activity)!!
        CameraScreen.tap(pop.viewBinding.swiCamera)
        CameraScreen.answer(activity, false, Manifest.permission.CAMERA)
        // Closing the pop with back leaves the camera refused.
        pop.requireDialog().onBackPressed()
        assertNull(CameraScreen.permissionsPop(activity))
        activity.binding.tvModeVideo.performClick()
        val tip = activity.binding.llNoPreviewTip
        assertTrue(tip.isVisible)

        activity.binding.ivRecordVideo.performClick()
        // A second refusal from the record button leaves the tip shown.
        CameraScreen.answer(activity, false, Manifest.permission.CAMERA)
        assertTrue(tip.isVisible)

        activity.binding.ivRecordVideo.performClick()
        CameraScreen.answer(activity, true, Manifest.permission.CAMERA)
        // After the camera is granted the microphone is asked, and with both answered the tip
        // hides.
        CameraScreen.answer(activity, true, Manifest.permission.RECORD_AUDIO)
        assertFalse(tip.isVisible)
    }
}
