package com.melravel.reefcolor

import android.hardware.camera2.CaptureRequest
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
import org.robolectric.Shadows.shadowOf
import stubs.camera.CameraStandIn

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

    private val store get() = MmkvHolder.mmkvStore

    @Before
    fun defaults() {
        listOf("camera_api_type", "zoom_ratio").forEach { store.removeValueForKey(it) }
        store.encode("key_first_launch_main", false)
    }

    @After
    fun close() = CameraScreen.close()

    private fun <T> preview(key: CaptureRequest.Key<T>): T? = CameraStandIn.repeatingRequest()?.get(key)

    // The zoom of the preview: as a ratio, or as a crop of the sensor's 2048 px wide active array.
    private fun zoom(): Float? =
        preview(CaptureRequest.CONTROL_ZOOM_RATIO) ?: preview(CaptureRequest.SCALER_CROP_REGION)?.let { 2048f / it.width() }

    private fun touch(view: View, action: Int, time: Long, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0))

    @Test
    fun theSwitchButtonTurnsToTheFrontCameraAndBack() {
        val activity = CameraScreen.open()
        assertEquals(CameraStandIn.BACK, CameraStandIn.streamingCamera())
        activity.binding.ivSwitchCamera.performClick()
        CameraScreen.waitFor("the front camera") { CameraStandIn.streamingCamera() == CameraStandIn.FRONT && !activity.isSwitching }
        assertTrue(activity.cameraApi!!.isFrontFacing())
        assertEquals(View.GONE, activity.parameterUIHelper.binding.llManualFocus.visibility)
        activity.binding.ivSwitchCamera.performClick()
        CameraScreen.waitFor("the back camera") { CameraStandIn.streamingCamera() == CameraStandIn.BACK && !activity.isSwitching }
    }

    @Test
    fun theLensButtonsZoomAndTheRatioComesBackOnTheNextStart() {
        val activity = CameraScreen.open()
        val lenses = { activity.binding.multiLensZoomView.children.filterIsInstance<ZoomLensButton>().filter { it.isClickable }.toList() }
        CameraScreen.waitFor("the lens buttons") { lenses().size == 2 }
        lenses()[1].performClick() // 2.0x
        CameraScreen.waitFor("2x zoom") { zoom() == 2f }
        CameraScreen.close()
        CameraScreen.waitFor("the camera to close") { CameraStandIn.repeatingRequest() == null }
        CameraScreen.open(install = false)
        CameraScreen.waitFor("the saved zoom") { zoom() == 2f }
    }

    @Test
    fun tapFocusesLongPressLocksAndTheSliderCompensatesExposure() {
        val activity = CameraScreen.open()
        val preview = activity.binding.aspectRatioFrameLayout
        val before = CameraStandIn.captures().size
        touch(preview, MotionEvent.ACTION_DOWN, 0, 100f, 150f)
        touch(preview, MotionEvent.ACTION_UP, 50, 100f, 150f)
        CameraScreen.waitFor("the focus trigger") {
            CameraStandIn.captures().drop(before).any { it.get(CaptureRequest.CONTROL_AF_TRIGGER) == CaptureRequest.CONTROL_AF_TRIGGER_START }
        }
        assertTrue(preview(CaptureRequest.CONTROL_AF_REGIONS)!!.single().meteringWeight > 0)

        touch(preview, MotionEvent.ACTION_DOWN, 5_000, 120f, 160f)
        CameraScreen.waitFor("the AE/AF lock") {
            activity.focusLocked && preview(CaptureRequest.CONTROL_AF_MODE) == CaptureRequest.CONTROL_AF_MODE_MACRO
        }
        touch(preview, MotionEvent.ACTION_UP, 6_000, 120f, 160f)

        val slider = activity.binding.exposureSeekbar
        shadowOf(slider).onSeekBarChangeListener.onProgressChanged(slider, 75, true)
        CameraScreen.waitFor("the exposure compensation") { preview(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION) == 6 }
    }

    @Test
    fun manualIsoShutterWhiteBalanceAndFocusGoIntoTheRequest() {
        val activity = CameraScreen.open()
        val panel = activity.parameterUIHelper.binding
        val wheel = activity.binding.horizontalWheelView
        activity.binding.ivParamSetting.performClick()
        panel.ivIso.performClick()
        wheel.onValueChanged!!(800f, true)
        CameraScreen.waitFor("ISO 800") { preview(CaptureRequest.SENSOR_SENSITIVITY) == 800 }
        assertEquals(CaptureRequest.CONTROL_AE_MODE_OFF, preview(CaptureRequest.CONTROL_AE_MODE))
        panel.ivShutterSpeed.performClick()
        wheel.onValueChanged!!(250f, true)
        CameraScreen.waitFor("1/250 s") { preview(CaptureRequest.SENSOR_EXPOSURE_TIME) == 4_000_000L }
        panel.ivColorTemperatureTone.performClick()
        panel.btnColorTemp3200.performClick()
        CameraScreen.waitFor("3200 K") { preview(CaptureRequest.CONTROL_AWB_MODE) == CaptureRequest.CONTROL_AWB_MODE_OFF }
        val warm = preview(CaptureRequest.COLOR_CORRECTION_GAINS)!!
        panel.btnColorTemp5600.performClick()
        CameraScreen.waitFor("5600 K") { preview(CaptureRequest.COLOR_CORRECTION_GAINS).let { it != null && it != warm } }
        panel.ivManualFocus.performClick()
        wheel.onValueChanged!!(30f, true)
        CameraScreen.waitFor("the focus distance") { preview(CaptureRequest.LENS_FOCUS_DISTANCE)?.let { Math.abs(it - 7f) < 0.01f } == true }
        assertEquals(CaptureRequest.CONTROL_AF_MODE_OFF, preview(CaptureRequest.CONTROL_AF_MODE))
    }
}
