package com.melravel.reefcolor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.RuntimeEnvironment
import coil3.SingletonImageLoader
import com.melravel.reefcolor.ui.Album
import com.melravel.reefcolor.ui.WatermarkSettingsActivity
import com.melravel.reefcolor.ui.reef.PhotoEditorTest
import androidx.datastore.preferences.core.edit
import app.device.MmkvHolder
import app.watermark.WatermarkStore
import com.melravel.reefcolor.ui.watermark.FrameStyle
import com.melravel.reefcolor.ui.watermark.LayoutType
import com.melravel.reefcolor.ui.watermark.ParameterType
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import com.melravel.reefcolor.ui.watermark.WatermarkSource
import com.melravel.reefcolor.camera.api.camerax.CameraXImpl
import com.melravel.reefcolor.camera.api.camerax.WatermarkReloadTask
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.robolectric.android.controller.ActivityController
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The watermark settings screen, opened from its entries on the stub server's styles and icons; the
 * choices it keeps, and the camera's frames that carry them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = ["androidx.loader.content"], qualifiers = "w360dp-h1400dp")
class WatermarkTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            StubServer.server
        }
    }

    /** Runs the main looper until [done] holds (the loads run on IO threads); fails after 60 seconds (a loaded machine is slow). */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (true) {
            // Frames are due 16 ms apart: the clock moves so that Compose draws the next one.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun composeRoot(view: View): RootForTest? = when {
        view is RootForTest -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    private fun Activity.nodes(): List<SemanticsNode> {
        val root = composeRoot(window.decorView)!!
        // Lays out what changed since the last frame, so that new rows have their items.
        (root as ViewRootForTest).measureAndLayoutForTest()
        return root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun SemanticsNode.described(text: String) = config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { text in it }

    private fun Activity.shows(text: String) = nodes().any { text in it.texts() || it.described(text) }

    /** Taps the clickable node that reads or is described by [text]. */
    private fun Activity.tap(text: String) {
        val node = nodes().first { (text in it.texts() || it.described(text)) && SemanticsActions.OnClick in it.config }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }

    private fun Activity.selected(text: String) =
        nodes().first { text in it.texts() }.config.getOrNull(SemanticsProperties.Selected) == true

    /** The pixels of the preview as drawn on the screen; null while there is none. */
    private fun Activity.preview(): Bitmap? {
        val node = nodes().firstOrNull { it.described("Watermark preview") } ?: return null
        val root = window.decorView
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screen))
        val r = node.boundsInWindow
        return Bitmap.createBitmap(screen, r.left.toInt(), r.top.toInt(), r.width.toInt(), r.height.toInt())
    }

    /** Taps [text] and waits until the preview is drawn anew. */
    private fun Activity.choose(text: String) {
        val before = preview()
        tap(text)
        idleUntil { preview().let { it != null && (before == null || !it.sameAs(before)) } }
        assertFalse("the preview redraws after $text", preview()!!.sameAs(before))
    }


    private val started = mutableListOf<ActivityController<*>>()

    private fun settingsFrom(intent: Intent): WatermarkSettingsActivity =
        Robolectric.buildActivity(WatermarkSettingsActivity::class.java, intent).setup().also { started += it }.get()

    private fun settings(inVideo: Boolean) = settingsFrom(
        Intent(RuntimeEnvironment.getApplication(), WatermarkSettingsActivity::class.java).putExtra("extra_start_in_video", inVideo)
    )

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshInstall() {
        // The native graphics set themselves up on first use; doing that here, on one thread, keeps
        // the screens' loads and renders on other threads from racing to do it.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).apply {
            Canvas(this).drawText("x", 0f, 1f, Paint())
            copyPixelsToBuffer(ByteBuffer.allocate(16))
        }
        BitmapFactory.decodeResource(app.resources, R.drawable.default_photo)
        // Coil's loader is one per process; made again for this test's App, its caches live in
        // this test's directories.
        SingletonImageLoader.reset()
        val manager = WatermarkSettingsManager(app)
        listOf(manager.firstOpenPhotoKey, manager.firstSwitchVideoKey, "watermark_enabled_photo", "watermark_enabled_video",
            "watermark_local_configured_photo", "watermark_local_configured_video").forEach { MmkvHolder.mmkvStore.removeValueForKey(it) }
        runBlocking { WatermarkStore.getWatermarkData(app).edit { it.clear() } }
    }

    /**
     * Closes the screens and lets their loads, renders and Coil's preloads finish: background work
     * that outlives a test breaks the native graphics of the next one.
     */
    @After
    fun closeScreens() {
        started.forEach { it.pause().stop().destroy() }
        val end = System.currentTimeMillis() + 1_500
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    @Test
    fun theCameraScreenAndTheEditorOpenTheSettingsOnTheServersStylesAndIcons() {
        val camera = Robolectric.buildActivity(MainActivity::class.java).setup().also { started += it }.get()
        assertTrue(camera.binding.llFrameWatermark.performClick())
        val intent = shadowOf(camera).nextStartedActivity
        assertEquals(WatermarkSettingsActivity::class.java.name, intent.component!!.className)
        assertEquals(false, intent.getBooleanExtra("extra_start_in_video", true))
        val screen = settingsFrom(intent)
        idleUntil { screen.shows("classic") }
        assertTrue(screen.shows("classic") && screen.shows("frame"))
        idleUntil { SingletonImageLoader.get(app).memoryCache!!.keys.any { "photo-icon1.png" in it.key } }
        assertTrue(SingletonImageLoader.get(app).memoryCache!!.keys.any { "photo-icon1.png" in it.key })
        // The photo editor's watermark tab opens the same choices in its panel.
        val album = Album()
        val editor = PhotoEditorTest.open(album, album.photo()).also { started += it }.get()
        editor.tap(editor.getString(R.string.editor_tab_watermark))
        // Besides the editor's own tab, the server's limited styles (their tab takes the list's title).
        val tabs = { editor.nodes().filter { "Watermark" in it.texts() && SemanticsActions.OnClick in it.config } }
        idleUntil { tabs().size == 2 && editor.shows("Custom") }
        tabs().last().config[SemanticsActions.OnClick].action!!.invoke()
        idleUntil { editor.shows("classic") }
        assertTrue(editor.shows("classic") && editor.shows("frame"))
    }

    @Test
    fun choicesRedrawThePreviewAndAreKeptForTheNextStart() {
        val screen = settings(inVideo = false)
        idleUntil { screen.shows("classic") && screen.preview() != null }
        val manager = WatermarkSettingsManager(app)
        // A limited style of the server: the second of the "frame" category.
        screen.tap("frame")
        screen.choose("Preset 2")
        idleUntil { runBlocking { manager.loadSelectedParameter(true) }.first?.borderStyle == 2 }
        assertEquals(WatermarkSource.LIMIT, runBlocking { manager.loadSelectedParameter(true) }.second)
        // The local watermark: frame style, layout, the time line and an icon of the server.
        screen.tap("Custom")
        screen.choose("Full border")
        // The black text colour: the second dot under the frame styles, the last clickable with no text.
        screen.nodes().last { SemanticsActions.OnClick in it.config && it.texts().isEmpty() && SemanticsProperties.ContentDescription !in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idleUntil { runBlocking { manager.loadSettings(true) }.color == android.graphics.Color.BLACK }
        screen.tap("Layout")
        screen.choose("Side by side")
        screen.tap("Parameters")
        screen.choose("Time")
        screen.tap("Icon")
        idleUntil { screen.shows("photo-icon2.png") }
        screen.choose("photo-icon2.png")
        idleUntil { runBlocking { manager.loadSettings(true) }.patternIconUrl?.endsWith("photo-icon2.png") == true }
        val photo = runBlocking { manager.loadSettings(true) }
        assertEquals(listOf(true, FrameStyle.ALL_BORDER, LayoutType.HORIZONTAL, true),
            listOf(photo.enabled, photo.frameStyle, photo.layoutType, ParameterType.TIME in photo.parameters))
        assertEquals(WatermarkSource.LOCAL, runBlocking { manager.loadSelectedParameter(true) }.second)
        // Video keeps its own choice.
        screen.tap("Video")
        // The video choices load with the mode's stored state; a choice made before that is undone.
        idleUntil { screen.shows("video-icon3.png") && !screen.shows(screen.getString(R.string.wm_loading)) }
        screen.choose("video-icon3.png")
        idleUntil { runBlocking { manager.loadSettings(false) }.patternIconUrl?.endsWith("video-icon3.png") == true }
        assertTrue(runBlocking { manager.loadSettings(true) }.patternIconUrl!!.endsWith("photo-icon2.png"))
        // The next start shows the kept photo choice.
        val next = settings(inVideo = false)
        idleUntil { next.shows("Full border") && next.selected("Full border") }
        assertTrue(next.selected("Full border") && next.selected("Custom") && !next.selected("Bottom border"))
    }

    @Test
    fun theCamerasFramesGetTheChosenIconThroughTheFramePath() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val cameraScreen = Robolectric.buildActivity(MainActivity::class.java).setup().also { started += it }
        val camera = cameraScreen.get()
        val screen = settings(inVideo = false)
        // A first open turns to the server's styles once they are in; a tap on Custom before then is undone.
        idleUntil { screen.shows("classic") && screen.preview() != null }
        screen.tap("Custom")
        screen.tap("Icon")
        idleUntil { screen.shows("photo-icon3.png") }
        screen.choose("photo-icon3.png")
        val manager = WatermarkSettingsManager(app)
        idleUntil { runBlocking { manager.loadSettings(true) }.patternIconUrl?.endsWith("photo-icon3.png") == true }
        // Back on the camera screen, its watermark entry shows the watermark on.
        cameraScreen.pause().resume()
        val entry = { shadowOf(camera.binding.ivFrameWatermark.drawable).createdFromResId }
        idleUntil { entry() == R.drawable.ic_watermark_filled }
        assertEquals(R.drawable.ic_watermark_filled, entry())
        // The camera's effect reloads the watermark every 60 frames through this task.
        val processor = (camera.cameraApi as CameraXImpl).createVideoFilterEffect().processor
        processor.scope.launch(block = WatermarkReloadTask(processor.watermarkRenderer!!, processor, false))
        idleUntil { processor.watermarkEnabled }
        assertTrue(processor.watermarkEnabled && processor.watermarkTextureId != 0)
        assertTrue(processor.pendingFilterName!!.endsWith("photo-icon3.png"))
        processor.glThread.quitSafely()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // the camera stand-in runs on the legacy graphics only
    fun aPhotoTakenWithTheWatermarkOnCarriesItsFrame() {
        MmkvHolder.mmkvStore.encode("key_first_launch_main", false)
        val camera = CameraScreen.open()
        fun shoot(count: Int): Bitmap {
            camera.binding.ivTakePic.performClick()
            CameraScreen.waitFor("photo $count") { CameraScreen.photos().size == count }
            val uri = CameraScreen.photos().maxBy { it.first.lastPathSegment!!.toLong() }.first
            return app.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        }
        // Watermark off: the camera's frame as it is.
        val frame = shoot(1)
        // The local watermark with a full border: the photo inside a frame, wider below.
        val screen = settings(inVideo = false)
        idleUntil { screen.shows("Custom") }
        screen.tap("Custom")
        idleUntil { screen.shows("Full border") }
        screen.tap("Full border")
        val manager = WatermarkSettingsManager(app)
        idleUntil { runBlocking { manager.loadSettings(true) }.frameStyle == FrameStyle.ALL_BORDER }
        val stamped = shoot(2)
        CameraScreen.close()
        // The saved file carries the frame: a border round the camera's picture, the band below.
        val border = stamped.width - frame.width
        assertTrue("$border, ${stamped.height - frame.height}", border > 0 && stamped.height - frame.height > border)
    }

    @Test
    fun aPhotoWithOnlyAnApertureValueShowsItsFNumber() {
        // EXIF keeps the aperture as an APEX value, AV 6 being f/8, when the camera wrote no F-number.
        val photo = java.io.File(app.cacheDir, "av.jpg")
        photo.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        android.media.ExifInterface(photo.path).apply { setAttribute(android.media.ExifInterface.TAG_APERTURE_VALUE, "6/1") }.saveAttributes()
        assertEquals("f/8.0", com.melravel.reefcolor.ui.watermark.buildExifText(photo.path))
    }
}
