package com.melravel.reefcolor

import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.RggbChannelVector
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.core.view.children
import app.device.MmkvHolder
import com.melravel.reefcolor.camera.ui.ZoomLensButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import stubs.camera.CameraStandIn
import java.time.Duration

/** The camera controls of the camera screen, seen in the requests the camera is sent. */
@RunWith(RobolectricTestRunner::class)
class CameraControlsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            StubServer.server
        }
    }

    /**
     * A getter, so each use reads MmkvHolder.mmkvStore as it stands at that moment.
     */
    private val store get() = MmkvHolder.mmkvStore

    @Before
    fun defaults() {
        // Removing these keys gives every test the default camera API, zoom and filter, whatever
        // an earlier test saved.
        listOf("camera_api_type", "zoom_ratio", "current_filter_name").forEach { store.removeValueForKey(it) }
        // Stored as false before each test, so MainActivity finds the first-launch flag already
        // cleared.
        store.encode("key_first_launch_main", false)
    }

    @After
    fun close() = CameraScreen.close()

    private fun <T> preview(key: CaptureRequest.Key<T>): T? = CameraStandIn.repeatingRequest()?.get(key)

    // The zoom of the preview: as a ratio, or as a crop of the sensor's 2048 px wide active array.
    private fun zoom(): Float? =
        preview(CaptureRequest.CONTROL_ZOOM_RATIO) ?: preview(CaptureRequest.SCALER_CROP_REGION)?.let { 2048f / it.width() }

    /**
     * A single-pointer event at the given time and position, dispatched straight to the view.
     */
    private fun touch(view: View, action: Int, time: Long, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0))

    @Test
    fun theSwitchButtonTurnsToTheFrontCameraAndBack() {
        val activity = CameraScreen.open()
        assertEquals(CameraStandIn.BACK, CameraStandIn.streamingCamera())
        activity.binding.ivSwitchCamera.performClick()
        // Switching is done only when the front camera streams and the activity has cleared its
        // switching flag.
        CameraScreen.waitFor("the front camera") { CameraStandIn.streamingCamera() == CameraStandIn.FRONT && !activity.isSwitching }
        assertTrue(activity.cameraApi!!.isFrontFacing())
        // The manual focus control is expected to be hidden on the front camera.
        assertEquals(View.GONE, activity.parameterUIHelper.binding.llManualFocus.visibility)
        activity.binding.ivSwitchCamera.performClick()
        CameraScreen.waitFor("the back camera") { CameraStandIn.streamingCamera() == CameraStandIn.BACK && !activity.isSwitching }
    }

    @Test
    fun onTheFrontCameraTheLensButtonsAreTheFrontCamerasOwn() {
        val activity = CameraScreen.open()
        // Only clickable lens buttons are counted. The back camera is expected to offer two of
        // them.
        val lenses = { activity.binding.multiLensZoomView.children.filterIsInstance<ZoomLensButton>().count { it.isClickable } }
        CameraScreen.waitFor("the back camera's lens buttons") { lenses() == 2 }
        activity.binding.ivSwitchCamera.performClick()
        CameraScreen.waitFor("the front camera") { CameraStandIn.streamingCamera() == CameraStandIn.FRONT && !activity.isSwitching }
        // Lets any updates posted after the switch run before the buttons are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The front camera's one lens, not the back camera's 1x and 2x.
        assertEquals(1, lenses())
    }

    @Test
    fun theLensButtonsZoomAndTheRatioComesBackOnTheNextStart() {
        val activity = CameraScreen.open()
        val lenses = { activity.binding.multiLensZoomView.children.filterIsInstance<ZoomLensButton>().filter { it.isClickable }.toList() }
        CameraScreen.waitFor("the lens buttons") { lenses().size == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // past the start's restore of the saved zoom
        // The second clickable button is the 2.0x lens, so the zoom must read exactly 2.
        lenses()[1].performClick() // 2.0x
        CameraScreen.waitFor("2x zoom") { zoom() == 2f }
        CameraScreen.close()
        // The wait for the repeating request to clear ensures the next open really starts the
        // camera again.
        CameraScreen.waitFor("the camera to close") { CameraStandIn.repeatingRequest() == null }
        CameraScreen.open(install = false)
        CameraScreen.waitFor("the saved zoom") { zoom() == 2f }
    }

    @Test
    fun theScreenReportsTheCamerasCapabilities() {
        // Reports from earlier tests are excluded by requiring an event time at or after this
        // moment.
        val start = System.currentTimeMillis()
        CameraScreen.open()
        // The Hilt singleton component is cast so the tracker and the database DAO can be taken
        // straight from their providers.
        val component = (RuntimeEnvironment.getApplication() as App).generatedComponent() as SingletonCImpl
        val tracker = component.analyticsTrackerProvider.get()
        val queue = component.provideAppDatabaseProvider.get().analyticsEventDao()
        // The report is queued, or already sent to the API stand-in by the tracker's timer.
        fun reports() = runBlocking { queue.getPendingEvents() }.map { it.eventJson } + StubServer.server.metrics().map { it.toString() }
        CameraScreen.waitFor("the capabilities report") {
            reports().map { tracker.parseEventJson(it)!! }.any {
                // Whitespace is stripped first, so the match does not depend on how the JSON is
                // formatted. Any event that fails to parse throws at the !! above.
                it.eventName == "device_capabilities" && it.eventTime >= start && it.eventExt.orEmpty().replace(Regex("\\s"), "")
                    .contains("\"lenses\":[1.0,2.0],\"lens_types\":[\"MAIN\",\"TELEPHOTO\"]")
            }
        }
    }

    @Test
    fun pinchingThePreviewZoomsIn() {
        val activity = CameraScreen.open()
        val preview = activity.binding.aspectRatioFrameLayout
        // Two finger pointers with ids 0 and 1.
        val fingers = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        // Both pointers sit at x = 160, with y at 213 minus and plus spread, so they are 2 ×
        // spread px apart.
        fun event(time: Long, action: Int, count: Int, spread: Float) = MotionEvent.obtain(0, time, action, count, fingers,
            Array(2) { i -> MotionEvent.PointerCoords().apply { x = 160f; y = 213f + if (i == 0) -spread else spread; pressure = 1f; size = 1f } },
            0, 0, 1f, 1f, 0, 0, 0, 0)
        // The action sets its pointer index field to 1, marking the second finger as the one going
        // down or up.
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // past the start's restore of the saved zoom
        // Two fingers spread from 200 to 400 px apart, above the gesture's minimum span.
        preview.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, 1, 100f))
        preview.dispatchTouchEvent(event(10, MotionEvent.ACTION_POINTER_DOWN or second, 2, 100f))
        // The spread grows from 110 to 200 in steps of 10, so the fingers move from 220 to 400 px
        // apart.
        for (step in 1..10) preview.dispatchTouchEvent(event(10L + step * 20, MotionEvent.ACTION_MOVE, 2, 100f + step * 10f))
        preview.dispatchTouchEvent(event(300, MotionEvent.ACTION_POINTER_UP or second, 2, 200f))
        preview.dispatchTouchEvent(event(310, MotionEvent.ACTION_UP, 1, 200f))
        // With neither zoom key set, the fallback of 1x keeps the wait going rather than failing.
        CameraScreen.waitFor("the pinch zoom") { (zoom() ?: 1f) > 1.5f }
    }

    @Test
    fun theWatchdogRestartsAPreviewThatStopsGivingFrames() {
        // Set before opening, because the defaults step removed the saved API type.
        AppConfig.Camera.apiType = AppConfig.Camera.ApiType.CAMERA2
        val activity = CameraScreen.open()
        // The shutter's camera check resumes the camera, and with it the preview watchdog.
        activity.binding.ivTakePic.performClick()
        CameraScreen.waitFor("the photo") { CameraScreen.photos().size == 1 }
        // The watchdog must already be running before the preview is frozen, or the restart below
        // would prove nothing.
        assertTrue(activity.glCameraRender!!.healthCheck.running)
        // The frozen request is kept, so only a different request object counts as a restart.
        val frozen = CameraStandIn.repeatingRequest()
        CameraStandIn.freezePreview()
        CameraScreen.waitFor("the preview to restart") { CameraStandIn.repeatingRequest().let { it != null && it !== frozen } }
    }

    @Test
    fun tapFocusesLongPressLocksAndTheSliderCompensatesExposure() {
        val activity = CameraScreen.open()
        val preview = activity.binding.aspectRatioFrameLayout
        // Only captures sent after this point are searched for the focus trigger.
        val before = CameraStandIn.captures().size
        touch(preview, MotionEvent.ACTION_DOWN, 0, 100f, 150f)
        touch(preview, MotionEvent.ACTION_UP, 50, 100f, 150f)
        CameraScreen.waitFor("the focus trigger") {
            CameraStandIn.captures().drop(before).any { it.get(CaptureRequest.CONTROL_AF_TRIGGER) == CaptureRequest.CONTROL_AF_TRIGGER_START }
        }
        // Exactly one AF region is expected, and it must carry a positive weight.
        assertTrue(preview(CaptureRequest.CONTROL_AF_REGIONS)!!.single().meteringWeight > 0)

        // Only the down is sent before the wait. The up follows once the lock and the macro AF
        // mode are seen.
        touch(preview, MotionEvent.ACTION_DOWN, 5_000, 120f, 160f)
        CameraScreen.waitFor("the AE/AF lock") {
            activity.focusLocked && preview(CaptureRequest.CONTROL_AF_MODE) == CaptureRequest.CONTROL_AF_MODE_MACRO
        }
        touch(preview, MotionEvent.ACTION_UP, 6_000, 120f, 160f)

        val slider = activity.binding.exposureSeekbar
        // The listener is called directly with fromUser true, as a drag would call it. Progress 75
        // is expected to give compensation 6.
        shadowOf(slider).onSeekBarChangeListener.onProgressChanged(slider, 75, true)
        CameraScreen.waitFor("the exposure compensation") { preview(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION) == 6 }
    }

    @Test
    fun manualIsoShutterWhiteBalanceAndFocusGoIntoTheRequest() {
        val activity = CameraScreen.open()
        val panel = activity.parameterUIHelper.binding
        val wheel = activity.binding.horizontalWheelView
        // Opens the parameter panel before its ISO, shutter, white balance and focus buttons are
        // used.
        activity.binding.ivParamSetting.performClick()
        panel.ivIso.performClick()
        // The wheel's callback is invoked directly with the value, flagged as coming from the
        // user.
        wheel.onValueChanged!!(800f, true)
        CameraScreen.waitFor("ISO 800 with auto exposure off") {
            preview(CaptureRequest.SENSOR_SENSITIVITY) == 800 && preview(CaptureRequest.CONTROL_AE_MODE) == CaptureRequest.CONTROL_AE_MODE_OFF
        }
        panel.ivShutterSpeed.performClick()
        wheel.onValueChanged!!(250f, true)
        // 1/250 s is 1 000 000 000 / 250 = 4 000 000 ns.
        CameraScreen.waitFor("1/250 s") { preview(CaptureRequest.SENSOR_EXPOSURE_TIME) == 4_000_000L }
        panel.ivColorTemperatureTone.performClick()
        panel.btnColorTemp3200.performClick()
        // White balance by hand: AWB off and the Kelvin value as colour gains, different for each preset.
        fun gains() = CameraStandIn.repeatingRequest()?.takeIf { it.get(CaptureRequest.CONTROL_AWB_MODE) == CaptureRequest.CONTROL_AWB_MODE_OFF }
            ?.get(CaptureRequest.COLOR_CORRECTION_GAINS)
        var warm: RggbChannelVector? = null
        // The first gains seen with AWB off are kept as the 3200 K result. 5600 K must then
        // produce different gains.
        CameraScreen.waitFor("3200 K") { gains().also { warm = it } != null }
        panel.btnColorTemp5600.performClick()
        CameraScreen.waitFor("5600 K") { gains().let { it != null && it != warm } }
        panel.ivManualFocus.performClick()
        wheel.onValueChanged!!(30f, true)
        // 30 % of the way from the closest focus (10 diopters) to infinity.
        CameraScreen.waitFor("the focus distance") {
            CameraStandIn.repeatingRequest()?.let {
                // AF must be off, and the distance must be within 0.01 of 10 − 0.3 × 10 = 7
                // diopters. A missing distance counts as 0, so it fails.
                it.get(CaptureRequest.CONTROL_AF_MODE) == CaptureRequest.CONTROL_AF_MODE_OFF &&
                    Math.abs((it.get(CaptureRequest.LENS_FOCUS_DISTANCE) ?: 0f) - 7f) < 0.01f
            } == true
        }
    }
}
