package com.melravel.reefcolor

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import com.melravel.reefcolor.ui.permission.PermissionsPop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.camera.CameraStandIn
import stubs.media.MediaStoreStandIn
import java.time.Duration

/**
 * The camera screen on the stand-ins: a back and a front camera, the media store, MainActivity
 * opened, the camera and the microphone allowed in its PermissionsPop, and waited for until its
 * camera is set up.
 */
object CameraScreen {
    private var opened: ActivityController<MainActivity>? = null

    fun open(install: Boolean = true): MainActivity {
        if (install) {
            CameraStandIn.install()
            MediaStoreStandIn.install()
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        opened = controller
        val activity = controller.get()
        allowPermissions(activity)
        waitFor("the camera to be set up") { activity.parameterUiHelper != null && CameraStandIn.repeatingRequest() != null }
        return activity
    }

    /** The camera screen's PermissionsPop where it shows (null once all it lists is granted). */
    fun permissionsPop(activity: MainActivity): PermissionsPop? {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag("PermissionsPop") as PermissionsPop?
    }

    /** Allows, as a user does, what the camera screen's PermissionsPop asks for: each switch tapped, the system's dialog granting. */
    fun allowPermissions(activity: MainActivity) {
        val pop = permissionsPop(activity) ?: return
        tap(pop.viewBinding.swiCamera)
        answer(activity, true, Manifest.permission.CAMERA)
        tap(pop.viewBinding.swiRecordAudio)
        answer(activity, true, Manifest.permission.RECORD_AUDIO)
    }

    fun tap(view: View) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.width / 2f, view.height / 2f, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Answers, as the system's permission dialog does, the request the activity made last, which
     * must ask for [permissions].
     */
    fun answer(activity: Activity, granted: Boolean, vararg permissions: String) {
        val names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        val request = checkNotNull(shadowOf(activity).nextStartedActivityForResult) { "no permission asked" }.intent
        assertEquals(permissions.toList(), request.getStringArrayExtra(names)!!.toList())
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        val data = Intent().putExtra(names, permissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(permissions.size) { result })
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Closes the screen opened last, which lets its camera go. */
    fun close() {
        opened?.pause()?.stop()?.destroy()
        opened = null
    }

    /** Runs the main looper, letting the camera's threads work, until [done] holds (60 s at most: a loaded machine is slow). */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** The photos in the media store, as (uri, relative path), once they are no longer pending. */
    fun photos(): List<Pair<Uri, String>> {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val columns = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH)
        return resolver.query(uri, columns, "${MediaStore.MediaColumns.IS_PENDING} = 0", null, null)!!.use {
            generateSequence { if (it.moveToNext()) ContentUris.withAppendedId(uri, it.getLong(0)) to it.getString(1) else null }.toList()
        }
    }
}
