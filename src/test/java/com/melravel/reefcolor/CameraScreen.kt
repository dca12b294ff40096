package com.melravel.reefcolor

import android.Manifest
import android.content.ContentUris
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.camera.CameraStandIn
import stubs.media.MediaStoreStandIn
import java.time.Duration

/**
 * The camera screen on the stand-ins: a back and a front camera, the media store, the camera
 * permission granted, MainActivity opened and waited for until its camera is set up.
 */
object CameraScreen {
    private var opened: ActivityController<MainActivity>? = null

    fun open(install: Boolean = true): MainActivity {
        if (install) {
            CameraStandIn.install()
            MediaStoreStandIn.install()
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        opened = controller
        val activity = controller.get()
        waitFor("the camera to be set up") { activity.parameterUiHelper != null && CameraStandIn.repeatingRequest() != null }
        return activity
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
