package com.melravel.reefcolor

import android.Manifest
import android.hardware.camera2.CaptureRequest
import android.location.Location
import android.location.LocationManager
import android.media.SoundPool
import android.os.Looper
import android.provider.MediaStore
import androidx.core.view.isVisible
import androidx.exifinterface.media.ExifInterface
import app.device.MmkvHolder
import com.melravel.reefcolor.camera.api.camera2.Camera2Impl
import com.melravel.reefcolor.camera.api.camerax.CameraXImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.camera.CameraStandIn
import java.io.File
import java.time.Duration
import java.util.TimeZone

/** Taking a photo from the shutter button of the camera screen, on both camera back ends. */
@RunWith(RobolectricTestRunner::class)
class CaptureTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            // Read only for its side effect, so that whatever initializing the stub server does
            // has happened before the first test of the class starts the app.
            StubServer.server
        }
    }

    private val store get() = MmkvHolder.mmkvStore
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun defaults() {
        // The store keeps values between tests, so removing these keys stops a value that one test
        // encodes, such as a timer, a flash mode or Camera2, from leaking into the next test.
        listOf("timer_mode", "flash_status", "location_recording_enabled", "camera_api_type", "shutter_sound_enabled", "shutter_sound_type", "current_filter_name")
            .forEach { store.removeValueForKey(it) }
        store.encode("key_first_launch_main", false)
    }

    @After
    fun close() {
        CameraScreen.close()
        // Passing null makes Java recompute the default zone from the system, which undoes the
        // Asia/Shanghai zone set by the first test.
        TimeZone.setDefault(null)
    }

    /**
     * count is the total of saved photos to wait for, not how many to take. One press is made,
     * then waitFor polls until photos() holds exactly count entries, so a test that has already
     * pressed once passes 2.
     */
    private fun MainActivity.takePhoto(count: Int = 1) {
        binding.ivTakePic.performClick()
        CameraScreen.waitFor("photo $count") { CameraScreen.photos().size == count }
    }

    @Test
    fun theShutterSavesAJpegWithItsExifInDcimAndShowsItOnTheAlbumButton() {
        // Shanghai is UTC+8, so the local clock reads 2023-11-15 06:13:20 for the fix's time. GPS
        // stamps taken from the local clock would fail the UTC check below.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        store.encode("location_recording_enabled", true)
        // The app needs both the permission and an enabled GPS provider with a last known fix to
        // have a location to write.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).apply {
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
                latitude = -31.2304
                longitude = 121.4737
                time = 1_700_000_000_000 // 2023-11-14 22:13:20 UTC
            })
        }
        val activity = CameraScreen.open()
        // camera_api_type was removed in @Before, so the back end must be the default, CameraX.
        assertTrue(activity.cameraApi is CameraXImpl)
        // Kept so that the later wait can tell, by identity, when the album button's drawable has
        // been replaced.
        val placeholder = activity.binding.ivAlbum.drawable
        activity.takePhoto()
        // single() fails unless exactly one photo was saved; each entry pairs a content URI with
        // its relative folder.
        val (uri, folder) = CameraScreen.photos().single()
        assertEquals("DCIM/ReefColor/", folder)
        val exif = app.contentResolver.openInputStream(uri)!!.use { ExifInterface(it) }
        assertEquals("Robolectric", exif.getAttribute(ExifInterface.TAG_MAKE))
        assertEquals("robolectric", exif.getAttribute(ExifInterface.TAG_MODEL))
        assertEquals("ReefColor v2.4.4", exif.getAttribute(ExifInterface.TAG_SOFTWARE))
        assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME))
        // An empty currentFilterName is recorded as Original.
        assertEquals("Filter: ${activity.currentFilterName.ifEmpty { "Original" }}", exif.getAttribute(ExifInterface.TAG_USER_COMMENT))
        // Index 0 of latLong is the latitude. The negative value checks that the southern sign
        // survives the EXIF latitude reference, within 0.001 degrees.
        assertEquals(-31.2304, exif.latLong!![0], 0.001)
        // The GPS stamps are in UTC, whatever the phone's time zone.
        assertEquals("2023/11/14 22:13:20", exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) + " " + exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP))
        // The thumbnail goes to the cache and onto the album button.
        CameraScreen.waitFor("the thumbnail") { activity.binding.ivAlbum.drawable !== placeholder }
        assertTrue(File(activity.cacheDir, "thumbnails/last_photo_thumbnail.jpg").exists())
    }

    @Test
    fun twoShutterPressesWithinASecondKeepTwoFilesWithTheirSizes() {
        val activity = CameraScreen.open()
        activity.binding.ivTakePic.performClick()
        // The press above is not awaited; takePhoto(2) makes the second press and waits until two
        // photos exist in all.
        activity.takePhoto(2) // the photos' names, to the second, are the same
        // The cursor is read row by row until moveToNext is false, and use closes it. DATA gives
        // each file's path and SIZE the size the row records.
        val rows = app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE), null, null, null)!!
            .use { generateSequence { if (it.moveToNext()) File(it.getString(0)) to it.getLong(1) else null }.toList() }
        // Two distinct paths show that the second photo did not overwrite the first, although both
        // got the same name to the second.
        assertEquals(2, rows.map { it.first }.distinct().size)
        // Each row's recorded size must be positive and equal the file's length on disk.
        assertTrue(rows.all { (file, size) -> size > 0 && size == file.length() })
    }

    @Test
    fun theCamera2BackEndChosenInTheSettingsTakesThePhoto() {
        // Set before the screen opens, so the screen starts on the Camera2 back end.
        AppConfig.Camera.apiType = AppConfig.Camera.ApiType.CAMERA2
        val activity = CameraScreen.open()
        assertTrue(activity.cameraApi is Camera2Impl)
        activity.takePhoto()
    }

    @Test
    fun withTheTimerAtThreeSecondsThePhotoWaits() {
        store.encode("timer_mode", 3)
        val activity = CameraScreen.open()
        activity.binding.ivTakePic.performClick()
        // 2.5 s into the 3 s countdown, the countdown text is still showing and nothing has been
        // saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        assertTrue(activity.binding.tvCountdown.isVisible)
        assertTrue(CameraScreen.photos().isEmpty())
        // The remaining half second passes inside the wait, after which the countdown view must be
        // hidden again.
        CameraScreen.waitFor("the photo after the countdown") { CameraScreen.photos().size == 1 }
        assertFalse(activity.binding.tvCountdown.isVisible)
    }

    @Test
    fun flashAndShutterSoundFollowTheirSettings() {
        val activity = CameraScreen.open()
        // The player's pool is cast to SoundPool to reach its shadow, which records every resource
        // played.
        val sounds = shadowOf(activity.shutterSoundPlayer!!.soundPool as SoundPool)
        activity.takePhoto()
        assertTrue(sounds.wasResourcePlayed(R.raw.shutter_sound_fnc))
        // With flash_status removed in @Before, no recorded capture request may ask for a single
        // flash.
        assertFalse(CameraStandIn.captures().any { it.get(CaptureRequest.FLASH_MODE) == CaptureRequest.FLASH_MODE_SINGLE })

        // Forgets the first shot's sound, so the next assertion sees only the second press.
        sounds.clearPlayed()
        store.encode("shutter_sound_enabled", false)
        activity.binding.llFlash.performClick() // OFF -> the next flash mode
        // Checks only that the click moved flash_status away from OFF, whatever the next mode is.
        assertTrue(store.decodeString("flash_status", "OFF") != "OFF")
        activity.takePhoto(2)
        assertFalse(sounds.wasResourcePlayed(R.raw.shutter_sound_fnc))
        // Any one of three request settings counts as firing the flash: the flash mode, an
        // always-flash AE mode, or a precapture trigger.
        assertTrue(CameraStandIn.captures().any {
            it.get(CaptureRequest.FLASH_MODE) == CaptureRequest.FLASH_MODE_SINGLE ||
                it.get(CaptureRequest.CONTROL_AE_MODE) == CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH ||
                it.get(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER) == CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START
        })
    }
}
