/*
 * Exercises PhotoDetailActivity under Robolectric, opened on an item that a fresh Album holds for
 * each test. Each test reaches the screen through Album's pick or openDetail, drives views through
 * the activity's viewBinding and checks the intents, dialogs and player state that result. A photo
 * and a video take different previews, and the share, sea-filter and delete buttons are each
 * checked. Work the screen queues is run with idle() or awaited with waitUntil before the
 * assertion that needs it.
 */
package com.melravel.reefcolor.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.Player
import com.melravel.reefcolor.StubServer
import com.melravel.reefcolor.ui.Album.Companion.idle
import com.melravel.reefcolor.ui.reef.PhotoEditorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The photo detail screen, opened from the camera screen's album button with the picked item. */
@RunWith(RobolectricTestRunner::class)
class PhotoDetailTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            // Reading the property is the whole step: its first access runs StubServer's setup
            // once for the class, before any test.
            StubServer.server
        }
    }

    /**
     * Set anew before each test, so no test sees another test's items.
     */
    private lateinit var album: Album

    @Before
    fun makeTheAlbum() {
        album = Album()
    }

    @Test
    fun aPickedPhotoShowsAndBackReopensThePicker() {
        val uri = album.photo()
        // The camera screen is kept beside the intent it started, so the detail screen's result
        // can be handed back to it below.
        val (main, intent) = album.pick(uri)
        val detail = Robolectric.buildActivity(PhotoDetailActivity::class.java, intent).setup().get()
        idle()
        assertEquals(View.VISIBLE, detail.viewBinding.ivPreview.visibility)
        assertEquals(View.GONE, detail.viewBinding.pvPreview.visibility)
        // The drawable arrives after setup, so the test waits for it instead of asserting at once.
        Album.waitUntil { detail.viewBinding.ivPreview.drawable != null }
        assertEquals(View.GONE, detail.viewBinding.ivLivePhotoBadge.visibility)
        // A plain photo shows no chip; the sea-filter test gives its photo a filter name and sees
        // the chip.
        assertEquals(View.GONE, detail.viewBinding.filterChip.visibility)

        // Back returns to the picker, through the result the camera screen reads.
        detail.viewBinding.backContainer.performClick()
        assertTrue(detail.isFinishing)
        // The shadow records what the activity passed to setResult.
        val result = shadowOf(detail)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // receiveResult matches this intent against what main started for a result, so it must be
        // the same intent that opened the detail screen.
        shadowOf(main).receiveResult(intent, result.resultCode, result.resultIntent)
        assertEquals("android.provider.action.PICK_IMAGES", shadowOf(main).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun aPickedVideoLoopsInThePlayer() {
        val uri = album.video()
        // The controller, not just the activity, is kept so the test can pause and resume the
        // screen.
        val controller = album.openDetail(uri)
        val detail = controller.get()
        val player = detail.viewBinding.pvPreview.player!!
        assertEquals(View.VISIBLE, detail.viewBinding.pvPreview.visibility)
        assertEquals(View.GONE, detail.viewBinding.ivPreview.visibility)
        // The player's item is the picked uri itself.
        assertEquals(uri, player.currentMediaItem!!.localConfiguration!!.uri)
        assertEquals(Player.REPEAT_MODE_ALL, player.repeatMode)
        assertTrue(player.playWhenReady)
        // Paused while the screen is away, and on again when it is back.
        controller.pause()
        assertFalse(player.playWhenReady)
        controller.resume()
        assertTrue(player.playWhenReady)
    }

    @Test
    fun shareOffersTheItemThroughTheChooser() {
        val uri = album.photo()
        val detail = album.openDetail(uri).get()
        detail.viewBinding.btnShare.performClick()
        // nextStartedActivity takes the oldest intent the activity started and not yet read.
        val chooser = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/jpeg", send.type)
        @Suppress("DEPRECATION")
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM))
        // Without this flag the app receiving the send could not open the content uri.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun theSeaFilterButtonOpensTheEditorWithTheItemAndItsFilter() {
        val uri = album.photo("ReefColor Filter: FNC")
        val detail = album.openDetail(uri).get()
        assertEquals(View.VISIBLE, detail.viewBinding.filterChip.visibility)
        assertEquals("FNC", detail.viewBinding.tvFilterName.text.toString())
        detail.viewBinding.btnSeaFilter.performClick()
        val editor = shadowOf(detail).nextStartedActivity
        assertEquals(PhotoEditorActivity::class.java.name, editor.component!!.className)
        @Suppress("DEPRECATION")
        assertEquals(uri, editor.getParcelableExtra("media_uri"))
        assertEquals("FNC", editor.getStringExtra("exif_filter_name"))
        // The editor gets both the filter name and a resource name for it.
        assertEquals("filter_xt30", editor.getStringExtra("exif_filter_resource"))
    }

    @Test
    fun deleteAsksFirstThenRemovesTheItem() {
        val uri = album.photo()
        val detail = album.openDetail(uri).get()
        detail.viewBinding.ivDelete.performClick()
        // The cast fails the test if the latest dialog is not an AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Delete this photo?", dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // Cancelling leaves the item in the store and the screen open.
        assertTrue(album.store.contains(uri) && !detail.isFinishing)

        detail.viewBinding.ivDelete.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Only the positive button removes the item, and the screen then finishes.
        assertFalse(album.store.contains(uri))
        assertTrue(detail.isFinishing)
    }
}
