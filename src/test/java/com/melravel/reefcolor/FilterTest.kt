/*
 * Robolectric tests of the camera screen's live filter. They cover picking from the popup strip or
 * by swiping the preview, per-filter intensity and fitting, the inspiration gallery, and LUT
 * parsing and loading. Filter switches finish on other threads, so the tests wait through await or
 * CameraScreen.waitFor. These alternate short real sleeps with idling the main looper and laying
 * out the window again until a condition holds. The choice, strength and fitting are kept in the
 * MMKV store under per-filter keys, which @Before clears. The effect that renders camera frames is
 * reached through CameraXImpl's videoCaptureCameraEffect processor; its engine, frame counter and
 * copied resource files show what reached the frames.
 */
package com.melravel.reefcolor

import android.Manifest
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.device.MmkvHolder
import app.effect.engine.FilterEngine
import app.effect.engine.KApiFilterEngine
import com.melravel.reefcolor.adapter.FilterAdapter
import com.melravel.reefcolor.adapter.FittingAdapter
import com.melravel.reefcolor.camera.api.camerax.CameraXImpl
import app.effect.engine.LutKey2
import app.effect.engine.LutLoader
import com.melravel.reefcolor.filter.LutFormat
import com.melravel.reefcolor.filter.LutManager
import com.melravel.reefcolor.ui.InspirationDetailPopupView
import com.melravel.reefcolor.ui.InspirationGalleryPopupView
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The live filter of the camera screen: choosing, intensity, fitting, the LUTs and the gallery. */
@RunWith(RobolectricTestRunner::class)
class FilterTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            // Read for its side effect only, before any test in the class starts the app.
            StubServer.server
        }
    }

    private val store = MmkvHolder.mmkvStore

    @After
    fun close() = CameraScreen.close()

    @Before
    fun clearFilterSettings() {
        // Removing these keys returns the capture mode, the chosen filter and every intensity or
        // fitting these tests assert to their defaults.
        for (key in listOf("capture_mode", "current_filter_name", "filter_intensity_FNC", "filter_intensity_Dive", "filter_fitting_Polaroid", "filter_fitting_FNC"))
            store.removeValueForKey(key)
    }

    /** The camera screen with the camera permission granted, laid out on a phone-sized window. */
    private fun camera(): MainActivity {
        // The permission is granted before the activity is built. The window is then idled and
        // laid out, so the lists have children to find.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(activity)
        return activity
    }

    // Runs the main looper past the filter switch's delay, and lays the window out again.
    private fun idle(activity: MainActivity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY))
        // Laying out at 1080×2340 gives the RecyclerViews their children and the preview the
        // height that the swipe and item lookups rely on.
        decor.layout(0, 0, 1080, 2340)
    }

    // A filter switch first stops the live photo pre-roll on an IO thread; the effect is loaded
    // on the preview's GL thread.
    private fun await(activity: MainActivity, done: () -> Boolean) {
        // Polls for up to 5 s of real time, 20 ms at a time, idling and laying out again between
        // checks. The final assertTrue fails the test if the condition never held.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle(activity)
        }
        assertTrue(done())
    }

    private fun awaitFilter(activity: MainActivity, name: String) = await(activity) { activity.currentFilterName == name }

    private fun tap(activity: MainActivity, view: View) {
        // performClick returns true only when a click listener handled the tap, so a view without
        // one fails here.
        assertTrue(view.performClick())
        idle(activity)
    }

    /**
     * Searches only the strip's laid-out children, so a filter scrolled out of view is not found
     * and first() fails.
     */
    private fun filterItem(activity: MainActivity, name: String): View {
        val list = activity.filterPopup!!.findViewById<RecyclerView>(R.id.rv_filters)!!
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.tvFilterName)!!.text == name }
    }

    /**
     * Takes the decor view's direct children of type T and returns the last one added, or null
     * when none is showing.
     */
    private inline fun <reified T : View> popupOf(activity: MainActivity): T? =
        (activity.window.decorView as ViewGroup).let { decor ->
            (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<T>().lastOrNull()
        }

    @Test
    fun aFilterChosenInThePopupIsAppliedToTheCameraFramesAndRestoredOnTheNextStart() {
        val activity = CameraScreen.open()
        tap(activity, activity.binding.ivFilter)
        assertTrue(activity.filterPopup!!.isShow)
        tap(activity, filterItem(activity, "FSA"))
        awaitFilter(activity, "FSA")
        assertEquals("FSA", store.decodeString("current_filter_name"))
        // The camera's effect reads the filter for each frame and loads it into the engine the
        // filter's SDK type selects: FSA's effect folder is copied out for the KAPI engine.
        val processor = (activity.cameraApi as CameraXImpl).videoCaptureCameraEffect!!.processor
        // pendingOrientation is used here as a frame counter. The wait needs it past frames + 2,
        // so if it starts at 5 it must reach 8.
        val frames = processor.pendingOrientation
        CameraScreen.waitFor("FSA on the frames") {
            File(activity.externalCacheDir, "filter_raw_fsa/content.json").exists() && processor.pendingOrientation > frames + 2
        }
        assertTrue(processor.effectHelper!!.engine is KApiFilterEngine)

        // Closing and reopening without install shows that the choice comes back from the store.
        CameraScreen.close()
        assertEquals("FSA", CameraScreen.open(install = false).currentFilterName)
    }

    @Test
    fun swipingOnThePreviewSwitchesToTheNextOrPreviousFilter() {
        store.encode("current_filter_name", "FNC")
        val activity = camera()
        val preview = activity.binding.aspectRatioFrameLayout
        fun swipe(fromX: Float, toX: Float) {
            // Each swipe is a down, two moves and an up, 10 ms apart, at a third of the preview's
            // height. From 900 to 100 the step is about -266.7, giving x = 900, 633.3, 366.7 and
            // 100.
            val y = preview.height / 3f
            val t = android.os.SystemClock.uptimeMillis()
            val step = (toX - fromX) / 3
            for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex())
                preview.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, action, fromX + step * i, y, 0))
            idle(activity)
        }
        // Right to left goes to the filter after FNC; left to right goes back to FNC and then to
        // the filter before it.
        swipe(900f, 100f)
        awaitFilter(activity, "Hass X")
        swipe(100f, 900f)
        awaitFilter(activity, "FNC")
        swipe(100f, 900f)
        awaitFilter(activity, "Pocket3")
        assertEquals("Pocket3", store.decodeString("current_filter_name"))
    }

    @Test
    fun theIntensityIsSetInTheIntensityPopupAndKeptPerFilter() {
        store.encode("current_filter_name", "FNC")
        // Stored as the enum's ordinal, so the screen opens in video mode.
        store.encode("capture_mode", MainActivity.CaptureMode.VIDEO.ordinal)
        val activity = CameraScreen.open()
        // The strengths that the recording effect's engine is handed.
        val processor = (activity.cameraApi as CameraXImpl).videoCaptureCameraEffect!!.processor
        CameraScreen.waitFor("FNC in the recording effect") { processor.effectHelper?.engine != null && processor.pendingOrientation > 2 }
        val helper = processor.effectHelper!!
        val engine = helper.engine!!
        val strengths = java.util.concurrent.CopyOnWriteArrayList<Float>()
        // Passes every call to the real engine but records each strength given to setStrength. The
        // list is copy-on-write because the effect may call it off the test thread.
        helper.engine = object : FilterEngine by engine {
            override fun setStrength(strength: Float) = engine.setStrength(strength).also { strengths += strength }
        }
        tap(activity, activity.binding.ivFilter)
        // Tapping the selected, adjustable filter opens its intensity popup.
        tap(activity, filterItem(activity, "FNC"))
        val popup = activity.filterIntensityPopup!!
        assertTrue(popup.isShow)
        val seekBar = popup.findViewById<SeekBar>(R.id.seekbarIntensityNew)!!
        // With no stored intensity, FNC's bar starts at 80.
        assertEquals(80, seekBar.progress)
        val listener = shadowOf(seekBar).onSeekBarChangeListener
        // The shadow's listener is driven by hand (start, change with fromUser true, stop), as a
        // user's drag would call it.
        listener.onStartTrackingTouch(seekBar)
        seekBar.progress = 40
        listener.onProgressChanged(seekBar, 40, true)
        listener.onStopTrackingTouch(seekBar)
        idle(activity)
        // Progress 40 becomes a strength of 0.4, stored only under FNC's key.
        assertEquals(0.4f, store.getFloat("filter_intensity_FNC", 0f), 0.001f)
        assertEquals(0.4f, activity.filterStrength, 0.001f)
        assertFalse(store.contains("filter_intensity_Dive"))
        // A recording is filtered at that strength.
        activity.binding.ivRecordVideo.performClick()
        // While recording, the wrapper's latest strength must be exactly 0.4f.
        CameraScreen.waitFor("the recording at 0.4") { activity.cameraApi!!.isRecording() && strengths.lastOrNull() == 0.4f }
        activity.binding.ivRecordVideo.performClick()
        CameraScreen.waitFor("the stop") { !activity.cameraApi!!.isRecording() }

        // A second camera screen stands for the next start of the app.
        val next = camera()
        // The new camera screen's renderer loads FNC with its stored strength, as a switch to it would.
        await(next) { next.glCameraRender!!.filterName == "FNC" }
        assertEquals(0.4f, next.filterStrength, 0.001f)
        next.applyFilterIntensity("FNC")
        // The stored 0.4 shows again as progress 40 when the popup is opened for FNC.
        assertEquals(40, next.filterIntensityPopup!!.findViewById<SeekBar>(R.id.seekbarIntensityNew)!!.progress)
    }

    @Test
    fun aFittingIsChosenPerFilterAndLoadedWithIt() {
        store.encode("current_filter_name", "Polaroid")
        val activity = CameraScreen.open()
        tap(activity, activity.binding.ivFilter)
        // The selected Polaroid has frames: its popup lists the fittings instead of an intensity.
        tap(activity, filterItem(activity, "Polaroid"))
        val fittings = activity.filterIntensityPopup!!.findViewById<RecyclerView>(R.id.rvFittingList)!!
        // Polaroid has eleven fittings; the child at index 2, the third, must map to the classic
        // black frame.
        assertEquals(11, fittings.adapter!!.itemCount)
        tap(activity, fittings.getChildAt(2))
        assertEquals("fitting/fitting_classic_black", store.decodeString("filter_fitting_Polaroid"))
        assertFalse(store.contains("filter_fitting_FNC"))
        // The fitting is stored only under Polaroid's key and marked as the adapter's selection.
        assertEquals("fitting/fitting_classic_black", (fittings.adapter as FittingAdapter).selectedKey)
        // The camera's effect reloads Polaroid on the next frames, with the chosen frame copied out.
        val frame = File(activity.externalCacheDir, "fitting/fitting_classic_black/border.png")
        CameraScreen.waitFor("the chosen frame") { frame.exists() }
    }

    @Test
    fun theGalleryOpensFromTheFilterPopupAndASamplesDetailPicksItsFilter() {
        val activity = camera()
        tap(activity, activity.binding.ivFilter)
        tap(activity, activity.filterPopup!!.findViewById(R.id.btn_inspiration)!!)
        // Opening the gallery dismisses the filter popup and clears the field.
        assertTrue(activity.filterPopup == null)
        val gallery = popupOf<InspirationGalleryPopupView>(activity)!!
        val cards = gallery.findViewById<RecyclerView>(R.id.rv_inspiration_gallery)!!
        assertEquals(3, cards.adapter!!.itemCount)
        // The second card must open the detail popup on page index 1.
        tap(activity, cards.getChildAt(1))
        val detail = popupOf<InspirationDetailPopupView>(activity)!!
        assertEquals(1, detail.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.vp_filters)!!.currentItem)
        // Child 0 of a ViewPager2 is its internal RecyclerView, whose children are the pages. The
        // page at adapter position 1 holds the shoot button.
        val page = detail.findViewById<ViewGroup>(R.id.vp_filters)!!.getChildAt(0) as RecyclerView
        val shoot = (0 until page.childCount).map { page.getChildAt(it) }
            .first { page.getChildAdapterPosition(it) == 1 }.findViewById<View>(R.id.btnShoot)!!
        tap(activity, shoot)
        awaitFilter(activity, "KD2383")
        // Choosing a filter from a sample must close both the gallery and its detail.
        assertTrue(popupOf<InspirationGalleryPopupView>(activity) == null && popupOf<InspirationDetailPopupView>(activity) == null)
    }

    @Test
    fun theLutsAreParsedWhenTheCameraStartsAndALutFilterChosenInThePopupLoadsItsLutInTheKapiEngine() {
        val activity = CameraScreen.open()
        val cache = LutManager.getInstance(RuntimeEnvironment.getApplication()).lutCache
        // The cache fills in the background after the screen opens, seven LUTs in all. Each is
        // keyed as the file name, an underscore and the format.
        CameraScreen.waitFor("the LUTs") { cache.size == 7 }
        val cube = cache["Kodak2383_D55_for_Rec709.cube_CUBE"]!!
        // A size of 2 gives 2×2×2 = 8 entries of three floats, 24 in all, so the first six floats
        // are the first two entries.
        assertEquals(2, cube.lutSize)
        assertArrayEquals(floatArrayOf(0.05f, 0f, 0f, 1f, 0f, 0f), cube.data.copyOfRange(0, 6), 0.0001f)
        val zipped = cache["filter_leka.zip_LZIP"]!!
        // The zipped LUT also holds 24 floats; its last entry sits at indices 21 to 23.
        assertEquals(2 to 24, zipped.lutSize to zipped.data.size)
        // The B/W LUT maps white to white.
        assertArrayEquals(floatArrayOf(1f, 1f, 1f), zipped.data.copyOfRange(21, 24), 0.0001f)
        // Pocket3 on the popup's LUT tab: the camera's frames go through the KAPI engine, which
        // copies the filter's resource folder out and takes the LUT its content.json names.
        tap(activity, activity.binding.ivFilter)
        // The LUT preset tab must be chosen before Pocket3 can be found in the strip.
        tap(activity, activity.filterPopup!!.findViewById(R.id.tv_category_lut_preset)!!)
        tap(activity, filterItem(activity, "Pocket3"))
        awaitFilter(activity, "Pocket3")
        val processor = (activity.cameraApi as CameraXImpl).videoCaptureCameraEffect!!.processor
        val lut = File(activity.externalCacheDir, "pocket3.cube/effect.cube").path
        // resourcePath is read by reflection because the engine does not expose it. It must equal
        // the cube file copied under the external cache.
        CameraScreen.waitFor("Pocket3 in the engine") {
            (processor.effectHelper?.engine as? KApiFilterEngine)?.let { ReflectionHelpers.getField<String>(it, "resourcePath") } == lut
        }
        assertEquals("Pocket3", processor.currentConfig())
        // Hass X, a LUT filter on the Camera tab, chosen there: the strip stays on that tab, with it selected.
        val popup = activity.filterPopup!!
        tap(activity, popup.findViewById(R.id.tv_category_camera)!!)
        tap(activity, filterItem(activity, "Hass X"))
        awaitFilter(activity, "Hass X")
        // After a LUT filter is chosen on the Camera tab, the tab's label must keep the selected
        // color.
        assertEquals(activity.getColor(R.color.category_tab_selected), popup.findViewById<android.widget.TextView>(R.id.tv_category_camera)!!.currentTextColor)
        val strip = popup.findViewById<RecyclerView>(R.id.rv_filters)!!.adapter as FilterAdapter
        // getOrNull turns a selection outside the list into null, which fails the equality instead
        // of throwing.
        assertEquals("Hass X", strip.filters.getOrNull(strip.selectedPosition)?.name)
    }

    @Test
    fun aMalformedLutIsRefused() {
        val key = LutKey2("bad.cube", LutFormat.CUBE)
        // Fewer rows than LUT_3D_SIZE asks for, and no size at all.
        assertNull(LutLoader.parse(ByteArrayInputStream("LUT_3D_SIZE 2\n0 0 0\n1 1 1\n".toByteArray()), LutFormat.CUBE, key))
        assertNull(LutLoader.parse(ByteArrayInputStream("0 0 0\n".toByteArray()), LutFormat.CUBE, key))
        // An archive without a LUT in it.
        val zip = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { it.putNextEntry(ZipEntry("readme.txt")); it.write("none".toByteArray()) }
        }
        assertNull(LutLoader.parseLzip(ByteArrayInputStream(zip.toByteArray()), LutKey2("bad.zip", LutFormat.LZIP)))
        // Through the manager, a refused LUT answers null and is not cached.
        val manager = LutManager.getInstance(RuntimeEnvironment.getApplication())
        val results = java.util.concurrent.LinkedBlockingQueue<Any>()
        // The callback may run on another thread, so its result goes through a blocking queue. A
        // null result is stored as the string "null", because the queue refuses null elements.
        manager.requestLut(LutKey2("missing.cube", LutFormat.CUBE)) { results.put(it ?: "null") }
        // poll returns null after 5 s without an answer, which also fails the check.
        assertEquals("null", results.poll(5, java.util.concurrent.TimeUnit.SECONDS))
        // The key follows the same name_FORMAT pattern as the cache keys above.
        assertFalse(manager.lutCache.containsKey("missing.cube_CUBE"))
    }
}
