package com.melravel.reefcolor.ui

import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.media3.ui.PlayerView
import com.melravel.reefcolor.StubServer
import com.melravel.reefcolor.ui.Album.Companion.idle
import com.melravel.reefcolor.ui.Album.Companion.waitUntil
import com.melravel.reefcolor.ui.reef.PhotoEditorTest
import livephoto.MotionPhotoExtractor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import java.io.File

/**
 * Live photos on a phone whose brand has them (the app decides once per process, so this class
 * runs in a sandbox of its own, which the extra instrumented package gives it).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["livephoto"], qualifiers = "w411dp-h891dp")
class LivePhotoTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            StubServer.server
        }
    }

    private lateinit var album: Album

    @Before
    fun aXiaomiPhone() {
        ShadowBuild.setBrand("Xiaomi")
        ShadowBuild.setManufacturer("Xiaomi")
        album = Album()
    }

    private val clip get() = File(RuntimeEnvironment.getApplication().cacheDir, "LIVE_1.clip.mp4").readBytes()

    @Test
    fun theDetailScreenPlaysTheLivePhotosVideoAndReplaysItOnALongPress() {
        assertEquals("Xiaomi", Build.BRAND)
        val detail = album.openDetail(album.livePhoto()).get()
        waitUntil { detail.viewBinding.ivLivePhotoBadge.visibility == View.VISIBLE }
        // Played once by itself, over the still.
        idle(200)
        val player = detail.viewBinding.pvPreview.player!!
        assertEquals(View.VISIBLE, detail.viewBinding.pvPreview.visibility)
        val video = player.currentMediaItem!!.localConfiguration!!.uri
        assertArrayEquals(clip, File(video.path!!).readBytes())

        player.pause()
        player.seekTo(500)
        assertTrue(detail.viewBinding.previewContainer.performLongClick())
        idle(200)
        assertTrue(player.playWhenReady)
        assertEquals(0L, player.currentPosition)
    }

    @Test
    fun theDetailScreenPlaysTheVideoOfAnHonorLivePhoto() {
        val detail = album.openDetail(album.honorLivePhoto()).get()
        waitUntil { detail.viewBinding.ivLivePhotoBadge.visibility == View.VISIBLE }
        idle(200)
        val video = detail.viewBinding.pvPreview.player!!.currentMediaItem!!.localConfiguration!!.uri
        // The clip from its first box's size on (the walk ends at the mdat's 64-bit size, which it leaves unread).
        assertArrayEquals(clip.copyOf(28), File(video.path!!).readBytes().copyOf(28))
    }

    @Test
    fun theEditorLoadsTheLivePhotoWithItsVideoAndReplaysItOnALongPress() {
        val editor = PhotoEditorTest.open(album, album.livePhoto()).get()
        val model = editor.filterViewModel
        waitUntil { PhotoEditorTest.find<PlayerView>(editor.window.decorView)?.player != null }
        assertFalse(model.isVideo())
        assertArrayEquals(clip, File(model.embeddedVideoPath.value!!).readBytes())
        editor.composeNode("Live Photo")
        val view = PhotoEditorTest.find<PlayerView>(editor.window.decorView)!!
        val player = view.player!!
        assertEquals(Uri.fromFile(File(model.embeddedVideoPath.value!!)), player.currentMediaItem!!.localConfiguration!!.uri)

        player.pause()
        player.seekTo(500)
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // Held past the long-press timeout (the screen's coroutine waits it out on the real clock).
        waitUntil { player.playWhenReady }
        // Rewound to the start, then playing.
        assertTrue(player.currentPosition < 500)
    }

    @Test
    fun theEditorSavesTheLivePhotoWithTheFilterAndKeepsItsVideo() {
        val editor = PhotoEditorTest.open(album, album.livePhoto()).get()
        waitUntil { editor.filterViewModel.embeddedVideoPath.value != null }
        editor.clickOn("FNC")
        editor.clickOn("Save")
        waitUntil { editor.isFinishing }
        val (name, file) = album.store.savedByTheApp().single()
        assertTrue(name, name.startsWith("ReefColor_FNC_") && name.endsWith(".jpg"))
        // A motion photo again: the filtered still, and the clip's frames encoded anew by the video processor.
        val video = MotionPhotoExtractor(editor).extractVideoMetadata(Uri.fromFile(file))!!.videoFile
        assertFalse(clip.contentEquals(video.readBytes()))
        val frames = MediaExtractor().apply { setDataSource(video.path) }
        assertEquals("video/avc", frames.getTrackFormat(0).getString(MediaFormat.KEY_MIME))
        frames.selectTrack(0)
        assertEquals(3, generateSequence(0) { if (frames.advance()) it + 1 else null }.count())
    }
}
