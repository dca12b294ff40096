package com.melravel.reefcolor

import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import androidx.core.view.isVisible
import androidx.exifinterface.media.ExifInterface
import app.device.MmkvHolder
import com.melravel.reefcolor.camera.domain.livephoto.LivePhotoPreRollState
import com.melravel.reefcolor.ui.LivePhotoCoverCheck
import livephoto.MotionPhotoExtractor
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

    /**
     * Turns live photo on, which readies its pre-roll, and takes one (once the pre-roll's ring covers
     * the shutter when [filled]); returns the bytes of the file it saved, its name and its uri.
     */
    private fun takeLivePhoto(filled: Boolean = false): Triple<ByteArray, String, Uri> {
        val activity = CameraScreen.open()
        assertTrue(activity.binding.llLivePhotoToggle.isVisible)
        activity.binding.llLivePhotoToggle.performClick()
        assertTrue(MmkvHolder.mmkvStore.decodeBool("live_photo_home_toggle_enabled", false))
        // The toggle rebinds the camera; the shutter waits for its preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        CameraScreen.waitFor("the preview again") { CameraStandIn.repeatingRequest() != null }
        val useCase = activity.cameraDomainFacade.recordFeature
        waitInStep("the pre-roll") { useCase.livePhotoConfig.state.value == LivePhotoPreRollState.READY }
        if (filled) {
            // The ring covers the shutter (the app's own check), and a second more fills its 1.5 s window.
            waitInStep("the ring to fill") { LivePhotoCoverCheck(useCase, SystemClock.uptimeMillis(), 2).invoke() == true }
            val filledAt = SystemClock.uptimeMillis()
            waitInStep("a second more") { SystemClock.uptimeMillis() - filledAt >= 1000 }
        }
        return shoot(activity)
    }

    /** Presses the shutter and returns the bytes of the photo it saved, its name and its uri. */
    private fun shoot(activity: MainActivity): Triple<ByteArray, String, Uri> {
        val before = CameraScreen.photos()
        activity.binding.ivTakePic.performClick()
        waitInStep("the live photo") { CameraScreen.photos().size > before.size && !activity.isLivePhotoCapturing }
        val (uri, folder) = (CameraScreen.photos() - before.toSet()).single()
        assertEquals("DCIM/ReefColor/", folder)
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val name = resolver.query(uri, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        return Triple(resolver.openInputStream(uri)!!.use { it.readBytes() }, name, uri)
    }

    /**
     * Runs the main looper, as [CameraScreen.waitFor] does, but with the sandbox's clock kept in step with the
     * wall clock: the encoder's samples carry System.nanoTime, which a phone's SystemClock follows, and the
     * pre-roll's ring matches the two.
     */
    private fun waitInStep(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        var last = System.nanoTime()
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            val now = System.nanoTime()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last))
            last = now
        }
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
    fun aXiaomiPhoneSavesAMotionPhotoWithTheMp4OfItsPreRollEmbedded() {
        val (photo, name, uri) = takeLivePhoto(filled = true)
        assertTrue(name, name.startsWith("LIVE_") && name.endsWith("_MP.jpg"))
        embeddedVideo(photo, "MiCamera:XMPMeta")
        // The clip is the pre-roll's: it begins 700 ms or more before the shutter (the cover's
        // timestamp) and goes on past it.
        val clip = MotionPhotoExtractor(RuntimeEnvironment.getApplication()).extractVideoMetadata(uri)!!
        val coverUs = clip.presentationTimestampUs!!
        assertTrue("cover at $coverUs us", coverUs >= 700_000)
        val durationUs = MediaExtractor().run { setDataSource(clip.videoFile.path); getTrackFormat(0).getLong(MediaFormat.KEY_DURATION) }
        assertTrue("clip of $durationUs us", durationUs > coverUs)
        // The pre-roll starts again for the next live photo, and stops when live photo is turned off.
        val activity = App.mainActivity as MainActivity
        val preRoll = activity.cameraDomainFacade.recordFeature.livePhotoConfig
        waitInStep("the pre-roll again") { preRoll.state.value == LivePhotoPreRollState.READY }
        activity.binding.llLivePhotoToggle.performClick()
        waitInStep("the pre-roll to stop") { preRoll.state.value == LivePhotoPreRollState.IDLE }
        // Live mode prepares it again, and its shutter takes a motion photo too.
        activity.binding.tvModeLive.performClick()
        waitInStep("the pre-roll in live mode") { preRoll.state.value == LivePhotoPreRollState.READY }
        val (livePhoto, liveName) = shoot(activity)
        assertTrue(liveName, liveName.startsWith("LIVE_") && liveName.endsWith("_MP.jpg"))
        embeddedVideo(livePhoto, "MiCamera:XMPMeta")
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
