/*
 * Exercises PhotoEditorActivity, started by open() with the very intent the detail screen's
 * sea-filter button starts. For a photo, the renderer's GL callbacks are called by hand after
 * runGlEvents, and the test checks the loaded image size, the filter and strength the view
 * receives, comparison mode and the saved file's name and size. For a video, it checks the saved
 * mp4's tracks and frame times against the source, playback into the filter view, release on
 * cancel and a new input surface after a release. Each test starts from a fresh Album.
 */
package com.melravel.reefcolor.ui.reef

import android.graphics.BitmapFactory
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.core.view.children
import app.device.MmkvHolder
import com.melravel.reefcolor.StubServer
import com.melravel.reefcolor.ui.Album
import com.melravel.reefcolor.ui.Album.Companion.idle
import com.melravel.reefcolor.ui.Album.Companion.waitUntil
import com.melravel.reefcolor.ui.savedByTheApp
import com.melravel.reefcolor.ui.clickOn
import com.melravel.reefcolor.ui.composeNode
import com.melravel.reefcolor.ui.runGlEvents
import com.melravel.reefcolor.ui.touch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The photo editor, opened from the detail screen's sea-filter button on a picked item. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone's height: the editor's panels leave the preview free
class PhotoEditorTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            StubServer.server
        }

        /**
         * The editor runs from the intent the detail screen started, so its extras are the ones
         * that screen puts in.
         */
        fun open(album: Album, uri: Uri): ActivityController<PhotoEditorActivity> {
            val detail = album.openDetail(uri).get()
            detail.viewBinding.btnSeaFilter.performClick()
            // setup() takes the editor through create, start and resume.
            return Robolectric.buildActivity(PhotoEditorActivity::class.java, shadowOf(detail).nextStartedActivity).setup()
        }

        /**
         * Depth first: the view itself when it is of the type, else the first match among its
         * children in order, else null.
         */
        fun <T : View> find(view: View, type: Class<T>): T? =
            if (type.isInstance(view)) type.cast(view) else (view as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it, type) }

        /**
         * Reified overload, so callers write find<T>(view).
         */
        inline fun <reified T : View> find(view: View): T? = find(view, T::class.java)
    }

    private lateinit var album: Album

    @Before
    fun makeTheAlbum() {
        album = Album()
    }

    @Test
    fun aPhotoTakesAFilterWithItsStrengthComparesAndSavesANewFile() {
        // Written before the editor opens, so picking FNC takes 0.6 as its starting strength.
        MmkvHolder.mmkvStore.encode("filter_intensity_FNC", 0.6f) // the strength kept for the filter
        val editor = open(album, album.photo()).get()
        val model = editor.filterViewModel
        // The preview image is prepared in the background; the view gets its path when it is ready.
        waitUntil { find<ImageFilterGLSurfaceView>(editor.window.decorView)?.renderer?.pendingImagePath != null }
        val view = find<ImageFilterGLSurfaceView>(editor.window.decorView)!!
        assertFalse(model.isVideo())
        // The renderer is handed the same path the view model prepared.
        assertEquals(model.imagePath(), view.renderer.pendingImagePath)
        // The renderer's steps run here in the GL thread's place: runGlEvents ends that thread first.
        view.runGlEvents()
        // The GL arguments are null because these callbacks run outside a real GL context.
        view.renderer.onSurfaceCreated(null, null)
        // The view's laid-out size stands in for the surface size.
        view.renderer.onSurfaceChanged(null, view.width, view.height)
        view.runGlEvents()
        view.renderer.onDrawFrame(null)
        assertTrue(view.renderer.bitmapLoaded)
        // The renderer's image size matches the saved file's size checked at the end, so saving
        // keeps 64×48.
        assertEquals(64 to 48, view.renderer.imageWidth to view.renderer.imageHeight)

        editor.clickOn("FNC")
        assertEquals("FNC", model.currentFilterName())
        // The strength comes from the value stored at the start.
        assertEquals(0.6f, model.filterIntensity.value)
        idle()
        // The filter change is queued for the GL thread and only reaches the renderer here.
        view.runGlEvents()
        assertEquals("FNC", view.renderer.filterName)
        assertEquals(0.6f, view.renderer.effectStrength)
        // The strength slider's 0..1 spans 0.2..0.8: a quarter gives FNC 0.35, which the view and the save take.
        editor.composeNode("Filter intensity").config[SemanticsActions.SetProgress].action!!.invoke(0.25f)
        idle()
        // The tolerance absorbs float rounding in that mapping.
        assertEquals(0.35f, model.filterIntensity.value, 0.001f)
        view.runGlEvents()
        assertEquals(0.35f, view.renderer.effectStrength, 0.001f)
        // A frame is drawn at the new strength before comparing and saving.
        view.renderer.onDrawFrame(null)

        // Holding the compare button shows the source, letting go the filtered image.
        editor.touch("Comparison", MotionEvent.ACTION_DOWN)
        view.runGlEvents()
        assertTrue(view.renderer.comparisonMode)
        editor.touch("Comparison", MotionEvent.ACTION_UP)
        view.runGlEvents()
        assertFalse(view.renderer.comparisonMode)

        editor.clickOn("Save")
        // Saving happens in the background and the editor finishes when it is done.
        waitUntil { editor.isFinishing }
        // single() fails unless exactly one file was saved.
        val (name, file) = album.store.savedByTheApp().single()
        // The name is the failure message, so a wrong name shows up in the report.
        assertTrue(name, name.startsWith("ReefColor_FNC_") && name.endsWith(".jpg"))
        // inJustDecodeBounds reads only the image size, not the pixels.
        val saved = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, saved)
        assertEquals(64 to 48, saved.outWidth to saved.outHeight)
    }

    @Test
    fun aVideoSavesANewMp4ThroughTheVideoProcessorWithItsSound() {
        val source = album.video()
        val editor = open(album, source).get()
        // The video view appears some time after the activity is set up.
        waitUntil { find<VideoFilterGLSurfaceView>(editor.window.decorView) != null }
        editor.clickOn("FNC")
        editor.clickOn("Save")
        waitUntil { editor.isFinishing }
        val (name, file) = album.store.savedByTheApp().single()
        assertTrue(name, name.startsWith("ReefColor_FNC_") && name.endsWith(".mp4"))
        // The source's frames decoded, drawn through the filter's GL steps and encoded again; its sound copied.
        val saved = MediaExtractor().apply { setDataSource(file.path) }
        val formats = (0 until saved.trackCount).map { saved.getTrackFormat(it) }
        // Track order matters: formats[0] below must be the video track.
        assertEquals(listOf("video/avc", "audio/mp4a-latm"), formats.map { it.getString(MediaFormat.KEY_MIME) })
        assertEquals(64 to 48, formats[0].getInteger(MediaFormat.KEY_WIDTH) to formats[0].getInteger(MediaFormat.KEY_HEIGHT))
        // Selects track 0 and collects each sample time, going on while advance() finds another
        // sample.
        fun frameTimes(video: MediaExtractor) = video.run {
            selectTrack(0)
            generateSequence(sampleTime) { if (advance()) sampleTime else null }.toList()
        }
        val times = frameTimes(saved)
        assertEquals(3, times.size)
        // The saved frame times equal the source's, so no frame is dropped or retimed.
        assertEquals(frameTimes(MediaExtractor().apply { setDataSource(editor, source, null) }), times)
    }

    @Test
    fun aVideoPlaysIntoTheFilterView() {
        val uri = album.video()
        val controller = open(album, uri)
        val editor = controller.get()
        waitUntil { find<VideoFilterGLSurfaceView>(editor.window.decorView) != null }
        val view = find<VideoFilterGLSurfaceView>(editor.window.decorView)!!
        assertTrue(editor.filterViewModel.isVideo())
        // The view model keeps the video as its uri string.
        assertEquals(uri.toString(), editor.filterViewModel.videoPath.value)
        // The player waits for the renderer's input surface, made when the GL thread first draws.
        waitUntil { editor.exoPlayer != null && view.renderer.surfaceTexture != null }
        val player = editor.exoPlayer!!
        assertEquals(uri, player.currentMediaItem!!.localConfiguration!!.uri)
        assertTrue(player.playWhenReady)

        // Cancel leaves without a save; the player goes as the screen pauses to finish.
        editor.clickOn("Cancel")
        // Cancel finishes at once; unlike Save there is nothing to wait for.
        assertTrue(editor.isFinishing)
        controller.pause()
        // Pausing the finishing screen releases the player and clears the field.
        assertNull(editor.exoPlayer)
        // Cancel left no saved file.
        assertTrue(album.store.savedByTheApp().isEmpty())
    }

    @Test
    fun theVideoViewHandsOnTheRenderersNewSurfaceAfterARelease() {
        val editor = open(album, album.video()).get()
        // Waits for the renderer's ready flag, not just the view.
        waitUntil { find<VideoFilterGLSurfaceView>(editor.window.decorView)?.renderer?.ready == true }
        val view = find<VideoFilterGLSurfaceView>(editor.window.decorView)!!
        // Kept for an identity check after the release.
        val first = view.inputSurface
        // Detached and attached again: the surfaces go, and the renderer makes a new one.
        view.releaseResources()
        // Runs the release the view queued for the GL thread.
        view.runGlEvents()
        // Recreating the surface by hand makes the renderer build its new surface.
        view.renderer.onSurfaceCreated(null, null)
        assertNotSame(first, view.inputSurface)
        // The view passes on the renderer's surface itself.
        assertSame(view.renderer.surface, view.inputSurface)
    }
}
