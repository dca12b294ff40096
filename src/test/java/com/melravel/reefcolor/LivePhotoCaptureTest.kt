package com.melravel.reefcolor

import app.device.MmkvHolder
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

/**
 * A live photo from the shutter on a phone whose brand has them (the brand gate is decided once per
 * process, so this class runs in a sandbox of its own, which the extra instrumented package gives it).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["livephoto"])
class LivePhotoCaptureTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            StubServer.server
        }
    }

    @Before
    fun aXiaomiPhoneInPhotoMode() {
        ShadowBuild.setBrand("Xiaomi")
        ShadowBuild.setManufacturer("Xiaomi")
        listOf("camera_api_type", "live_photo_home_toggle_enabled", "capture_mode").forEach { MmkvHolder.mmkvStore.removeValueForKey(it) }
        MmkvHolder.mmkvStore.encode("key_first_launch_main", false)
    }

    @After
    fun close() = CameraScreen.close()

    private fun idleFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(20) }
    }

    @Test
    fun explore() {
        ShadowLog.stream = System.out
        val activity = CameraScreen.open()
        println("XX toggle visible " + activity.binding.llLivePhotoToggle.isShown)
        activity.binding.llLivePhotoToggle.performClick()
        println("XX enabled " + activity.livePhotoEnabled)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        CameraScreen.waitFor("the preview again") { stubs.camera.CameraStandIn.repeatingRequest() != null }
        activity.binding.ivTakePic.performClick()
        val end = System.currentTimeMillis() + 12000
        while (System.currentTimeMillis() < end && CameraScreen.photos().isEmpty()) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(20) }
        println("XX photos " + CameraScreen.photos())
        idleFor(3000)
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        app.contentResolver.query(android.provider.MediaStore.Files.getContentUri("external"), arrayOf("_display_name", "_data", "mime_type"), null, null, null)!!.use { c ->
            while (c.moveToNext()) { val f = java.io.File(c.getString(1)); val b = f.readBytes(); println("XX row " + c.getString(0) + " " + c.getString(2) + " " + b.size + " xmp=" + String(b, Charsets.ISO_8859_1).contains("MotionPhoto") + " ftyp=" + String(b, Charsets.ISO_8859_1).indexOf("ftyp")) }
        }
    }
}
