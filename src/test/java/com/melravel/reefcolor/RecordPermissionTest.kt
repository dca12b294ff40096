package com.melravel.reefcolor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.core.view.isVisible
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The record button of the camera screen tapped without the camera permission. */
@RunWith(RobolectricTestRunner::class)
class RecordPermissionTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            StubServer.server
        }

        const val NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        const val RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
    }

    /**
     * Answers, as the system's permission dialog does, the request the activity made last, which
     * must ask for [permissions].
     */
    private fun answer(activity: MainActivity, granted: Boolean, vararg permissions: String) {
        val request = checkNotNull(shadowOf(activity).nextStartedActivityForResult) { "no permission asked" }.intent
        assertEquals(permissions.toList(), request.getStringArrayExtra(NAMES)!!.toList())
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        val data = Intent().putExtra(NAMES, permissions).putExtra(RESULTS, IntArray(permissions.size) { result })
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun refusedCameraKeepsTheTipGrantedCameraAsksTheMicrophoneThenShowsThePreview() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The start asks for both; refused, the no-preview tip shows.
        answer(activity, false, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        activity.binding.tvModeVideo.performClick()
        val tip = activity.binding.llNoPreviewTip
        assertTrue(tip.isVisible)

        activity.binding.ivRecordVideo.performClick()
        answer(activity, false, Manifest.permission.CAMERA)
        assertTrue(tip.isVisible)

        activity.binding.ivRecordVideo.performClick()
        answer(activity, true, Manifest.permission.CAMERA)
        answer(activity, true, Manifest.permission.RECORD_AUDIO)
        assertFalse(tip.isVisible)
    }
}
