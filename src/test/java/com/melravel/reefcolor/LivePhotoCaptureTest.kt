package com.melravel.reefcolor

import android.os.Looper
import android.provider.MediaStore
import androidx.core.view.isVisible
import androidx.exifinterface.media.ExifInterface
import app.device.MmkvHolder
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSystemProperties
import stubs.camera.CameraStandIn
import java.time.Duration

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

    /** Turns live photo on and takes one; returns the bytes of the file it saved and its name. */
    private fun takeLivePhoto(): Pair<ByteArray, String> {
        val activity = CameraScreen.open()
        assertTrue(activity.binding.llLivePhotoToggle.isVisible)
        activity.binding.llLivePhotoToggle.performClick()
        assertTrue(MmkvHolder.mmkvStore.decodeBool("live_photo_home_toggle_enabled", false))
        // The toggle rebinds the camera; the shutter waits for its preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        CameraScreen.waitFor("the preview again") { CameraStandIn.repeatingRequest() != null }
        activity.binding.ivTakePic.performClick()
        CameraScreen.waitFor("the live photo") { CameraScreen.photos().isNotEmpty() && !activity.isLivePhotoCapturing }
        val (uri, folder) = CameraScreen.photos().single()
        assertEquals("DCIM/ReefColor/", folder)
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val name = resolver.query(uri, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        return resolver.openInputStream(uri)!!.use { it.readBytes() } to name
    }

    /** Reads the motion photo's XMP back and checks that its video offset and length frame the embedded MP4. */
    private fun embeddedVideo(photo: ByteArray, brandTag: String): ByteArray {
        val xmp = ExifInterface(photo.inputStream()).getAttribute(ExifInterface.TAG_XMP)!!
        assertTrue(xmp.contains("GCamera:MotionPhoto=\"1\"") && xmp.contains(brandTag))
        val videoLength = Regex("GCamera:MicroVideoOffset=\"(\\d+)\"").find(xmp)!!.groupValues[1].toInt()
        assertTrue(Regex("Item:Mime=\"video/mp4\"\\s+Item:Semantic=\"MotionPhoto\"\\s+Item:Length=\"$videoLength\"").containsMatchIn(xmp))
        val videoStart = photo.size - videoLength
        // The cover JPEG ends right where the MP4 begins.
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD9.toByte()), photo.copyOfRange(videoStart - 2, videoStart))
        assertEquals("ftyp", String(photo.copyOfRange(videoStart + 4, videoStart + 8)))
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), photo.copyOfRange(0, 2))
        return photo.copyOfRange(videoStart, photo.size)
    }

    @Test
    fun aXiaomiPhoneSavesAMotionPhotoWithTheMp4Embedded() {
        val (photo, name) = takeLivePhoto()
        assertTrue(name, name.startsWith("LIVE_") && name.endsWith("_MP.jpg"))
        embeddedVideo(photo, "MiCamera:XMPMeta")
    }

    @Test
    fun aVivoPhoneWithItsLivePhotoFlagSavesVivosSingleFileFormat() {
        ShadowBuild.setBrand("vivo")
        ShadowBuild.setManufacturer("vivo")
        ShadowSystemProperties.override("ro.vivo.camera.livephoto.support", "1")
        val (photo, name) = takeLivePhoto()
        assertTrue(name, name.startsWith("LIVE_") && !name.endsWith("_MP.jpg"))
        // VivoLivePhotoFormatter's video carries vivo's live photo id after the MP4.
        val video = String(embeddedVideo(photo, "VCamera:VMotionPhotoVersion"), Charsets.ISO_8859_1)
        assertTrue(video.contains("\"com.android.camera.livephoto\":\"motionphoto"))
    }
}
