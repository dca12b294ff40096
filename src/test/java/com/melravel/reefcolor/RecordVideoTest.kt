package com.melravel.reefcolor

import android.graphics.BitmapFactory
import android.hardware.camera2.CaptureRequest
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Environment
import android.provider.MediaStore
import androidx.core.view.isVisible
import app.device.MmkvHolder
import com.melravel.reefcolor.camera.api.camerax.CameraXImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.camera.CameraStandIn
import java.io.File

/** Recording a video from the record button of the camera screen in video mode, and a screenshot while it records. */
@RunWith(RobolectricTestRunner::class)
class RecordVideoTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            StubServer.server
        }
    }

    private val store get() = MmkvHolder.mmkvStore
    private val videos get() = File(Environment.getExternalStorageDirectory(), "DCIM/ReefColor").listFiles { f -> f.name.endsWith(".mp4") }.orEmpty()

    /** The SIZE that MediaStore.Video lists for the video, once the media scanner has indexed it. */
    private fun listedSize(video: File): Long? = RuntimeEnvironment.getApplication().contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        arrayOf(MediaStore.MediaColumns.SIZE), "${MediaStore.MediaColumns.DISPLAY_NAME} = ?", arrayOf(video.name), null)!!.use { if (it.moveToFirst()) it.getLong(0) else null }

    /** The times of the first and the last sample of the video's track of [mime]. */
    private fun trackUs(video: File, mime: String): LongRange = MediaExtractor().run {
        setDataSource(video.path)
        selectTrack((0 until trackCount).first { getTrackFormat(it).getString(MediaFormat.KEY_MIME)!!.startsWith(mime) })
        val first = sampleTime
        var last = first
        while (advance()) last = sampleTime
        release()
        first..last
    }

    @Before
    fun defaults() {
        listOf("camera_api_type", "video_frame_rate", "video_quality", "back_camera_video_quality").forEach { store.removeValueForKey(it) }
        store.encode("key_first_launch_main", false)
        store.encode("capture_mode", MainActivity.CaptureMode.VIDEO.ordinal)
    }

    @After
    fun close() = CameraScreen.close()

    @Test
    fun theRecordButtonRecordsAnMp4IntoDcimWithTheTimeCounting() {
        AppConfig.Camera.apiType = AppConfig.Camera.ApiType.CAMERA2
        val activity = CameraScreen.open()
        val time = activity.binding.tvRecordingTime
        val startedAt = System.currentTimeMillis()
        activity.binding.ivRecordVideo.performClick()
        assertTrue(activity.isRecording && activity.binding.ivRecordVideo.isSelected && time.isVisible)
        CameraScreen.waitFor("two seconds of recording") { time.text.toString() == "00:02" }
        activity.binding.ivVideoScreenshot.performClick() // the renderer reads back the frame it draws
        CameraScreen.waitFor("the screenshot") { CameraScreen.photos().isNotEmpty() }
        // Paused for 2.5 s: the button shows it, the time stands still, and the video leaves the pause out.
        val pause = activity.binding.ivVideoPause
        pause.performClick()
        assertTrue(pause.isSelected && activity.cameraApi!!.isRecordingPaused())
        val (pausedAt, pausedText) = System.currentTimeMillis() to time.text.toString()
        CameraScreen.waitFor("the pause") { System.currentTimeMillis() - pausedAt > 2500 }
        assertEquals(pausedText, time.text.toString())
        pause.performClick()
        val pausedMs = System.currentTimeMillis() - pausedAt
        assertFalse(pause.isSelected || activity.cameraApi!!.isRecordingPaused())
        CameraScreen.waitFor("a second more") { time.text.toString() != pausedText }
        activity.binding.ivRecordVideo.performClick()
        val wallMs = System.currentTimeMillis() - startedAt
        CameraScreen.waitFor("the video") { videos.any { it.length() > 1024 } && !activity.isRecording }
        assertFalse(time.isVisible)
        val video = videos.single()
        assertEquals("ftyp", String(video.readBytes().copyOfRange(4, 8)))
        // Its sound lasts as long as its picture, and both start together.
        val (picture, sound) = trackUs(video, "video/") to trackUs(video, "audio/")
        val (pictureUs, soundUs) = picture.last - picture.first to sound.last - sound.first
        assertTrue("video $pictureUs us, audio $soundUs us", pictureUs > 1_000_000 && Math.abs(soundUs - pictureUs) < pictureUs / 5)
        assertTrue("video $pictureUs us of $wallMs ms, $pausedMs ms paused", pictureUs < (wallMs - pausedMs / 2) * 1000)
        assertTrue("video from ${picture.first} us, audio from ${sound.first} us", Math.abs(picture.first - sound.first) < 500_000)
        // The use case writes its metadata beside the video and hands the video to the media scanner.
        val metadata = File(video.parent, video.nameWithoutExtension + "_metadata.txt")
        CameraScreen.waitFor("the metadata") { metadata.exists() }
        // It gives the video's duration in ms and its picture's size.
        val text = metadata.readText()
        val durationMs = Regex("Duration: (\\d+)ms").find(text)?.groupValues?.get(1)?.toLong() ?: -1
        assertTrue(text, Math.abs(durationMs * 1000 - pictureUs) < pictureUs / 5)
        val format = MediaExtractor().run { setDataSource(video.path); (0 until trackCount).map(::getTrackFormat).first { it.getString(MediaFormat.KEY_MIME)!!.startsWith("video/") } }
        assertTrue(text, text.contains("Resolution: ${format.getInteger(MediaFormat.KEY_WIDTH)}x${format.getInteger(MediaFormat.KEY_HEIGHT)}\n"))
        CameraScreen.waitFor("the video in MediaStore.Video") { listedSize(video) == video.length() }
    }

    @Test
    fun fromPhotoModeTheVideoButtonLetsCameraXRecordPauseAndListTheMp4() {
        store.encode("capture_mode", MainActivity.CaptureMode.PHOTO.ordinal)
        val activity = CameraScreen.open()
        val camera = activity.cameraApi as CameraXImpl
        activity.binding.tvModeVideo.performClick() // the camera rebinds once, now with a VideoCapture
        assertTrue(activity.isVideoMode && activity.binding.ivRecordVideo.isVisible)
        activity.binding.ivRecordVideo.performClick()
        CameraScreen.waitFor("the recording to start") { camera.isRecording() }
        activity.binding.ivVideoPause.performClick()
        CameraScreen.waitFor("the pause") { camera.isRecordingPaused() }
        assertTrue(activity.binding.ivVideoPause.isSelected)
        activity.binding.ivVideoPause.performClick()
        CameraScreen.waitFor("the resume") { !camera.isRecordingPaused() }
        CameraScreen.waitFor("a second of recording") { activity.binding.tvRecordingTime.text.toString() == "00:01" }
        activity.binding.ivRecordVideo.performClick()
        // The press returns with the recording not yet finalized and the stop still waiting for it, off the UI thread that CameraX finalizes on.
        assertTrue(camera.isRecording() && activity.cameraDomainFacade.gridFeature.isRecording && activity.isStopping)
        CameraScreen.waitFor("the stop") { !camera.isRecording() && !activity.isRecording }
        CameraScreen.waitFor("the video") { videos.any { it.length() > 1024 } }
        assertEquals("ftyp", String(videos.single().readBytes().copyOfRange(4, 8))) // an MP4, from CameraX's muxer
        CameraScreen.waitFor("its thumbnail") { File(activity.cacheDir, "thumbnails/last_photo_thumbnail.jpg").exists() }
        CameraScreen.waitFor("the video in MediaStore.Video") { listedSize(videos.single()) == videos.single().length() }
    }

    @Test
    fun theScreenshotButtonSavesTheFrameAsAJpegWhileRecording() {
        val activity = CameraScreen.open()
        activity.binding.ivRecordVideo.performClick()
        CameraScreen.waitFor("the recording") { activity.cameraApi!!.isRecording() }
        assertTrue(activity.binding.ivVideoScreenshot.isVisible)
        activity.binding.ivVideoScreenshot.performClick()
        CameraScreen.waitFor("the screenshot") { CameraScreen.photos().isNotEmpty() }
        val (uri, folder) = CameraScreen.photos().single()
        assertEquals("DCIM/ReefColor/", folder)
        // The frame read back from the filter's GL output (black here: GL draws nothing on this JVM).
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        RuntimeEnvironment.getApplication().contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, bounds) }
        assertEquals("image/jpeg", bounds.outMimeType)
        // Stopped, and the screen left at once: the video is still listed.
        activity.binding.ivRecordVideo.performClick()
        CameraScreen.close()
        CameraScreen.waitFor("the video in MediaStore.Video") { videos.any { listedSize(it) == it.length() } }
    }

    @Test
    fun frameRateQualityAndTorchReachTheCamera() {
        AppConfig.Camera.apiType = AppConfig.Camera.ApiType.CAMERA2
        val activity = CameraScreen.open()
        activity.binding.tvFps.performClick()
        assertEquals(60, store.getInt("video_frame_rate", 0))
        assertEquals("60", activity.binding.tvFps.text.toString())
        CameraScreen.waitFor("60 fps") { CameraStandIn.repeatingRequest()?.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE)?.upper == 60 }
        activity.binding.tvResolution.performClick()
        assertEquals(1, store.getInt("video_quality", 0))
        assertEquals(1, store.getInt("back_camera_video_quality", 0))
        assertEquals("4K", activity.binding.tvResolution.text.toString())
        activity.binding.llFlash.performClick()
        CameraScreen.waitFor("the torch") { CameraStandIn.repeatingRequest()?.get(CaptureRequest.FLASH_MODE) == CaptureRequest.FLASH_MODE_TORCH }
    }
}
